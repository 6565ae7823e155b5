/*
 * Package-private strings for an invitee's name, date and photo; no methods.
 */
package com.galsanex.moozup.objects;

public class MeetingObject {
	
	String inviteeName, ConvertedDate, InviteePhoto;
	
}
