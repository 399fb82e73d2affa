/*
 * Receives a task's outcome: onSuccess gets a typed value, onFail an untyped one.
 */
package com.jalnovia.sec.common.http;

public interface TaskCallBack<T> {
	void onFail(Object result);

	void onSuccess(T result);
}
