/*
 * Holds one agenda session's data as plain fields with getters and setters, and nothing else: no
 * parsing, no validation and no logic between fields. Dates, times, duration, colour and links are
 * kept as the strings given to the setters, and the ratings and id as ints. The logo and
 * conference name each have two pairs of accessors that read and write the same field, so a value
 * set through one spelling is returned by the other.
 */
package com.galsanex.moozup.objects;

import java.util.ArrayList;

public class AgendaObject {

	private String NewsDate;
	private String StartTime;
	private String EndTime;
	private String PostedDate;
	private String Duration;
	private String Location;
	private String websiteUrl;
	private String title;
	/**
	 * Primary id of the session; it reads 0 until set, since it is an int.
	 */
	private int PKNewsAndEventsId;
	private int IndividualRating;
	private String SessionColor;
	private String eventlogo;
	private String conferencename;
	private String Summary;
	private int sessionRating;
	
	
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getEventlogo() {
		return eventlogo;
	}
	public void setEventlogo(String eventlogo) {
		this.eventlogo = eventlogo;
	}
	public String getConferencename() {
		return conferencename;
	}
	public void setConferencename(String conferencename) {
		this.conferencename = conferencename;
	}
	private boolean IsActive;
	private boolean IsInPersonalAgenda;
	/**
	 * Held by reference: setSpeakers stores the list it is given and getSpeakers returns that same
	 * list, so a change made through either one shows in the other.
	 */
	private ArrayList<SpeakerObject> speakers;
	
	public ArrayList<SpeakerObject> getSpeakers() {
		return speakers;
	}
	public void setSpeakers(ArrayList<SpeakerObject> speakers) {
		this.speakers = speakers;
	}
	public int getPKNewsAndEventsId() {
		return PKNewsAndEventsId;
	}
	public void setPKNewsAndEventsId(int pKNewsAndEventsId) {
		PKNewsAndEventsId = pKNewsAndEventsId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNewsDate() {
		return NewsDate;
	}
	public void setNewsDate(String newsDate) {
		NewsDate = newsDate;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getPostedDate() {
		return PostedDate;
	}
	public void setPostedDate(String postedDate) {
		PostedDate = postedDate;
	}
	/**
	 * Boolean getters keep the getIs prefix rather than isX; a new object reports false for both
	 * flags.
	 */
	public boolean getIsActive() {
		return IsActive;
	}
	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	
	public String getWebsiteUrl() {
		return websiteUrl;
	}
	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public String getSessionColor() {
		return SessionColor;
	}
	public void setSessionColor(String sessionColor) {
		SessionColor = sessionColor;
	}
	public boolean getIsInPersonalAgenda() {
		return IsInPersonalAgenda;
	}
	public void setIsInPersonalAgenda(boolean isInPersonalAgenda) {
		IsInPersonalAgenda = isInPersonalAgenda;
	}
	public int getIndividualRating() {
		return IndividualRating;
	}
	public void setIndividualRating(int individualRating) {
		IndividualRating = individualRating;
	}
	/**
	 * Lower-case twin of getEventlogo and setEventlogo above, bound to the same eventlogo field;
	 * the same holds for getconferencename and setconferencename below.
	 */
	public String geteventlogo() {
		return eventlogo;
	}
	public void seteventlogo(String eventlogo) {
		this.eventlogo = eventlogo;
	}
	public String getconferencename() {
		return conferencename;
	}
	public void setconferencename(String conferencename) {
		this.conferencename = conferencename;
	}
	public int getSessionRating() {
		return sessionRating;
	}
	public void setSessionRating(int sessionRating) {
		this.sessionRating = sessionRating;
	}
	
}
