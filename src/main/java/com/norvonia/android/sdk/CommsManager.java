package com.norvonia.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the whole event queue to the analytics server as one JSON array, POSTed to
 * NORVONIA_SERVER_URL + "events". Runs on the generic handler's background thread. On any
 * failure to deliver, the events are put back at the head of the queue and go with the next send.
 */
final class CommsManager {
    private static final int TIMEOUT_MILLIS = 15000;

    void sendQueue(final Context context) {
        JSONArray queue = QueueManager.getAndRemoveAll(context);
        if (queue.length() == 0) {
            return;
        }

        String body;
        try {
            String endpoint = ManifestMetaData.getMetaData(context, "NORVONIA_SERVER_URL");
            if (!endpoint.endsWith("/")) {
                endpoint = endpoint + "/";
            }
            endpoint = endpoint + "events";
            Logger.logFine("Sending " + queue.length() + " events to " + endpoint);

            HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT_MILLIS);
                conn.setReadTimeout(TIMEOUT_MILLIS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(queue.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("Server answered HTTP " + code);
                }
                body = readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } catch (NorvoNiaMetaDataNotFoundException e) {
            Logger.error("NORVONIA_SERVER_URL is not set; events stay queued");
            QueueManager.restoreQueue(context, queue);
            return;
        } catch (Throwable t) {
            Logger.error("Sending the event queue failed; events stay queued", t);
            QueueManager.restoreQueue(context, queue);
            return;
        }

        // The events have been delivered from here on; a bad answer does not send them again.
        final JSONObject response;
        try {
            response = new JSONObject(body);
        } catch (Throwable t) {
            Logger.error("Server answer is not a JSON object: " + body);
            return;
        }
        // InAppManager starts an AsyncTask, which is to be started from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InAppManager.processResponse(response, context);
            }
        });
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
