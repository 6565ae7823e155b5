/*
 * Shows a one-to-one chat thread and sends new messages through ChatingAdapter. onCreate fills the
 * custom action bar with the other person's name and picture, then wires the text box so the send
 * button is enabled only while it holds text. The name and picture come from the application
 * object, from an "INFO" JSON extra, or fall back to a default icon. onStart asks the server for
 * the thread, and onTaskComplete stores the reply in the static array before refreshing the list.
 * After a successful send, onTaskComplete asks for the thread again. A receiver registered in
 * onResume and removed in onPause switches the header to another person and reloads the thread.
 */
package com.bralevo.headstartmoozup;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.moozup.adapters.ChatingAdapter;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint ("InflateParams")
public class ChatingActivity extends Activity implements AsyncTaskListener {
	
	private ListView list 			= null;
	
	// Public and static, so code outside this instance can reach it; it is set from each
	// getSpecificMessages reply in onTaskComplete and cleared to null in onDestroy.
	public static  JSONArray array 	= null;
	
	private ChatingAdapter adapter 	= null;
	
	private EditText chatMessage 	= null;
	
	private ImageButton sendButton 	= null;
	
	// Static copy of the running activity, used by the static getMessage and finishActivity; it is
	// set in onCreate and nulled in onDestroy, so those static methods find it null before
	// onCreate or after onDestroy.
	private static Context context 	= null;
	
	// Public flag that onStart, onResume, onPause and onStop set to true and that only onDestroy
	// sets back to false.
	public static boolean chat_status = false;
	
	private SharedPreferences spf = null;
	
	private ActionBar ab = null;
	
	private TextView chatName = null;
	
	private Bitmap image = null;
	
