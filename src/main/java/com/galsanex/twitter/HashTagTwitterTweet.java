/*
 * Holds a search result's text, creation time and author, set only in the constructor and read
 * through getters; createdAt stays the raw created_at text from the answer.
 */
package com.galsanex.twitter;

/**
 * A tweet found by a hashtag search (search/tweets.json).
 */
public class HashTagTwitterTweet {

	private String text;
	private String createdAt;
	private HashTagTwitterUser twitterUser;

	public HashTagTwitterTweet(String text, String createdAt, HashTagTwitterUser twitterUser) {
		this.text = text;
		this.createdAt = createdAt;
		this.twitterUser = twitterUser;
	}

	public String getText() {
		return text;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public HashTagTwitterUser getTwitterUser() {
		return twitterUser;
	}
}
