/*
 * Checked exception that PushReceiver throws when a push bind fails, carrying the method name,
 * error code and response content.
 */
package com.calterio.wengweng.common.push;

public class BindFailException extends Exception{

	private static final long serialVersionUID = -4942772771043381707L;
	String method;
	int errorCode;
	String content;
	
	public BindFailException(String method, int errorCode, String content){
		this.method = method;
		this.errorCode = errorCode;
		this.content = content;
	}
}
