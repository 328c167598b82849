/*
 * Callback that takes a task's TaskResult when it finishes.
 */
package com.velvinex.beidouchonguser.network;

public interface ITaskFinishListener {

	public void onTaskFinished(TaskResult result);
}
