package com.velvinex.beidouchonguser.network;

import android.os.AsyncTask;

/**
 * Base for background tasks. The subclass fills mResult in doInBackground; the finish listener
 * gets it on the main thread.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> implements ICancelable {

    /**
     * Starts as a failure (-1); subclasses set stateCode to 0 on success.
     */
    protected TaskResult mResult = new TaskResult(-1, this, null);

    /**
     * When this is null, the result is dropped once the task ends.
     */
    private ITaskFinishListener mTaskFinishListener;

    public void setTaskFinishListener(ITaskFinishListener listener) {
        mTaskFinishListener = listener;
    }

    /**
     * Runs on a worker thread; the value it returns is what the listener receives.
     */
    @Override
    protected abstract TaskResult doInBackground(TaskParams... params);

    /**
     * AsyncTask calls this on the main thread, so the listener may touch views.
     */
    @Override
    protected void onPostExecute(TaskResult result) {
        if (mTaskFinishListener != null) {
            mTaskFinishListener.onTaskFinished(result);
        }
    }
}