	@Override
	@SuppressLint ("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The default handler is process-wide, so TopExceptionHandler receives uncaught exceptions
		// from every thread, including the icon download threads below.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(ChatingActivity.this));
		
		setContentView(R.layout.chating);
		
		// Network access on the main thread is allowed (the images below are downloaded on their own threads)
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		context = ChatingActivity.this;
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		
		// The custom view inflated below contains chat_title_text, so the findViewById for
		// chatName has to come after setCustomView.
		ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setHomeAsUpIndicator(R.drawable.left_arrow);
		// The background is looked up by the name ACTIONBAR_BG at run time; if no drawable has
		// that name, getIdentifier returns 0 and getDrawable throws.
		ab.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ACTIONBAR_BG", "drawable", getPackageName())));
		ab.setCustomView(getLayoutInflater().inflate(R.layout.chat_action_bar_title, null), new ActionBar.LayoutParams ( ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		
		chatName = (TextView) findViewById(R.id.chat_title_text);
		
		adapter = new ChatingAdapter(ChatingActivity.this);
		
		try {
			
			// The header sources are tried in order: a pending image name on the application
			// object, then the INFO extra, then the stored chat name with the default icon.
			if (((MoozUpApplication) getApplication()).getChat_image() != null) {
				ab.setIcon(R.drawable.dfl_user);
				
				chatName.setText(((MoozUpApplication) getApplication()).getChat_name());
				
				// The picture URL is IMAGE_URI followed by the stored file name, and the default
				// icon set above stays until the download thread replaces it; the pending image
				// and name are then cleared, so the next chat opened without them falls to the
				// other branches.
				setIconFrom(new URL(((MoozUpApplication) getApplication()).getIMAGE_URI() + ((MoozUpApplication) getApplication()).getChat_image()));
				
				((MoozUpApplication) getApplication()).setChat_image(null);
				((MoozUpApplication) getApplication()).setChat_name(null);
				
			} else if (getIntent().hasExtra("INFO")) {
				
				// INFO must be a JSON object holding receiverimage and receivername; a missing key
				// throws JSONException, which is only printed and leaves the header partly filled.
				JSONObject object = new JSONObject(getIntent().getStringExtra("INFO"));
				
				if (!object.getString("receiverimage").equals("")) {
					
					setIconFrom(new URL(((MoozUpApplication) getApplication()).getIMAGE_URI() + object.getString("receiverimage")));
					
				} else {
					
					ab.setIcon(R.drawable.dfl_user);
					
				}
				
				chatName.setText(object.getString("receivername"));
				
			} else {
				ab.setIcon(R.drawable.dfl_user);
				
				chatName.setText(((MoozUpApplication) getApplication()).getChat_name());
				
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		list = (ListView) findViewById(R.id.chat_list);
		
		chatMessage = (EditText) findViewById(R.id.chat_messagetext);
		
		sendButton = (ImageButton) findViewById(R.id.chat_sendbutton);
		
		// The button starts disabled, and the TextWatcher below enables it once the box holds at
		// least one character.
		sendButton.setEnabled(false);
		
		spf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the event id, the user's own person id (0 if unset), the other person's id
				// and the typed text; clearing the box right after makes the TextWatcher disable
				// the button again.
				ChatingAdapter.sendMessage(MoozUpApplication.get_SP(context).getString("EVENT_ID", "0"), Integer.toString(spf.getInt("personid", 0)), Integer.toString(((MoozUpApplication) getApplication()).getOtherid()), chatMessage.getText().toString());
				
				chatMessage.setText("");
			}
		});
		
		chatMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					sendButton.setImageResource(R.drawable.moozup_chat_send_true);
					
					sendButton.setEnabled(true);
				} else {
					sendButton.setImageResource(R.drawable.tedx_chat_send_false);
					
					sendButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Removes the current conversation partner's id from the application's chat friend id list
		// before the screen closes.
		for (int i = 0; i < ((MoozUpApplication) getApplicationContext()).getChatFriendsId().size(); i++) {
			if (((MoozUpApplication) getApplicationContext()).getChatFriendsId().get(i).intValue() == ((MoozUpApplication) getApplicationContext()).getOtherid()) {
				((MoozUpApplication) getApplicationContext()).getChatFriendsId().remove(i);
			}
		}
		
		adapter = null;
		
		finish();
	}
	
	@Override
	public void onTaskComplete(String response, boolean myAgendaCheck) {
		try {
			
			// The reply is read as a JSON object, and the key present tells which request it
			// answers; note that the fetch reply is checked for statusCode and the send reply for
			// statuscode.
			Object json = new JSONTokener(response).nextValue();
			
			if (((JSONObject) json).has("getSpecificMessagesResult")) {
				if (((JSONObject) json).getInt("statusCode") == 200) {
					array = new JSONArray(((JSONObject) json).getString("getSpecificMessagesResult"));
					// The adapter is nulled when the screen is left, so a reply that arrives later
					// gets a fresh adapter built on the static context.
					if (adapter == null) {
						adapter = new ChatingAdapter(context);
					}
					
					// An empty list leaves the ListView untouched; otherwise the adapter is
					// attached, refreshed and the view scrolled to the last row, so 12 rows give
					// selection 11.
					if (array.length() > 0) {
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						list.setSelection(list.getAdapter().getCount() - 1);
					}
					
				}
			} else if (((JSONObject) json).has("sendSpecificMessageResult")) {
				if (((JSONObject) json).getInt("statuscode") == 200) {
					// After a successful send the whole thread is fetched again, and that reply
					// comes back through the first branch above.
					getMessage(MoozUpApplication.get_SP(context).getString("EVENT_ID", "0"), Integer.toString(spf.getInt("personid", 0)), Integer.toString(((MoozUpApplication) getApplication()).getOtherid()));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	// Builds the request from the three ids and runs a Task for getSpecificMessages on
	// MoozupServiceV1.svc/ with the static context; with no connection only a toast is shown.
	public static void getMessage(String conferenceid, String fromPid, String toPid) {
		JSONObject reqObj = new JSONObject();
		
		try {
			reqObj.put("conferenceid", conferenceid);
			reqObj.put("fromid", fromPid);
			reqObj.put("toid", toPid);
			
			if (InternetStatus.isWifiOrMobileConnected(context)) {
				new Task(context, reqObj, "getSpecificMessages", "MoozupServiceV1.svc/").execute();
			} else {
				new CustomToastMessageClass(context, "Check Your Internet Connection");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Lets other code close the chat screen through the static context; the cast works only while
	// that context is this activity.
	public static void finishActivity() {
		((ChatingActivity) context).finish();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				for (int i = 0; i < ((MoozUpApplication) getApplicationContext()).getChatFriendsId().size(); i++) {
					if (((MoozUpApplication) getApplicationContext()).getChatFriendsId().get(i).intValue() == ((MoozUpApplication) getApplicationContext()).getOtherid()) {
						((MoozUpApplication) getApplicationContext()).getChatFriendsId().remove(i);
					}
				}
				
				adapter = null;
				
				finish();
				break;
		}
		return true;
	}
	
	// Handles my_chat_call broadcasts: IMG names the new picture, looked up under PROFILE_URL
	// instead of the IMAGE_URI used in onCreate, and NAME is the new title. The thread is then
	// reloaded for the application's current other id.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (!(intent.getStringExtra("IMG").equals(""))) {
					setIconFrom(new URL(((MoozUpApplication) getApplication()).getPROFILE_URL() + intent.getStringExtra("IMG")));
				} else {
					ab.setIcon(R.drawable.dfl_user);
				}
				
				chatName.setText(intent.getStringExtra("NAME"));
				
				getMessage(MoozUpApplication.get_SP(context).getString("EVENT_ID", "0"), Integer.toString(spf.getInt("personid", 0)), Integer.toString(((MoozUpApplication) getApplication()).getOtherid()));
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	// Opens url and decodes the response body into a drawable on the calling thread.
	public Drawable drawableFromUrl(String url) throws IOException {
		
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		
		connection.connect();
		
		InputStream input = connection.getInputStream();
		
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		
		return new BitmapDrawable(bitmap);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		chat_status = true;
		
		// The thread is fetched each time the screen becomes visible, so messages that arrived
		// while it was hidden are shown.
		getMessage(MoozUpApplication.get_SP(context).getString("EVENT_ID", "0"), Integer.toString(spf.getInt("personid", 0)), Integer.toString(((MoozUpApplication) getApplication()).getOtherid()));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		chat_status = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		chat_status = true;
		
		try {
			// From TIRAMISU on, registration takes an export flag, and RECEIVER_NOT_EXPORTED keeps
			// other apps from delivering my_chat_call to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(mMessageReceiver, new IntentFilter("my_chat_call"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(mMessageReceiver, new IntentFilter("my_chat_call"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		chat_status = true;
		
		try {
			// This mirrors the registration in onResume; the catch absorbs the exception thrown
			// when the receiver was never registered.
			context.unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The static fields are cleared before the superclass call, so later static callers no
		// longer see this destroyed activity.
		array = null;
		
		chat_status = false;
		
		context = null;
		
		super.onDestroy();
	}
	
	/** Downloads the picture on a thread of its own, so a slow network does not hold the screen, and sets it as the bar's icon. */
	private void setIconFrom(final URL url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// decodeStream returns null for data it cannot decode; image.getWidth then
					// throws NullPointerException, and the catch puts the default icon back.
					Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					
					// Halves each side, so a 200 by 160 picture becomes 100 by 80 before it is set
					// on the action bar.
					final Drawable d = new BitmapDrawable(getResources(), getResizedBitmap(image, image.getWidth() / 2, image.getHeight() / 2));
					
					runOnUiThread(new Runnable() { public void run() { ab.setIcon(d); } });
					
					// The drawable holds the scaled copy made by getResizedBitmap, so the
					// downloaded original is released here.
					image.recycle();
					
				} catch (NullPointerException e) {
					runOnUiThread(new Runnable() { public void run() { ab.setIcon(R.drawable.dfl_user); } });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// Scales each axis by its own factor; asking for 100 by 80 from a 200 by 160 bitmap gives 0.5
	// and 0.5, and the final false turns off filtering.
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		
		int width = bm.getWidth();
		
		int height = bm.getHeight();
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}
	
}
