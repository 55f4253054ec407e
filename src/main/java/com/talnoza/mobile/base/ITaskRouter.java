package com.talnoza.mobile.base;

/**
 * Passes a command on to the ITasker pages it knows.
 */
public interface ITaskRouter {
	void routeTask(int command, ICallback callback, Object arg);
}
