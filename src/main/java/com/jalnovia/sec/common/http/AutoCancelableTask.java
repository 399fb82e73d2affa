/*
 * Keeps every constructed task in one static synchronized set, tagged with a string made from the
 * Context it was built with, so all tasks of one screen can be cancelled with one call. A task
 * leaves the set only when AsyncTask delivers onPostExecute or onCancelled, so a task that is
 * never executed stays registered. Subclasses that override these callbacks must call super to
 * keep the set in step.
 */
package com.jalnovia.sec.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 可取消的异步任务
 */
public abstract class AutoCancelableTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected static final String TAG = "AutoCancelableTask";
    private String tag;
    private static final Set<AutoCancelableTask> mCurrentRequest = Collections.synchronizedSet(
            new HashSet<AutoCancelableTask>());

    public AutoCancelableTask(Context activityContext){
        this.setTag(activityContext);
        mCurrentRequest.add(this);
    }

    public static void cancelAll(Context context) {
        cancelAll(String.valueOf(context));
    }

    public static void cancelAll(String tag) {
        if(tag == null) {
            return;
        }
        // Iterating a synchronizedSet needs manual locking on the set itself. onCancelled's remove
        // waits on this same lock, so the set can't change during the loop.
        synchronized (mCurrentRequest) {
            for (AutoCancelableTask request : mCurrentRequest) {
                if (tag.equals(request.tag)) {
                    Log.d("AutoCancelableTask","cancel tag:"+tag);
                    request.cancel(true);
                }
            }
        }
    }

    private AutoCancelableTask setTag(Context context) {
        // A null context leaves tag null, and tag.equals(null) is false, so no cancelAll call ever
        // matches that task.
        if(context == null){
            return this;
        }
        this.tag = String.valueOf(context);
        return this;
    }

    public AutoCancelableTask setTag(String tag) {
        if(tag == null){
            return this;
        }
        this.tag = tag;
        return this;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        mCurrentRequest.remove(this);
        Log.d(TAG,"onCancelled:"+tag);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
        mCurrentRequest.remove(this);
    }
}
