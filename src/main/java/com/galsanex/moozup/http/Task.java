/*
 * Builds a request address from the application's service URL, a service path and a method name.
 * It sends the request with Apache HttpClient off the main thread and hands the response text
 * back, on the main thread, to the Context that created it. The constructor fixes the address and
 * the callback. onPreExecute may show a progress dialog when the application's show-progress flag
 * is set. doInBackground uses POST for a fixed list of method names, taking the body from a
 * request string the application holds, and GET for every other name. onPostExecute delivers the
 * text, closes the dialog and shows a toast on failure.
 */
package com.galsanex.moozup.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Task extends AsyncTask<String,String,String> {

    /**
     * Full request address, including the query string when JSON data is given. A constructor sets
     * it once, and onPostExecute clears it after delivery.
     */
    private String URL =null;
    private String json;

    private JSONObject requestData_JSON=null;
    /**
     * Keys of requestData_JSON in iterator order, so index i matches the value looked up for that
     * same key.
     */
    private ArrayList<String> keyArrayList=null;

    private AsyncTaskListener callback=null;
    private Context mContext=null;

    /**
     * Set only when the status is 200. Any other status leaves it null, so no body is read.
     */
    private InputStream is = null;
    private BufferedReader bufferedReader = null;
    private ProgressDialog pd=null;
    private String methodName;
    /**
     * Passed unchanged to onTaskComplete. It stays false unless the five-argument constructor sets
     * it.
     */
    private boolean MYAGENDA_CHECK;

    /**
     * Every JSON value must be a String, because it is cast before encoding, and the Context must
     * implement AsyncTaskListener, or the final cast throws ClassCastException. Example: service
     * "S/", method "M" and {"id":"5","q":"a b"} give base+"S/M?id=5&q=a+b", with pairs in the
     * JSONObject's key order. An empty JSON object leaves the address ending in "?".
     */
    public Task(Context act,JSONObject requestData_JSON_object,String mMethod,String mService){
        URL = ((MoozUpApplication)act.getApplicationContext()).getSERVICE_URL();
        this.methodName = mMethod;

        if(requestData_JSON_object == null){
            URL=URL+mService+mMethod;

            android.util.Log.e("Post URL String : ", URL);
        }
        else {
            int count=0;
            URL = URL+mService+mMethod+"?";

            requestData_JSON = requestData_JSON_object;
            Iterator iter = requestData_JSON.keys();
            keyArrayList = new ArrayList<String>();

            while (iter.hasNext()) {
                keyArrayList.add((String) iter.next());
            }

            // An "&" follows every pair, and the one after the last pair is trimmed. A
            // JSONException on a key skips that pair and leaves the loop running.
            for (count = 0; count < requestData_JSON.length(); count++) {
                try {
                    URL += keyArrayList.get(count)+"=" + URLEncoder.encode((String) requestData_JSON.get(keyArrayList.get(count))) + "&";
                    if (count == requestData_JSON.length() - 1)
                        URL = URL.substring(0, URL.length() - 1);

                    android.util.Log.d("Get URL String : ", URL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mContext=act;
        callback=(AsyncTaskListener)act;
    }

    /**
     * Builds the address exactly as the four-argument constructor does, and also stores check for
     * delivery with the result.
     */
    public Task(Context act,JSONObject requestData_JSON_object,String mMethod,String mService,boolean check){
        URL = ((MoozUpApplication)act.getApplicationContext()).getSERVICE_URL();
        this.methodName = mMethod;
        MYAGENDA_CHECK =check;

        if(requestData_JSON_object == null) {
            URL=URL+mService+mMethod;

            android.util.Log.d("Post URL String : ", URL);
        }
        else {
            int count=0;
            URL = URL+mService+mMethod+"?";

            requestData_JSON = requestData_JSON_object;
            Iterator iter = requestData_JSON.keys();
            keyArrayList = new ArrayList<String>();

            while (iter.hasNext()) {
                keyArrayList.add((String) iter.next());
            }

            for (count = 0; count < requestData_JSON.length(); count++) {
                try {
                    URL += keyArrayList.get(count)+"=" + URLEncoder.encode((String) requestData_JSON.get(keyArrayList.get(count))) + "&";
                    if (count == requestData_JSON.length() - 1)
                        URL = URL.substring(0, URL.length() - 1);

                    android.util.Log.d("Get URL String : ", URL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mContext=act;
        callback=(AsyncTaskListener)act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The flag is cleared after use, even when show fails, so each setShow_progress(true)
        // produces at most one dialog. A failed show is only logged, and the task still runs.
        if(((MoozUpApplication)mContext.getApplicationContext()).isShow_progress()){
            pd = new ProgressDialog(mContext, R.style.MyTheme);
            pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pd.setCancelable(false);
            try{
                pd.show();
            }catch(Exception e){
                android.util.Log.e("dialog","window leaked");
            }
            ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(false);
        }
    }


    @Override
    protected String doInBackground(String... params) {
        HttpResponse response;
        HttpGet getRequest = null;
        // The encoding, protocol and two timeout exceptions caught below all extend IOException,
        // so their catches must come before the IOException catch. Any caught exception leaves
        // json null.
        try {

            DefaultHttpClient client = new DefaultHttpClient();

            if(methodName.equals("LoginOrRegister")||methodName.equals("commentonnewsfeed")||methodName.equals("uploadphoto")||methodName.equals("StatusUpdate")||methodName.equals("updatepersonprofile")
                    || methodName.equals("PostEventFeedBack") || methodName.equals("PostSessionFeedBack") ||methodName.equals("PostSpeakerFeedBack") ||methodName.equals("GetTop5Notifications")
                    || methodName.equals("PostQuestion") || methodName.equals("UpdatePrivacySettings")
                    || methodName.equals("UploadDocument")) // methods sent as POST with the stored request string as body
            {
                HttpPost postRequest = new HttpPost(URL);

                // For uploadphoto the stored request string is cleared only if the entity was
                // built. For the other POST methods it is cleared even when building fails.
                if(methodName.equals("uploadphoto")){
                    try {
                        MoozUpApplication globalVariable = (MoozUpApplication)mContext.getApplicationContext();
                        postRequest.setEntity(new StringEntity(globalVariable.getReqest_String()));
                        globalVariable.setReqest_String(null);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    MoozUpApplication globalVariable = (MoozUpApplication)mContext.getApplicationContext();
                    try{
                        // If the entity can't be built, for example because no request string is
                        // stored, the POST is sent with no body.
                        postRequest.setEntity(new StringEntity(globalVariable.getReqest_String()));
                    }catch(Exception e){
                        android.util.Log.e("null string","null in task");
                    }
                    globalVariable.setReqest_String(null);
                }

                response = client.execute(postRequest);

            }
            else{
                getRequest = new HttpGet(URL);
                response  = client.execute(getRequest);
            }

            final int statusCode = response.getStatusLine().getStatusCode();
            android.util.Log.e("response code......",""+statusCode);
            // Only a 200 response is read. Any other status leaves the builder empty, so json
            // becomes "" rather than null and the callback still fires with it.
            if (statusCode == HttpStatus.SC_OK) {
                android.util.Log.d("* Http Status Code *", "Http Response Status : " + statusCode);
                is = response.getEntity().getContent();
            }
            if(is != null)
                bufferedReader = new BufferedReader(new InputStreamReader(is));


            StringBuilder sb = new StringBuilder();
            if(bufferedReader!=null){
                String line=null;
                // Each line gets "\n" appended, so a non-empty body always ends with a newline.
                while ((line = bufferedReader.readLine()) != null) {
                    android.util.Log.d("line length : ",""+line.length());
                    sb.append(line + "\n");
                }
            }
            json = String.valueOf(sb);
            if(is!=null)
                is.close();
        }catch (UnsupportedEncodingException e) {
            // Messages passed to publishProgress appear as toasts via onProgressUpdate, because
            // doInBackground cannot touch the UI.
            publishProgress("check 1 unsuppor");
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            publishProgress("check 2 client");
            e.printStackTrace();
        }catch(ConnectTimeoutException cte){
            publishProgress("check 3 conn time");
            cte.printStackTrace();
        }catch(SocketTimeoutException ste){
            publishProgress("check 4 socket");
            ste.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // only GET requests are kept in getRequest
            if (getRequest != null)
                getRequest.abort();
            // Only a GET request is aborted here. A failed POST is just logged.
            android.util.Log.w(getClass().getSimpleName(), "Error for URL " + URL, e);
        }
        android.util.Log.e("Res",""+json);
        // Returns null after a caught exception, "" for a non-200 status, and otherwise the body
        // text.
        return json;

    }

    @Override
    protected void onProgressUpdate(String... message) {
        // A toast needs the main thread, so doInBackground hands its messages here.
        Toast.makeText(mContext, message[0],Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // equals(null) is false for every non-null String. A null result throws
            // NullPointerException, which the catch below handles, and the dialog is then
            // dismissed there.
            if(!result.equals(null)) {
                // The callback runs before the dialog is dismissed. A NullPointerException thrown
                // inside onTaskComplete also lands in the catch below and shows the no-connection
                // toast.
                callback.onTaskComplete(result,MYAGENDA_CHECK);
            }
            URL =null;
            if(pd!=null)
                pd.dismiss();
        } catch(NullPointerException npe){
            npe.printStackTrace();
            if(pd!=null)
                pd.dismiss();
            new CustomToastMessageClass(mContext, "No Internet Connection");
        }
    }
}
