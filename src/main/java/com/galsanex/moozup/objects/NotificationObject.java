/*
 * Keeps a notification header, message, flag and serial number in one process-wide object.
 * getInstance creates it on the first call and returns that same object afterwards, so every
 * caller reads and overwrites the same four values.
 */
package com.galsanex.moozup.objects;

public class NotificationObject {

    // *** Variables *** //
    private static NotificationObject mInstance = null;

    private String header, message;
    private int notificationFlag, sno;
    
    public int getNotificationFlag() {
		return notificationFlag;
	}

	public void setNotificationFlag(int notificationFlag) {
		this.notificationFlag = notificationFlag;
	}

	// *** Shared instance ***//
    public static NotificationObject getInstance() {
        // Lazy creation: no instance exists until the first getInstance call.
        if (mInstance == null) {
            mInstance = new NotificationObject();
        }
        return mInstance;
    }

    /***
     * GET & SET
     */
    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
