/*
 * Lets a running task be cancelled and asked whether it was.
 */
package com.velvinex.beidouchonguser.network;

public interface ICancelable {
	public boolean cancel(boolean mayInterruptIfRunning);

	public boolean isCancelled();
}
