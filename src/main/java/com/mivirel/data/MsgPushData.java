/*
 * Holds a content string and a URL for one push message, with plain getters and setters and no
 * validation.
 */
package com.mivirel.data;

public class MsgPushData {
	private String content;
	private String url;
	
	public String getMsgPushContent() {
		return this.content;
	}
	
	public String getMsgPushUrl() {
		return this.url;
	}
	
	public void setMsgPushContent(String content) {
		this.content = content;
	}
	
	public void setMsgPushUrl(String url) {
		this.url = url;
	}
}
