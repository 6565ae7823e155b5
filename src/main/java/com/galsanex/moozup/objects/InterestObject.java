package com.galsanex.moozup.objects;

import java.io.Serializable;

/**
 * One interest area and whether the user has chosen it. Serializable: MyProfile2 passes lists of
 * it to EditMyProfile in an Intent.
 */
public class InterestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int InterestId;
	private String InterestName;
	private boolean set;

	public int getInterestId() {
		return InterestId;
	}
	public void setInterestId(int interestId) {
		InterestId = interestId;
	}
	public String getInterestName() {
		return InterestName;
	}
	public void setInterestName(String interestName) {
		InterestName = interestName;
	}
	public boolean isSet() {
		return set;
	}
	public void setSet(boolean set) {
		this.set = set;
	}
}
