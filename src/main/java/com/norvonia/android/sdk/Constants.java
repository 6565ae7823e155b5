package com.norvonia.android.sdk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class Constants {
    /**
     * Facebook sends a full birthday as MM/DD/YYYY.
     */
    static final DateFormat FB_DOB_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Google+ sends a birthday as YYYY-MM-DD.
     */
    static final DateFormat GP_DOB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The date sent to the server after the "$D_" prefix, for example "$D_19850321".
     */
    static final DateFormat DOB_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
}
