package com.galsanex.twitter;

/**
 * The author of a hashtag search result.
 */
public class HashTagTwitterUser {

	private String name;
	private String imgUrl;

	public HashTagTwitterUser(String name, String imgUrl) {
		this.name = name;
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
