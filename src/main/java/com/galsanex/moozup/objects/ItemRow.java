/*
 * Holds one meeting row as five strings, the meeting id among them, set through the constructor
 * and changeable through setters.
 */
package com.galsanex.moozup.objects;

public class ItemRow {
	
	String  PKMeetingId, SlotTime, MeetingPoint, ConvertedDate, InviteePhoto;

    /**
     * Parameters come in a different order from the field declaration (photo, converted date,
     * meeting point, slot time, then id), so two swapped string arguments still compile.
     */
    public ItemRow(String InviteePhoto, String convertedDate, String meetingPoint, String slotTime,
			String pKMeetingId) {
		super();
		this.InviteePhoto = InviteePhoto;
		this.ConvertedDate = convertedDate;
		this.MeetingPoint = meetingPoint;
		this.SlotTime = slotTime;
		this.PKMeetingId = pKMeetingId;

	}

	public String getInviteePhoto() {
		return InviteePhoto;
	}

	public void setInviteePhoto(String inviteePhoto) {
		InviteePhoto = inviteePhoto;
	}

	public String getConvertedDate() {
		return ConvertedDate;
	}

	public void setConvertedDate(String convertedDate) {
		ConvertedDate = convertedDate;
	}

	public String getMeetingPoint() {
		return MeetingPoint;
	}

	public void setMeetingPoint(String meetingPoint) {
		MeetingPoint = meetingPoint;
	}

	public String getSlotTime() {
		return SlotTime;
	}

	public void setSlotTime(String slotTime) {
		SlotTime = slotTime;
	}

	public String getPKMeetingId() {
		return PKMeetingId;
	}

	public void setPKMeetingId(String pKMeetingId) {
		PKMeetingId = pKMeetingId;
	}
	
}
