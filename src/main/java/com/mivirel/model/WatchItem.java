/*
 * Mutable record of one video entry: video id, user id, image URL, length and title. The
 * no-argument constructor leaves the ints at 0 and the strings null for the setters to fill. The
 * five-argument constructor sets everything at once.
 */
package com.mivirel.model;

public class WatchItem {
	private int videoId;
	private int userId;
	private String imageUrl;
	/**
	 * Stored as the given text. Nothing here parses it.
	 */
	private String length;
	private String title;

	public WatchItem() {
	}

	public WatchItem(int videoId, int userId, String imageUrl, String length, String title) {
		this.videoId = videoId;
		this.userId = userId;
		this.imageUrl = imageUrl;
		this.length = length;
		this.title = title;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
