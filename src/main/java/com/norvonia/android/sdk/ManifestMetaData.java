/*
 * Resolves a named configuration string for the SDK from three sources in turn: the account ID and
 * token overrides held in NorvoNiaAPI, then a static per-process cache, then the application's
 * manifest meta-data bundle. A value found in the manifest is added to the cache. A missing
 * bundle, a missing key or a null pointer while reading all surface as
 * NorvoNiaMetaDataNotFoundException, so callers only have to handle one exception type.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;

import java.util.HashMap;

/**
 * Looks up a named setting. For the account ID and the token, values set in NorvoNiaAPI take
 * precedence over the manifest. Manifest entries are cached by name as strings.
 */
final class ManifestMetaData {

    /**
     * Holds manifest values already read, keyed by entry name. Entries are only added, never
     * removed, so a later lookup of the same name skips PackageManager.
     */
    private static HashMap<String, String> cachedMeta = new HashMap<String, String>();

    public static String getMetaData(Context ctxt, String name)
            throws NorvoNiaMetaDataNotFoundException {
        // The overrides are checked before the cache, so setting NorvoNiaAPI.localAccountID or
        // localToken takes effect even after a manifest value for that name was cached.
        if (name.equals("NORVONIA_ACCOUNT_ID") && NorvoNiaAPI.localAccountID != null) {
            return NorvoNiaAPI.localAccountID;
        } else if (name.equals("NORVONIA_TOKEN") && NorvoNiaAPI.localToken != null) {
            return NorvoNiaAPI.localToken;
        }
        String meta = cachedMeta.get(name);
        if (meta != null) {
            return meta;
        }
        try {
            PackageManager pm = ctxt.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctxt.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;
            if (b == null) {
                throw new PackageManager.NameNotFoundException();
            }
            Object result = b.get(name);
            if (result == null) {
                throw new PackageManager.NameNotFoundException();
            }
            // Any bundle value type is kept in its toString form, so an integer entry of 42 comes
            // back as "42".
            cachedMeta.put(name, result.toString());
            return result.toString();
        } catch (PackageManager.NameNotFoundException e) {
            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                Log.d("NorvoNia", "Requested meta data entry not found: " + name);
            }
            throw new NorvoNiaMetaDataNotFoundException("Required meta data entry " + name
                    + " is not specified");
        } catch (NullPointerException e2) {
            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                Log.d("NorvoNia", "NPE while trying to read meta data");
            }
            throw new NorvoNiaMetaDataNotFoundException("Required meta data entry " + name
                    + " is not specified");
        }
    }
}
