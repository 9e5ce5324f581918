/*
 * Mutable holder for an id, a user id and a word string, with plain getters and setters.
 */
package com.mivirel.model;

public class Keyword {
	private int id;
	private int userId;
	private String word;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
