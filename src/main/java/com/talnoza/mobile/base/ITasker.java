package com.talnoza.mobile.base;

/**
 * A page that can carry out a routed command.
 */
public interface ITasker {
	void dotask(int command, ICallback callback, Object o);
}
