/*
 * Turns an event name and optional property map into an evtName/evtData JSON object and queues it
 * with the stored context. Every key and value is cleaned through Validator first. A trimmed or
 * cut value still goes, with its problem left in NorvoNiaAPI.pendingValidationResult; a refused
 * value stops the event, and other failures are caught and logged.
 */
package com.norvonia.android.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Queues named app events, for example {"evtName":"Event Viewed","evtData":{"Name":"Ann"}},
 * as type "event".
 */
public final class EventHandler {
    private final Context context;

    EventHandler(Context context) {
        this.context = context;
    }

    public void push(String eventName) {
        push(eventName, null);
    }

    /**
     * An empty name drops the call. A property value that is not a primitive drops the whole
     * event, as a profile push does.
     */
    public void push(String eventName, HashMap<String, Object> eventActions) {
        // Only null and "" stop here; a name made only of spaces gets past and is trimmed to "" by
        // cleanObjectKey below.
        if (eventName == null || eventName.equals("")) {
            return;
        }
        try {
            ValidationResult vr = Validator.cleanObjectKey(eventName);
            eventName = vr.getObject().toString();
            if (vr.getErrorCode() != 0) {
                NorvoNiaAPI.pendingValidationResult = vr;
            }
            JSONObject evtData = new JSONObject();
            if (eventActions != null) {
                Iterator<String> keys = eventActions.keySet().iterator();
                while (keys.hasNext()) {
                    String origKey = keys.next();
                    vr = Validator.cleanObjectKey(origKey);
                    String key = vr.getObject().toString();
                    // Each later problem in the same push replaces the one stored before, so only
                    // the last is kept.
                    if (vr.getErrorCode() != 0) {
                        NorvoNiaAPI.pendingValidationResult = vr;
                    }
                    // A null value also ends up in this catch, since it matches none of the types
                    // Validator accepts.
                    try {
                        vr = Validator.cleanObjectValue(eventActions.get(origKey), false);
                    } catch (IllegalArgumentException e) {
                        NorvoNiaAPI.pendingValidationResult = new ValidationResult(512,
                                "Object value wasn't a primitive. Last event aborted.");
                        Logger.log("Object value isn't a primitive. Event " + eventName + " aborted");
                        return;
                    }
                    if (vr.getErrorCode() != 0) {
                        NorvoNiaAPI.pendingValidationResult = vr;
                    }
                    evtData.put(key, vr.getObject());
                }
            }
            JSONObject event = new JSONObject();
            event.put("evtName", eventName);
            event.put("evtData", evtData);
            // Any type other than 1, 2, 3 and 5 is queued as "event".
            QueueManager.addToQueue(context, event, 4);
        } catch (Throwable t) {
            // Reached, for example, on a null map key, which cleanObjectKey refuses outside the
            // inner catch, or when JSONObject.put rejects a NaN or infinite Double; the event is
            // then not queued.
            Logger.error("Failed to push event " + eventName, t);
        }
    }
}
