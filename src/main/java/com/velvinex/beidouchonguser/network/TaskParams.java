package com.velvinex.beidouchonguser.network;

/**
 * Parameters handed to GenericTask.execute; the current tasks take their input in the constructor.
 */
public class TaskParams {
}
