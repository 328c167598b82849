/*
 * Parsed through a Gson TypeToken carrying T; message starts as "", so it is not null when the
 * server leaves it out.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 服务器返回的统一结构：result 是否成功，message 提示（部分接口成功时的数据也放在这里），data 数据
 */
public class BaseResponse<T> {
	private boolean result;
	private String message = "";
	private T data;
	public boolean isResult() {
		return result;
	}
	public String getMessage() {
		return message;
	}
	public T getData() {
		return data;
	}
}
