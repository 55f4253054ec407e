/*
 * Callback that receives the rows of an asynchronous local database query.
 */
package com.talnoza.mobile.task.local;

import java.util.List;

public interface ILocalDBResultProcessor<T> {
	public void onQueryResulted(List<T> result);
}
