/*
 * Collects user profile attributes from app-supplied maps, Facebook graph users and Google+
 * persons, and turns them into "profile" events for QueueManager. Recognised fields are saved to
 * local storage by keepProperty under source-specific keys (user*, fb*, gp*, system*), while
 * unrecognised custom keys go straight into the event. pushBasicProfile then refreshes
 * device-derived values and reads the stored keys back in priority order, so an app-supplied value
 * wins over a Facebook one, which wins over a Google+ or system one. It then queues the merged
 * event. Validation problems are left in NorvoNiaAPI.pendingValidationResult, which the next
 * queued event carries.
 */
package com.norvonia.android.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileHandler {
    private final Context context;
    /**
     * Marker that pushEnum puts in front of an enum value, so the value "Gold" is sent as
     * "$E_Gold".
     */
    private final static String ENUM_PREFIX = "$E_";

    ProfileHandler(Context context) {
        this.context = context;
    }

    /**
     * Cleans each key and then its value. A value that cleanObjectValue rejects aborts the whole
     * update, while a bad phone or age skips only that key. Known field names are stored locally
     * rather than put in the event. Nothing is sent when profile is null or empty.
     */
    public void push(HashMap<String, Object> profile) {
        if (profile != null && !profile.isEmpty()) {
            try {
                JSONObject customProfile = new JSONObject();
                Iterator<String> keys = profile.keySet().iterator();
                while (keys.hasNext()) {
                    String origKey = keys.next();
                    Object value = profile.get(origKey);
                    // Ensure the key is valid
                    ValidationResult vr = Validator.cleanObjectKey(origKey);
                    // The cleaned key is used even when vr reports an error. Each assignment to
                    // pendingValidationResult replaces the previous one, so only the latest
                    // warning is reported.
                    String key = vr.getObject().toString();
                    if (vr.getErrorCode() != 0) {
                        NorvoNiaAPI.pendingValidationResult = vr;
                    }
                    try {
                        // Needs to be primitive - no arrays or objects
                        vr = Validator.cleanObjectValue(value, true);
                    } catch (Exception e1) {
                        ValidationResult error = new ValidationResult();
                        error.setErrorCode(512);
                        error.setErrorDesc("Object value wasn't a primitive. Last event aborted.");
                        NorvoNiaAPI.pendingValidationResult = error;
                        Logger.log("Object value isn't a primitive. Profile update aborted");
                        // Returning here skips pushBasicProfile, but any known fields handled
                        // earlier in the loop have already been written to storage.
                        return;
                    }
                    value = vr.getObject();
                    if (vr.getErrorCode() != 0) {
                        NorvoNiaAPI.pendingValidationResult = vr;
                    }
                    if (key.equalsIgnoreCase("Phone")) {
                        try {                            
                            Validator.validatePhone(value);
                            // The phone value is normalised to a Long, so an Integer 12345 is
                            // stored as the Long 12345 and later read back as DataType.Long.
                            value = Long.valueOf(((Number) value).longValue());
                        } catch (Exception e) {
                            NorvoNiaAPI.pendingValidationResult = new ValidationResult(512,
                                    "Invalid phone number");
                            Logger.log("Invalid phone number");
                            continue;
                        }
                    }
                    if (key.equalsIgnoreCase("Age")) {
                        if (!(value instanceof Integer)) {
                            Logger.log("Age looks to be of an unsupported data type");
                            NorvoNiaAPI.pendingValidationResult = new ValidationResult(512,
                                    "Invalid age (unknown datatype)");
                            continue;
                        }
                        int age = ((Integer) value).intValue();
                        // Accepted ages are 1 to 119. Both 0 and 120 are rejected, and the key is
                        // skipped without aborting the rest of the map.
                        if (age <= 0 || age >= 120) {
                            Logger.log("Invalid age supplied");
                            NorvoNiaAPI.pendingValidationResult = new ValidationResult(512,
                                    "Invalid age");
                            continue;
                        }
                    }
                    try {
                        // valueOf is case-sensitive and throws for unknown names, which lands in
                        // the catch below. So "Email" is stored under userEmail, but "email"
                        // becomes a custom event field. Likewise "age" passes the age check above,
                        // since that check ignores case, and is then sent as a custom field.
                        KnownFields kf = KnownFields.valueOf(key);
                        if (kf == null) {
                            throw new Exception();
                        }
                        keepProperty(kf.storageKey, value);
                    } catch (Throwable e) {
                        customProfile.put(key, value);
                    }
                }
                Logger.logFine("Constructed custom profile: " + customProfile.toString());
                pushBasicProfile(customProfile);
            } catch (Throwable t) {
                Logger.error("Failed to push profile", t);
            }
        }
    }

    /**
     * Returns def when the key is missing, the value is JSON null or the value is not a String.
     * get throws for a missing key and the String cast fails for JSONObject.NULL or numbers, and
     * both are caught here.
     */
    private String getGraphUserPropertySafely(JSONObject graphUser, String key, String def) {
        try {
            String prop = (String) graphUser.get(key);
            if (prop != null) {
                return prop;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    /**
     * Maps graph-user fields to short codes, stores them under fb* keys, then sends a profile
     * event built only from stored values. For example, gender "female" becomes "F", a non-empty
     * work array becomes "Y", and relationship_status "Married" becomes "Y".
     */
    public void pushFacebookUser(JSONObject graphUser) {
        if (graphUser != null) {
            try {
                String name = getGraphUserPropertySafely(graphUser, "name", "");
                try {
                    ValidationResult vr = Validator.cleanObjectValue(name);
                    name = vr.getObject().toString();
                    if (vr.getErrorCode() != 0) {
                        NorvoNiaAPI.pendingValidationResult = vr;
                    }
                } catch (IllegalArgumentException e) {
                    // will keep it empty if it's an invalid value...
                    name = "";
                }
                String gender = getGraphUserPropertySafely(graphUser, "gender", null);
                if (gender != null) {
                    // Only the first letter decides: "male" gives M, "female" gives F, and
                    // anything else gives an empty string.
                    if (gender.toLowerCase().startsWith("m")) {
                        gender = "M";
                    } else if (gender.toLowerCase().startsWith("f")) {
                        gender = "F";
                    } else {
                        gender = "";
                    }
                }
                String email = getGraphUserPropertySafely(graphUser, "email", "");
                String birthday = getGraphUserPropertySafely(graphUser, "birthday", null);
                if (birthday != null) {
                    // matches needs the whole string to fit, so only a five-character value of two
                    // characters, a slash and two characters (month and day, no year) is discarded
                    // here. Longer values are parsed below.
                    if (birthday.matches("^../..")) {
                        // only date and month
                        birthday = "";
                    } else {
                        try {
                            Date date = Constants.FB_DOB_DATE_FORMAT.parse(birthday);
                            // A parsed birthday is re-formatted with DOB_DATE_FORMAT and gets a
                            // "$D_" prefix, which is the form stored under fbDOB.
                            birthday = "$D_" + Constants.DOB_DATE_FORMAT.format(date);
                        } catch (ParseException e) {
                            birthday = "";
                        }
                    }
                }
                String work;
                try {
                    JSONArray workArray = graphUser.getJSONArray("work");
                    // Employed is "Y" for a non-empty work array and "N" for an empty one. It is
                    // empty when the field is missing or is not an array.
                    if (workArray.length() > 0) {
                        work = "Y";
                    } else {
                        work = "N";
                    }
                } catch (Throwable e) {
                    work = "";
                }
                String education;
                try {
                    JSONArray eduArray = graphUser.getJSONArray("education");
                    // Only the last entry of the education array is inspected. An empty array
                    // makes the index -1, which throws and leaves education empty.
                    String fbEdu = eduArray.getJSONObject(eduArray.length() - 1).getString("type");
                    if (fbEdu.toLowerCase().contains("high school")) {
                        education = "School";
                    } else if (fbEdu.toLowerCase().contains("college")) {
                        education = "College";
                    } else if (fbEdu.toLowerCase().contains("graduate school")) {
                        education = "Graduate";
                    } else {
                        education = "";
                    }
                } catch (Throwable e) {
                    education = "";
                }
                String id = getGraphUserPropertySafely(graphUser, "id", "");

                String married = getGraphUserPropertySafely(graphUser, "relationship_status", null);
                if (married != null) {
                    if (married.equalsIgnoreCase("married")) {
                        married = "Y";
                    } else {
                        married = "N";
                    }
                }

                // keepProperty skips null values but stores empty strings. So an empty result
                // overwrites an earlier stored fb value with "", while a missing gender, birthday
                // or relationship status leaves the old stored value in place.
                keepProperty("fbID", id);
                keepProperty("fbName", name);
                keepProperty("fbEmail", email);
                keepProperty("fbGender", gender);
                keepProperty("fbEducation", education);
                keepProperty("fbEmployed", work);
                keepProperty("fbDOB", birthday);
                keepProperty("fbRS", married);
                // Passing null means there are no custom fields, so the event is built entirely
                // from stored properties.
                pushBasicProfile(null);
            } catch (Throwable t) {
                Logger.error("Failed to parse graph user object successfully", t);
            }
        }
    }

    public void pushGraphUser(GraphUser graphUser) {
        // Passes on the raw JSON behind the Facebook SDK GraphUser. graphUser must not be null,
        // because getInnerJSONObject is called on it before any check.
        pushFacebookUser(graphUser.getInnerJSONObject());
    }

    /**
     * Constant names must match push() keys exactly. storageKey is the preference key that
     * addKeptProfileProperties reads back.
     */
    private enum KnownFields {
        Name("userName"), Email("userEmail"), Education("userEducation"), Married("userRS"), DOB(
                "userDOB"), Gender("userGender"), Phone("userPhone"), Age("userAge");
        private final String storageKey;

        private KnownFields(String storageKey) {
            this.storageKey = storageKey;
        }
    };

    /**
     * Only String, Integer and Long values are persisted, so a Double such as 1.5 is only logged
     * and dropped. A null value or an empty key writes nothing.
     */
    private void keepProperty(String key, Object value) {
        if (key == null || key.equals("") || value == null) {
            return;
        }
        if (value instanceof String) {
            StorageHelper.putString(context, key, (String) value);
        } else if (value instanceof Integer) {
            StorageHelper.putInt(context, key, (Integer) value);
        } else if (value instanceof Long) {
            StorageHelper.putLong(context, key, (Long) value);
        } else {
            Logger.log("Ignored value due to unsupported type: " + value.getClass().getName());
        }

    }

    /**
     * Copies baseProfile's fields, refreshes the stored system values (first Google account name,
     * SIM carrier, SIM country, default time zone) and adds every stored profile property. It then
     * queues the result as event type 3. Stored values are put after the custom fields, so a
     * custom key such as "tz" is overwritten when a stored time zone exists.
     */
    void pushBasicProfile(JSONObject baseProfile) {
        try {
            JSONObject profileEvent = new JSONObject();
            if (baseProfile != null && baseProfile.length() > 0) {
                Iterator<?> i = baseProfile.keys();
                while (i.hasNext()) {
                    String key = i.next().toString();
                    try {
                        profileEvent.put(key, baseProfile.get(key));
                    } catch (JSONException e) {
                    }
                }
            }
            try {
                Account account = getGoogleAccount();
                if (account != null && account.name != null) {
                    try {
                        // The account name goes through cleanObjectValue. If it is rejected,
                        // systemEmail keeps whatever was stored before.
                        keepProperty("systemEmail",
                                Validator.cleanObjectValue(account.name).getObject().toString());
                    } catch (IllegalArgumentException e) {
                    }
                }
                String carrier = getCarrier();
                if (carrier != null && !carrier.equals("")) {
                    keepProperty("systemCarrier", carrier);
                }
                String cc = getCountryCode();
                if (cc != null && !cc.equals("")) {
                    keepProperty("systemCountryCode", cc);
                }
                // The time zone is stored on every call, so "tz" is normally present in every
                // basic profile event.
                keepProperty("systemTimezone", TimeZone.getDefault().getID());

                addKeptProfileProperties(context, profileEvent);
                JSONObject event = new JSONObject();
                event.put("profile", profileEvent);
                QueueManager.addToQueue(context, event, 3);
            } catch (JSONException e) {
                if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                    Log.e("NorvoNia", "FATAL: Creating basic profile update event failed!");
                }
            }
        } catch (Throwable t) {
            Logger.error("Basic profile sync", t);
        }
    }

    // Takes the first stored value among the preference keys, in the given order
    private void addPropertyFromStoreIfExists(Context context, String profileEventKey,
            JSONObject profile, DataType dataType, String... preferenceKeys) {
        for (String pk : preferenceKeys) {
            try {
                Object o = null;
                // Integer.MIN_VALUE and Long.MIN_VALUE serve as "not stored" markers, so a stored
                // value equal to one of them counts as absent. When reading at one width throws
                // ClassCastException, the other width is tried, so a number saved as an Integer is
                // still found under DataType.Long.
                switch (dataType) {
                case Integer:
                    try {
                        o = StorageHelper.getInt(context, pk, Integer.MIN_VALUE);
                        if (((Integer) o) == Integer.MIN_VALUE) {
                            continue;
                        }
                    } catch (ClassCastException e) {
                        o = StorageHelper.getLong(context, pk, Long.MIN_VALUE);
                        if (((Long) o) == Long.MIN_VALUE) {
                            continue;
                        }
                    }
                    break;
                case Long:
                    try {
                        o = StorageHelper.getLong(context, pk, Long.MIN_VALUE);
                        if (((Long) o) == Long.MIN_VALUE) {
                            continue;
                        }
                    } catch (ClassCastException e) {
                        o = StorageHelper.getInt(context, pk, Integer.MIN_VALUE);
                        if (((Integer) o) == Integer.MIN_VALUE) {
                            continue;
                        }
                    }
                    break;
                case String:
                    // Only null counts as absent here. An empty stored string is used and ends the
                    // search, so a stored "" under userName hides fbName and gpName.
                    o = StorageHelper.getString(context, pk, null);
                    if (o == null) {
                        continue;
                    }
                    break;
                default:
                    o = null;
                    break;
                }

                if (o != null) {
                    try {
                        profile.put(profileEventKey, o);
                        // Returning after the first hit is what gives earlier preference keys
                        // priority over later ones.
                        return;
                    } catch (JSONException e) {
                        // should never happen
                    }
                }
            } catch (Exception e) {
                // won't happen
            }
        }
    }

    /**
     * Fills the event fields from storage. The key order in each call sets the priority: for
     * example, Name uses userName if stored, else fbName, else gpName. Education has no Google+
     * source.
     */
    private void addKeptProfileProperties(Context context, JSONObject profile) {
        addPropertyFromStoreIfExists(context, "Name", profile, DataType.String, "userName", "fbName",
                "gpName");
        addPropertyFromStoreIfExists(context, "Gender", profile, DataType.String, "userGender",
                "fbGender", "gpGender");
        addPropertyFromStoreIfExists(context, "Education", profile, DataType.String, "userEducation",
                "fbEducation");
        addPropertyFromStoreIfExists(context, "Employed", profile, DataType.String, "userEmployed",
                "fbEmployed", "gpEmployed");
        addPropertyFromStoreIfExists(context, "Married", profile, DataType.String, "userRS", "fbRS",
                "gpRS");
        addPropertyFromStoreIfExists(context, "DOB", profile, DataType.String, "userDOB", "fbDOB",
                "gpDOB");
        addPropertyFromStoreIfExists(context, "FBID", profile, DataType.String, "fbID");
        addPropertyFromStoreIfExists(context, "GPID", profile, DataType.String, "gpID");
        addPropertyFromStoreIfExists(context, "Phone", profile, DataType.Long, "userPhone");
        addPropertyFromStoreIfExists(context, "Age", profile, DataType.Integer, "userAge");
        addPropertyFromStoreIfExists(context, "Email", profile, DataType.String, "userEmail",
                "fbEmail", "systemEmail");
        addPropertyFromStoreIfExists(context, "tz", profile, DataType.String, "systemTimezone");
        addPropertyFromStoreIfExists(context, "Carrier", profile, DataType.String, "systemCarrier");
        addPropertyFromStoreIfExists(context, "cc", profile, DataType.String, "systemCountryCode");
        // Must run after the Email lookup above, because it reads the Email value already chosen.
        addSecondaryEmail(context, profile);
    }

    private void addSecondaryEmail(Context context, JSONObject profile) {
        try {
            // getString throws when no Email was set. The exception is caught below and ends the
            // method without adding anything.
            String originalEmail = profile.getString("Email");
            if (originalEmail == null || originalEmail.equals("")) {
                addPropertyFromStoreIfExists(context, "Email", profile, DataType.String, "fbEmail");
                return;
            }
            String email2 = StorageHelper.getString(context, "fbEmail", "");
            // Email2 carries the Facebook email only when it is non-empty and differs from the
            // chosen primary email, for example when the primary came from userEmail.
            if (email2 != null && !email2.equals(originalEmail) && !email2.equals("")) {
                profile.put("Email2", email2);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Queues a single-field profile event whose value is marked as an enum with ENUM_PREFIX. A key
     * or value that cleans to empty sends nothing. Unlike push, nothing is stored locally and no
     * stored properties are merged in.
     */
    public void pushEnum(String key, String value) {
        JSONObject enumEvent = new JSONObject();
        try {
            ValidationResult vr = Validator.cleanObjectKey(key);
            key = vr.getObject().toString();
            if (key == null || key.equals("")) {
                return;
            }
            value = Validator.cleanObjectValue(value).getObject().toString();
            if (value == null || value.equals("")) {
                return;
            }
            enumEvent.put(key, ENUM_PREFIX + value);
            JSONObject event = new JSONObject();
            event.put("profile", enumEvent);
            QueueManager.addToQueue(context, event, 3);
        } catch (Throwable e) {
            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                Log.e("NorvoNia", "FATAL: Creating enum for profile update event failed!");
            }
        }
    }

    /**
     * Returns the SIM operator name only when cleanObjectValue reports no error. Any failure or
     * rejection gives "", which pushBasicProfile treats as no value.
     */
    private String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = tm.getSimOperatorName();
            ValidationResult vr = Validator.cleanObjectValue(carrier);
            if (vr.getErrorCode() == 0) {
                return (String) vr.getObject();
            }
        } catch (Throwable t) {
            // No permission or something else went wrong, ignore
        }
        return "";
    }

    private Account getGoogleAccount() {
        Account account = null;
        if (context != null) {
            try {
                // A NORVONIA_PRIVACY_MODE meta-data value containing "DE" disables the account
                // lookup. A missing entry throws, is ignored, and the lookup goes ahead.
                if (ManifestMetaData.getMetaData(context, "NORVONIA_PRIVACY_MODE")
                        .contains("DE")) {
                    return account;
                }
            } catch (Throwable t) {
                // Privacy mode not specified
            }
            try {
                final AccountManager accountManager = AccountManager.get(context);
                // Only the first account of type "com.google" is used. With no accounts or no
                // permission, the result is null.
                final Account[] accounts = accountManager.getAccountsByType("com.google");
                if (accounts != null && accounts.length > 0) {
                    account = accounts[0];
                }
            } catch (Throwable t) {
                // Ignore .. no permission
            }
        }
        return account;
    }

    /**
     * Returns the SIM country ISO code, or "" on failure. The TelephonyManager result is passed
     * through unchanged, which is why pushBasicProfile also checks for null.
     */
    private String getCountryCode() {
        String s = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            s = tm.getSimCountryIso();
        } catch (Throwable t) {
        }
        return s;
    }

    /*
     * Google Plus Profile Handler
     */
    public void pushGooglePlusPerson(Person person) {
        // Stores Google+ fields under gp* keys and sends a profile event built from storage.
        // Unlike the Facebook path, every absent field is "" rather than null, so it is stored and
        // overwrites any earlier gp value.
        if (person != null) {
            try {
                String name = "";
                if (person.hasDisplayName()) {
                    try {
                        ValidationResult vr = Validator.cleanObjectValue(person.getDisplayName());
                        name = vr.getObject().toString();
                        if (vr.getErrorCode() != 0) {
                            NorvoNiaAPI.pendingValidationResult = vr;
                        }
                    } catch (Throwable t) {
                        // will keep it empty if it's an invalid value...
                        name = "";
                    }
                }
                String gender = "";
                if (person.hasGender()) {
                    // 0 is male, 1 is female
                    if (person.getGender() == 0) {
                        gender = "M";
                    } else if (person.getGender() == 1) {
                        gender = "F";
                    }
                }

                String birthday = "";
                if (person.hasBirthday()) {
                    try {
                        Date date = Constants.GP_DOB_DATE_FORMAT.parse(person.getBirthday());
                        birthday = "$D_" + Constants.DOB_DATE_FORMAT.format(date);
                    } catch (Throwable t) {
                        // Ignore, bad date format
                    }
                }
                // work stays "" rather than "N" when no organization has type 0.
                String work = "";
                if (person.hasOrganizations()) {
                    List<Person.Organizations> organizations = person.getOrganizations();
                    for (Person.Organizations o : organizations) {
                        // type 0 is work
                        if (o.getType() == 0) {
                            work = "Y";
                            break;
                        }
                    }
                }
                String id = "";
                if (person.hasId()) {
                    id = person.getId();
                }

                String married = "";
                if (person.hasRelationshipStatus()) {
                    // status 3 is married
                    if (person.getRelationshipStatus() == 3) {
                        married = "Y";
                    } else {
                        married = "N";
                    }
                }

                keepProperty("gpID", id);
                keepProperty("gpName", name);
                keepProperty("gpGender", gender);
                keepProperty("gpEmployed", work);
                keepProperty("gpDOB", birthday);
                keepProperty("gpRS", married);
                pushBasicProfile(null);
            } catch (Throwable t) {
                // Unlike the other failure paths in this class, this one logs regardless of debug
                // level.
                Log.e("NorvoNia", "FATAL: Creating G+ profile update event failed!");
            }
        }
    }
}
