/*
 * Common reply shape: a numeric result code, a description and an optional payload. ResultCode
 * stays -1 until it is set, and 0 (SUCCESS) marks success.
 */
package com.jalnovia.sec.common.http;

public class BaseRespEntity {
	public static final int DEFAULT_RESULT_CODE = -1;

	public static final int SUCCESS = 0; /* 访问成功 */

	public int ResultCode = DEFAULT_RESULT_CODE;
	public String ResultDesc;

	public BaseRespEntity() {
		super();
	}

	/**
	 * 构造器
	 * 
	 */
	public BaseRespEntity(int resultCode, String resultDesc) {
		this.ResultCode = resultCode;
		this.ResultDesc = resultDesc;
	}

	public BaseRespEntity(int resultCode, String resultDesc, Object object) {
		this.ResultCode = resultCode;
		this.ResultDesc = resultDesc;
		this.object = object;
	}

	public Object object;
	/**
	 * Null input gives the fixed failure text; any non-entity, or an entity with a null
	 * description, gives "".
	 */
	public static String getResultDesc(Object object) {
		if (object == null) {
			return "请求失败";
		}
		if (object instanceof BaseRespEntity) {
			String desc = ((BaseRespEntity) (object)).ResultDesc;
			return desc != null ? desc : "";
		}
		return "";
	}
}
