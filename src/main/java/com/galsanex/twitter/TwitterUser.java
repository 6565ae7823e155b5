/*
 * Holds a timeline author's display name and profile image URL, both set in the constructor and
 * never changed.
 */
package com.galsanex.twitter;

/**
 * The author of a timeline tweet.
 */
public class TwitterUser {

	private String name;
	private String profileImageUrl;

	public TwitterUser(String name, String profileImageUrl) {
		this.name = name;
		this.profileImageUrl = profileImageUrl;
	}

	public String getName() {
		return name;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}
}
