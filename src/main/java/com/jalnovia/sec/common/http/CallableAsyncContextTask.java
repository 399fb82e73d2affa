/*
 * Adds callback delivery to AutoCancelableTask, holding the Context only weakly. On completion a
 * null result goes to onFail and any other result goes to onSuccess. Both references are then
 * dropped, so each task delivers at most once. Nothing is delivered if the Context has been
 * collected or the task was cancelled.
 */
package com.jalnovia.sec.common.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 可中止的异步任务
 */
public abstract class CallableAsyncContextTask<Params, Progress, Result> extends
		AutoCancelableTask<Params, Progress, Result> {
	private WeakReference<Context> weakContext;
	private TaskCallBack callBack;

	public CallableAsyncContextTask(Context context) {
		super(context);
		weakContext = new WeakReference<>(context);
	}

	public AsyncTask<Params, Progress, Result> addCallBack(TaskCallBack callBack) {
		// LogTaskCallBack keeps the given callback only weakly, so the caller must hold its own
		// reference or results may be dropped without notice.
		this.callBack = new LogTaskCallBack(TAG, callBack);
		return this;
	}

	public Context getContext() {
		return weakContext.get();
	}


	@Override
	public void onCancelled() {
		super.onCancelled();
		Log.d(TAG,"onCancelled");
		if (weakContext != null) {
			weakContext.clear();
		}
		if (callBack != null) {
			callBack = null;
		}
	}

	public void onPreExecute() {
		super.onPreExecute();
	};

	public void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (weakContext == null || weakContext.get() == null) {
			return;
		}

		Context context = weakContext.get();
		boolean isActivity = context instanceof Activity;

		if (isActivity
				&& callBack == null) {
			return;
		}
		if (callBack == null) {
			return;
		}
		if (result == null) {
			callBack.onFail(result);
		}
		else{
			callBack.onSuccess(result);
		}
		if(null != weakContext)
		{
			weakContext.clear();
		}
		if(null != callBack)
		{
			callBack = null;
		}
	}
}
