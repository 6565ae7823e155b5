/*
 * Carries one speaker's name parts, photo reference and person key as strings; each getter returns
 * what its setter stored, null until set, so a display name is built by the caller from FirstName
 * and LastName.
 */
package com.galsanex.moozup.objects;

/**
 * A session's speaker.
 */
public class SpeakerObject {

	private String FirstName;
	private String LastName;
	private String PhotoGuid;
	private String PKPersonId;

	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public String getLastName() {
		return LastName;
	}
	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public String getPhotoGuid() {
		return PhotoGuid;
	}
	public void setPhotoGuid(String photoGuid) {
		PhotoGuid = photoGuid;
	}
	public String getPKPersonId() {
		return PKPersonId;
	}
	public void setPKPersonId(String pKPersonId) {
		PKPersonId = pKPersonId;
	}
}
