package com.velvinex.beidouchonguser.network;

/**
 * Outcome of a GenericTask: stateCode 0 is success, -1 failure.
 */
public class TaskResult {

    public int stateCode;

    /**
     * The task that produced this result, so one listener can tell several tasks apart.
     */
    public GenericTask task;

    public Object retObj;

    public TaskResult(int stateCode, GenericTask task, Object retObj) {
        this.stateCode = stateCode;
        this.task = task;
        this.retObj = retObj;
    }
}
