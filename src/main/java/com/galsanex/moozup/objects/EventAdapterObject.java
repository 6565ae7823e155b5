/*
 * Holds one event row's values as plain properties: each private field has a getter and a setter
 * that store and return it without checks or conversion, so whatever text was set is what a list
 * row reads back.
 */
package com.galsanex.moozup.objects;

/**
 * One event of the event lists (ChooseAnEventAdapter). canNewsFeed and MyEventOrCommunity are
 * optional in the server's answer and stay false when absent.
 */
public class EventAdapterObject {

	/**
	 * Every String field starts as null and stays null until its setter is called, so readers of a
	 * row must allow for null as well as whatever text the server sent.
	 */
	private String ConferenceBanner;
	private String ConferenceName;
	/**
	 * Dates are kept as raw text; nothing here parses or orders them, so StartDate and EndDate
	 * compare only as strings.
	 */
	private String EndDate;
	private String StartDate;
	private String Location;
	private String PKConferenceId;
	private String ConferenceLogoSmall;
	private String Description;
	private String StartYear;
	private String EndYear;
	/**
	 * Unlike the two flags below, this marker is a String, so telling a conference from a
	 * community means comparing its text.
	 */
	private String IsConferenceOrCommunity;
	private boolean canNewsFeed;
	private boolean MyEventOrCommunity;

	public String getConferenceBanner() {
		return ConferenceBanner;
	}
	public void setConferenceBanner(String conferenceBanner) {
		ConferenceBanner = conferenceBanner;
	}
	public String getConferenceName() {
		return ConferenceName;
	}
	public void setConferenceName(String conferenceName) {
		ConferenceName = conferenceName;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getPKConferenceId() {
		return PKConferenceId;
	}
	public void setPKConferenceId(String pKConferenceId) {
		PKConferenceId = pKConferenceId;
	}
	public String getConferenceLogoSmall() {
		return ConferenceLogoSmall;
	}
	public void setConferenceLogoSmall(String conferenceLogoSmall) {
		ConferenceLogoSmall = conferenceLogoSmall;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getStartYear() {
		return StartYear;
	}
	public void setStartYear(String startYear) {
		StartYear = startYear;
	}
	public String getEndYear() {
		return EndYear;
	}
	public void setEndYear(String endYear) {
		EndYear = endYear;
	}
	public String getIsConferenceOrCommunity() {
		return IsConferenceOrCommunity;
	}
	public void setIsConferenceOrCommunity(String isConferenceOrCommunity) {
		IsConferenceOrCommunity = isConferenceOrCommunity;
	}
	public boolean isCanNewsFeed() {
		return canNewsFeed;
	}
	public void setCanNewsFeed(boolean canNewsFeed) {
		this.canNewsFeed = canNewsFeed;
	}
	public boolean isMyEventOrCommunity() {
		return MyEventOrCommunity;
	}
	public void setMyEventOrCommunity(boolean myEventOrCommunity) {
		MyEventOrCommunity = myEventOrCommunity;
	}
}
