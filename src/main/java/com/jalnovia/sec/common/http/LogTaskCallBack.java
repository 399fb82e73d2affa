/*
 * Wraps a callback: for a BaseRespEntity result whose code isn't SUCCESS, it logs the description,
 * then forwards both outcomes to the wrapped callback. The wrapped callback is held weakly, so
 * calls are dropped once it has been collected.
 */
package com.jalnovia.sec.common.http;

import android.util.Log;

import java.lang.ref.WeakReference;

public class LogTaskCallBack implements TaskCallBack {
	private String tag;
    private WeakReference<TaskCallBack> callBack;
    
    public LogTaskCallBack(String tag,TaskCallBack callBack){
    	this.tag = tag;
    	this.callBack = new WeakReference<>(callBack);
	}
    @Override
	public void onFail(Object result) {
		TaskCallBack target = callBack != null ? callBack.get() : null;
		if (target != null)
			target.onFail(result);
	}
	@Override
	public void onSuccess(Object result) {
		if (result != null && result instanceof  BaseRespEntity){
			if(((BaseRespEntity) (result)).ResultCode != BaseRespEntity.SUCCESS){
				Log.e(tag,((BaseRespEntity) (result)).ResultDesc);
			}
		}
		TaskCallBack target = callBack != null ? callBack.get() : null;
		if (target != null)
			target.onSuccess(result);
	}
}
