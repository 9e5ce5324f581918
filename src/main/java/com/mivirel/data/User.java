/*
 * Keeps a user's id, nickname and access token, fixed at construction and exposed only through
 * getters.
 */
package com.mivirel.data;

public class User {
	private int userId;
	private String nickName;
	private String accessToken;

	public User(int userId, String userName, String pwd, String nickName, String accessToken) {
		this.userId = userId;
		this.nickName = nickName;
		this.accessToken = accessToken;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
