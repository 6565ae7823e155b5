/*
 * Holds a timeline tweet's text, raw created_at text and author, all set in the constructor and
 * only read afterwards through its getters.
 */
package com.galsanex.twitter;

/**
 * A tweet of a user timeline (statuses/user_timeline.json).
 */
public class TwitterTweet {

	private String text;
	private String createdAt;
	private TwitterUser twitterUser;

	public TwitterTweet(String text, String createdAt, TwitterUser twitterUser) {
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

	public TwitterUser getTwitterUser() {
		return twitterUser;
	}
}
