/*
 * Binds each entry of the feed list, which the feed fragment keeps as static state, to a row
 * showing the author, the posted time and a body. The body is a poll, a document link, a photo or
 * HTML text. getView reads the JSON object at a position and fills a cached MyViewHolder. It also
 * wires click handlers that like or unlike through a background Task, open the comment or like
 * screens, or ask before deleting. getPollView builds the vote rows and getFeedPostedTime turns
 * the post timestamp into a short age. Document links in the WebView are caught and fetched by
 * DownloadFile, which shares the static filename with later dialogs. The fragment's like-state
 * list is read and written by position, so it must be at least as long as the feed list.
 */
package com.galsanex.moozup.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.FeedCommentOrLike;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed Adapter
 *
 */

@SuppressLint("SetJavaScriptEnabled")
public class FeedAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Reassigned from the inner comments of the feed's first entry each time the row at position 0
	 * is bound; public static so other classes can read it without holding the adapter.
	 */
	public static String commentArray = null;
	/**
	 * Created by DownloadFile before each download, then updated with progress and dismissed when
	 * it finishes; a second download started meanwhile overwrites the reference.
	 */
	private ProgressDialog pd = null;
	private String mimeType = "text/html";
	/**
	 * Static, so constructing another adapter replaces both loaders for every user of these
	 * fields. The avatar loader shows dfl_user until a photo arrives; the feed image loader shows
	 * a transparent placeholder.
	 */
	public static ImageLoader imgLoader = null;
	public static ImageLoader feedImgLoader = null;
	private String encoding = "UTF-8";
	/**
	 * Bare name of the last file picked for download, set by the link handler and cleared when the
	 * download fails.
	 */
	public static String filename = null;
	/**
	 * Reused by each click handler that launches a screen, so it only holds the latest launch.
	 */
	private Intent intent = null;
	/**
	 * Millisecond units for getFeedPostedTime; DAY is 86,400,000, which still fits in an int.
	 */
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;
	/**
	 * Static buffer rebuilt by every successful getFeedPostedTime call and shared by all rows.
	 */
	private static StringBuffer text;
	private Typeface roboto_Bold, roboto_Regular, roboto_Light;

	/**
	 * Constructor
	 * 
	 * @param c
	 *            - context
	 */
	public FeedAdapter(Context c) {
		// Each of the three typefaces is read from assets once here, and the holders and rows
		// reuse them instead of loading a font per row.
		mContext = c;
		imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
		feedImgLoader = new ImageLoader(mContext, android.R.color.transparent);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		roboto_Bold = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Bold.ttf");
		roboto_Regular = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Regular.ttf");
		roboto_Light = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Light.ttf");
	}

	@Override
	public int getCount() {
		// Any exception from reading the fragment's list, such as before the feed has loaded,
		// leaves the count at 0 so the list shows empty.
		int count = 0;
		try {
			count = FeedFragment.feedArray.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows read the fragment's feed list directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyViewHolder mViewHolder = null;

		// A row is inflated only when there is no recycled view; the holder is stored as the tag
		// so recycled rows skip the view lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_items, parent, false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}

		// A recycled row may still show the like spinner from a click on another post, so the like
		// icon and count are shown again first.
		mViewHolder.lpb.setVisibility(View.INVISIBLE);
		mViewHolder.like.setVisibility(View.VISIBLE);
		mViewHolder.liked_count.setVisibility(View.VISIBLE);

		try {
			// The client is set on every bind so that it captures this row's position; links in
			// the post are checked before the WebView opens them.
			mViewHolder.feed_Message.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean status = false;
					// The suffix test is case-sensitive, so only lower-case .pdf, .ppt and .pptx
					// links are caught here; other links get the default handling below.
					if (url.endsWith(".pdf") || url.endsWith(".ppt")
							|| url.endsWith(".pptx")) {
						try {
							// the name alone: the file stays in the download folder
							filename = new File(FeedFragment.feedArray.get(position)
									.getJSONObject("document")
									.getString("PDFFileName")).getName();
							// The link URL and the bare name go to DownloadFile. For example, a
							// PDFFileName of docs/agenda.pdf is saved as agenda.pdf.
							new DownloadFile().execute(url, filename);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, "No PDF Viewer Installed",
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Returning true keeps the WebView from opening the document link itself,
						// even when reading the name failed.
						status = true;
					} else {
						status = super
								.shouldOverrideUrlLoading(view, url);
					}
					return status;
				}
			});

			mViewHolder.lpb.setVisibility(View.INVISIBLE);
			// The post for this row; the click handlers below capture it, and each new bind
			// replaces those handlers, so a recycled row acts on its current post.
			final JSONObject jsonObj = FeedFragment.feedArray.get(position);

			if (position == 0)
				commentArray = jsonObj.getJSONArray("lstInnerComments")
						.toString();

			// The delete button appears only when the post's personid equals the signed-in user's
			// stored PKPersonId, which reads as 0 when not stored.
			if (MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0) == jsonObj
					.getInt("personid")) {
				mViewHolder.feed_cancel.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.feed_cancel.setVisibility(View.GONE);
			}
			mViewHolder.name.setText(jsonObj.getString("personname"));
			// An empty job title is shown as a single space.
			if (jsonObj.getString("jobtitle").isEmpty()
					|| jsonObj.getString("jobtitle").equals(null)) {
				mViewHolder.designation.setText(" ");
			} else {
				mViewHolder.designation.setText(jsonObj.getString("jobtitle"));
			}

			/** Loading image using Image Loader **/
			imgLoader
					.DisplayImage(
							((MoozUpApplication) mContext
									.getApplicationContext()).getLOGO()
									+ jsonObj.getString("personphotoid"),
							mViewHolder.feed_ImageView);

			// Tapping the avatar opens the author's profile, passing personid as a string extra.
			mViewHolder.feed_ImageView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								final Intent intent = new Intent(mContext,
										MyProfile2.class);
								intent.putExtra("USER_ID", Integer
										.toString(jsonObj.getInt("personid")));
								mContext.startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			String html = jsonObj.getString("message");
			String photourl = jsonObj.getString("photourl");
			// For example, a post made an hour and a half ago gives "1h".
			String postedTime = getFeedPostedTime(jsonObj.getString("Date"));
			// The icon font is loaded from assets on every bind so that the icon_clock string
			// shows as a clock glyph.
			mViewHolder.feedTime.setTypeface(Typeface.createFromAsset(
					mContext.getAssets(), "fonts/fontawesome-webfont.ttf"));
			mViewHolder.feedTime.setTextColor(Color.parseColor("#dddddd"));
			// The result reads as the clock glyph, a space, then the age, such as "1h".
			mViewHolder.feedTime.setText(mContext.getResources().getString(
					R.string.icon_clock)
					+ " " + postedTime);

			// The branches run in order: poll, document, photo, then plain HTML. Only the first
			// that matches fills feed_Layout.
			if (jsonObj.getString("PollId") != "null") {
				if (jsonObj.getString("Polls").length() > 0) {
					// Views left in a recycled row by its previous post are removed before the new
					// content is added.
					if (mViewHolder.feed_Layout.getChildCount() > 0) {
						mViewHolder.feed_Layout.removeAllViews();
					}
					// The Polls value is parsed again as an array, one element per option, and
					// getPollView turns it into a single layout.
					mViewHolder.feed_Layout.addView(getPollView(new JSONArray(
							jsonObj.getString("Polls").toString())));
				}
			} else if (jsonObj.getBoolean("IsDocumentUpdate")) {
				// The link target is the application's document base followed by the document's
				// path, and its suffix picks the icon.
				String pdf_path = ((MoozUpApplication) mContext
						.getApplicationContext()).getDOC_NAME()
						+ jsonObj.getJSONObject("document").getString("path");
				String imgData = null;

				// The suffix is matched in lower case, so a path ending in .PDF still gets the PDF
				// icon. The file name is HTML-encoded before it goes into the link text.
				if (pdf_path.toLowerCase().endsWith(".pdf")) {
					imgData = "<html><head></head><body><center><img src=\"file:///android_asset/PDF_Img.png\"><a href ="
							+ pdf_path
							+ ">"
							+ TextUtils.htmlEncode(jsonObj.getJSONObject("document").getString(
									"PDFFileName")) + "</a></center></body></html>";
				} else if (pdf_path.toLowerCase().endsWith(".ppt")) {
					imgData = "<html><head></head><body><center><img src=\"file:///android_asset/PPT_Img.png\"><a href ="
							+ pdf_path
							+ ">"
							+ TextUtils.htmlEncode(jsonObj.getJSONObject("document").getString(
									"PDFFileName")) + "</a></center></body></html>";
				} else if (pdf_path.toLowerCase().endsWith(".pptx")) {
					imgData = "<html><head></head><body><center><img src=\"file:///android_asset/PPTX_Img.png\"><a href ="
							+ pdf_path
							+ ">"
							+ TextUtils.htmlEncode(jsonObj.getJSONObject("document").getString(
									"PDFFileName")) + "</a></center></body></html>";
				}

				if (mViewHolder.feed_Layout.getChildCount() > 0) {
					mViewHolder.feed_Layout.removeAllViews();
				}
				mViewHolder.feed_Message.loadDataWithBaseURL(
						"file:///android_asset/", imgData, "text/html", "utf-8",
						null);

				if (html != "" || html != null || html != "null") {
					if (mViewHolder.feed_Layout.getChildCount() > 0) {
						mViewHolder.feed_Layout.removeAllViews();
					}
					// The message text is added first and the document WebView after it, so the
					// text sits above the link.
					TextView photoTextLine = new TextView(mContext);
					photoTextLine.setTypeface(roboto_Light);
					photoTextLine.setTextSize(13);
					photoTextLine.setTextColor(Color.parseColor("#424242"));
					photoTextLine.setPadding(35, 0, 35, 30);
					photoTextLine.setText(Html.fromHtml(html));
					mViewHolder.feed_Layout.addView(photoTextLine);
				}
				mViewHolder.feed_Layout.addView(mViewHolder.feed_Message);
			} else if (!photourl.equals("null") && !photourl.equals("")) {
				if (mViewHolder.feed_Layout.getChildCount() > 0) {
					mViewHolder.feed_Layout.removeAllViews();
				}

				// A new ImageView is made on each bind and replaces the holder's previous one.
				mViewHolder.feed_Image = new ImageView(mContext);
				mViewHolder.feed_Image
						.setLayoutParams(new WindowManager.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT));
				mViewHolder.feed_Image.setAdjustViewBounds(true);
				// Only the second and third segments of the path are kept. For example,
				// "/Uploads/pic.jpg" splits into "", "Uploads" and "pic.jpg", and the image URL
				// becomes the image base followed by "Uploads/pic.jpg". The path needs at least
				// two slashes.
				String[] parts = photourl.split("/");
				String part2 = parts[1];
				String part3 = parts[2];

				feedImgLoader.DisplayImage(
						((MoozUpApplication) mContext.getApplicationContext())
								.getIMAGE_URI()
								+ part2
								+ "/"
								+ part3, mViewHolder.feed_Image);

				// As with documents, the caption is added before the photo so it shows above it.
				if (html != "" || html != null || html != "null") {
					if (mViewHolder.feed_Layout.getChildCount() > 0) {
						mViewHolder.feed_Layout.removeAllViews();
					}
					TextView photoTextLine = new TextView(mContext);
					photoTextLine.setTypeface(roboto_Light);
					photoTextLine.setTextSize(13);
					photoTextLine.setTextColor(Color.parseColor("#424242"));
					photoTextLine.setPadding(35, 0, 35, 30);
					photoTextLine.setText(Html.fromHtml(html));
					mViewHolder.feed_Layout.addView(photoTextLine);
				}
				mViewHolder.feed_Layout.addView(mViewHolder.feed_Image);
			} else if (html != "" && html != null) {
				if (mViewHolder.feed_Layout.getChildCount() > 0) {
					mViewHolder.feed_Layout.removeAllViews();
				}
				// Plain posts render their message HTML in the WebView, using the text/html and
				// UTF-8 fields.
				mViewHolder.feed_Message.loadData(html, mimeType, encoding);
				mViewHolder.feed_Layout.addView(mViewHolder.feed_Message);
			} else {
				mViewHolder.feed_Message.setVisibility(View.GONE);
			}

			// A final copy of the holder so the like handler can change this row's views.
			final MyViewHolder holder = mViewHolder;

			mViewHolder.like.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon and count give way to a spinner while the request runs. This
					// handler brings them back only on the offline path; otherwise they return
					// when the row is next bound.
					holder.like.setVisibility(View.INVISIBLE);
					holder.liked_count.setVisibility(View.INVISIBLE);
					holder.lpb.setVisibility(View.VISIBLE);

					((MoozUpApplication) mContext.getApplicationContext())
							.setJsonObject(jsonObj);
					// The request carries the stored credentials, the post's statusid sent as
					// commentid, and the event id, which defaults to "0".
					final JSONObject jsonObject = new JSONObject();

					try {
						jsonObject.put("username",
								MoozUpApplication.get_SP(mContext).getString(
										"username", "").toString());
						jsonObject.put("password",
								MoozUpApplication.get_SP(mContext).getString(
										"password", "").toString());
						jsonObject.put("commentid",
								Integer.toString(jsonObj.getInt("statusid")));
						jsonObject
								.put("conferenceid",
										MoozUpApplication.get_SP(mContext)
												.getString("EVENT_ID", "0"));

						if (InternetStatus.isWifiOrMobileConnected(mContext)) {
							// The like state is toggled locally before the request is sent. Not
							// liked becomes liked with a red icon and a statuslike call; liked
							// becomes not liked with a grey icon and a statusunlike call.
							if (!FeedFragment.likeStatusArray.get(position)) {
								holder.like.setSelected(true);
								FeedFragment.likeStatusArray.set(position, true);
								holder.like.setImageDrawable(mContext
										.getResources().getDrawable(
												R.drawable.like_red));
								new Task(mContext, jsonObject, "statuslike",
										"MoozupServiceV1.svc/").execute();
							} else if (FeedFragment.likeStatusArray
									.get(position)) {
								holder.like.setSelected(false);
								FeedFragment.likeStatusArray
										.set(position, false);
								holder.like.setImageDrawable(mContext
										.getResources().getDrawable(
												R.drawable.like_grey));
								new Task(mContext, jsonObject, "statusunlike",
										"MoozupServiceV1.svc/").execute();
							}
						} else {
							// Internet Connection is Not Present
							new CustomToastMessageClass(mContext,
									"No internet connection");
							// When offline, nothing is sent and the icon and count come back at
							// once.
							holder.lpb.setVisibility(View.INVISIBLE);
							holder.like.setVisibility(View.VISIBLE);
							holder.liked_count.setVisibility(View.VISIBLE);
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			});

			// The comment icon opens the comment screen in mode 3 with the post id and its
			// comments as JSON, and also stores the post in the application object. The context
			// must be an Activity for the transition call.
			mViewHolder.comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						((MoozUpApplication) mContext.getApplicationContext())
								.setJsonObject(jsonObj);
						intent = new Intent();
						intent.setClass(mContext, FeedCommentOrLike.class);
						intent.putExtra("FEED_MODE", 3);
						intent.putExtra("FEED_ID",
								Integer.toString(jsonObj.getInt("statusid")));
						intent.putExtra("LIKED_OR_COMMENT_INFO", jsonObj
								.getJSONArray("lstInnerComments").toString());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.animation, R.anim.animation2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// The like count is the length of lstLikesContacts; it is blanked and the like area is
			// hidden when nobody liked the post.
			mViewHolder.liked_count.setText(Integer.toString(jsonObj
					.getJSONArray("lstLikesContacts").length()));
			if (jsonObj.getJSONArray("lstLikesContacts").length() > 0) {
				String likesString = "";
				// Only the first three likers are named, and each name starts with ", ". For
				// example, two likers A B and C D build ", A B, C D", and substring(2) shows "A B,
				// C D".
				for (int i = 0; i < jsonObj.getJSONArray("lstLikesContacts")
						.length(); i++) {
					if (i < 3) {
						likesString = likesString
								+ ", "
								+ jsonObj
										.getJSONArray("lstLikesContacts")
										.getJSONObject(i)
										.getString("FirstName")
								+ " "
								+ jsonObj
										.getJSONArray("lstLikesContacts")
										.getJSONObject(i)
										.getString("LastName");
					}
				}
				mViewHolder.liked_users.setText(likesString.substring(2));
				mViewHolder.like_layout.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.liked_users.setText("");
				mViewHolder.liked_count.setText("");
				mViewHolder.like_layout.setVisibility(View.GONE);
			}
			mViewHolder.commented_count.setText(Integer.toString(jsonObj
					.getJSONArray("lstInnerComments").length()));

			if (jsonObj.getJSONArray("lstInnerComments").length() > 0) {
				// The first two comments are shown as a bold name, three spaces, then the message,
				// each ending in <br>. The message is inserted as markup before Html.fromHtml
				// renders it.
				String commentsString = "";
				for (int i = 0; i < jsonObj.getJSONArray("lstInnerComments")
						.length(); i++) {
					if (i < 2) {
						commentsString = commentsString
								+ "<b>"
								+ jsonObj.getJSONArray("lstInnerComments")
										.getJSONObject(i)
										.getString("personname")
								+ "</b>   "
								+ jsonObj.getJSONArray("lstInnerComments")
										.getJSONObject(i).getString("message")
								+ "<br>";
					}
				}
				mViewHolder.commented_users.setText(Html
						.fromHtml(commentsString));
				mViewHolder.comment_layout.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.commented_users.setText("");
				mViewHolder.commented_count.setText("");
				mViewHolder.comment_layout.setVisibility(View.GONE);
			}

			// Tapping the liker names opens the list screen in mode 1 with all likers; with none,
			// only a toast is shown.
			mViewHolder.liked_users.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (jsonObj.getJSONArray("lstLikesContacts").length() > 0) {
							intent = new Intent();
							intent.setClass(mContext, FeedCommentOrLike.class);
							intent.putExtra("FEED_MODE", 1);
							intent.putExtra("LIKED_OR_COMMENT_INFO",
									jsonObj.getJSONArray("lstLikesContacts")
											.toString());
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.animation, R.anim.animation2);
						} else {
							new CustomToastMessageClass(mContext,
									"No Likes");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// Tapping the comment preview opens mode 2 with all comments, the author id as an int
			// and the post id as a string.
			mViewHolder.commented_users.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (jsonObj.getJSONArray("lstInnerComments").length() > 0) {
							// the post a comment written there goes to, as the comment icon sets it
							((MoozUpApplication) mContext.getApplicationContext())
									.setJsonObject(jsonObj);
							intent = new Intent();
							intent.setClass(mContext, FeedCommentOrLike.class);
							intent.putExtra("FEED_MODE", 2);
							intent.putExtra("LIKED_OR_COMMENT_INFO",
									jsonObj.getJSONArray("lstInnerComments")
											.toString());
							intent.putExtra("UID", jsonObj.getInt("personid"));
							intent.putExtra("FEED_ID",
									Integer.toString(jsonObj
											.getInt("statusid")));
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.animation, R.anim.animation2);
						} else {
							new CustomToastMessageClass(mContext,
									"No Comments");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// The like state is read back from the server list: true as soon as the signed-in
			// user's PersonId is found, and false after each entry that does not match until then.
			// With no likes, the stored state is left as it was, so a local toggle made earlier
			// remains.
			if (jsonObj.getJSONArray("lstLikesContacts").length() > 0) {
				for (int i = 0; i < jsonObj.getJSONArray("lstLikesContacts")
						.length(); i++) {
					if (jsonObj.getJSONArray("lstLikesContacts")
							.getJSONObject(i).getInt("PersonId") == MoozUpApplication
							.get_SP(mContext).getInt("PKPersonId", 0)) {
						mViewHolder.like.setSelected(true);
						FeedFragment.likeStatusArray.set(position, true);
						break;
					} else {
						mViewHolder.like.setSelected(false);
						FeedFragment.likeStatusArray.set(position, false);
					}
				}
			}

			// The icon follows the stored state, after the loop above has updated it.
			if (FeedFragment.likeStatusArray.get(position)) {
				mViewHolder.like.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.like_red));
			} else {
				mViewHolder.like.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.like_grey));
			}
			// The post id is stored in the application object and a confirmation dialog with mode
			// 1 is shown.
			mViewHolder.feed_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						((MoozUpApplication) mContext.getApplicationContext())
								.setFeedId(Integer.toString(jsonObj
										.getInt("statusid")));
						new CustomAlertDialogClass(
								mContext,
								"Alert",
								"Do you really want to delete the feed", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

		} catch (JSONException e) {
			// A missing or mistyped key ends the binding at that point, and the row is still
			// returned as filled so far.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The question comes from the first element, followed by one inflated row per element. On a
	 * JSON error, the layout built so far is returned.
	 */
	private LinearLayout getPollView(JSONArray pollArray) {
		final JSONArray array = pollArray;
		LinearLayout mLayout = null;
		try {
			mLayout = new LinearLayout(mContext);
			mLayout.setOrientation(LinearLayout.VERTICAL);

			TextView question = new TextView(mContext);
			question.setText(array.getJSONObject(0).getString("Question"));
			question.setTypeface(roboto_Bold);
			question.setTextSize(14);
			question.setTextColor(Color.parseColor("#424242"));
			question.setPadding(35, 0, 35, 0);
			mLayout.addView(question);

			for (int i = 0; i < array.length(); i++) {

				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each option row is inflated without a parent and then added to the vertical
				// layout.
				View view = mInflater.inflate(
						R.layout.poll_feed_relativelayout, null);
				final RadioButton rb = (RadioButton) view
						.findViewById(R.id.poll_radio);
				TextView option = (TextView) view.findViewById(R.id.poll_option);
				option.setTypeface(roboto_Light);
				option.setTextSize(14);
				option.setTextColor(Color.parseColor("#424242"));
				TextView percentage = (TextView) view
						.findViewById(R.id.poll_percentage);
				percentage.setTypeface(roboto_Light);
				percentage.setTextSize(14);
				percentage.setTextColor(Color.parseColor("#424242"));
				ProgressBar pb = (ProgressBar) view.findViewById(R.id.poll_bar);
				final JSONObject object = array.getJSONObject(i);
				// Percentage is used directly as bar progress; a ProgressBar's maximum is 100 by
				// default.
				pb.setProgress(object.getInt("Percentage"));

				// Options already voted hide their radio button and unvoted ones show it; the text
				// is the same in both cases. For example, a Percentage of 40 shows "40%".
				if (object.getBoolean("IsVoted")) {
					rb.setVisibility(View.INVISIBLE);
					option.setText(object.getString("PollOptions"));
					percentage.setText(object.getInt("Percentage") + "%");
				} else {
					rb.setVisibility(View.VISIBLE);
					option.setText(object.getString("PollOptions"));
					percentage.setText(object.getInt("Percentage") + "%");
				}

				mLayout.addView(view);

				// A tap sends this option's PollId and Polloptionid with the stored credentials,
				// the event id and an empty deviceinfo to the Submmitpoll operation. When offline,
				// an alert with mode 0 is shown instead.
				rb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final JSONObject jsonObject = new JSONObject();
						try {
							jsonObject
									.put("username",
											MoozUpApplication.get_SP(mContext)
													.getString("username", "")
													.toString());
							jsonObject
									.put("password",
											MoozUpApplication.get_SP(mContext)
													.getString("password", "")
													.toString());
							jsonObject.put("conferenceid", MoozUpApplication
									.get_SP(mContext).getString("EVENT_ID", "0"));
							jsonObject.put("pollid",
									Integer.toString(object.getInt("PollId")));
							jsonObject.put("deviceinfo", "");
							jsonObject.put("polloptionid", Integer.toString(object.getInt("Polloptionid")));

							if (InternetStatus.isWifiOrMobileConnected(mContext)) {
								new Task(mContext,
										jsonObject, "Submmitpoll",
										"MoozupServiceV1.svc/")
										.execute();
							}
							else {
								new CustomAlertDialogClass(
										mContext,
										"Alert",
										"Check Your Internet Connection", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mLayout;
	}

	private String getFeedPostedTime(final String gmtTime) {
		try {
			// The input has a T between date and time plus milliseconds. Each T is replaced by a
			// space to fit the pattern.
			String dateToStr = gmtTime.replace("T", " ");
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			Date date = format.parse(dateToStr);
			long millis = date.getTime();
			Calendar c = Calendar.getInstance();
			// The current time is formatted and parsed again with the same pattern, so both values
			// go through the same default time zone and precision.
			String currentGmt = format.format(c.getTime());
			Date date_1 = format.parse(currentGmt);
			long current_millis = date_1.getTime();
			long diff = current_millis - millis;

			text = new StringBuffer("");
			// Only the largest whole unit is shown. For example, 5,400,000 ms is more than HOUR,
			// giving "1h". Exactly 3,600,000 ms is not more than HOUR, giving "60m". A difference
			// of 1000 ms or less, or a negative one, gives an empty string.
			if (diff > DAY) {
				text.append(diff / DAY).append("d");
				diff %= DAY;
			} else if (diff > HOUR) {
				text.append(diff / HOUR).append("h");
				diff %= HOUR;
			} else if (diff > MINUTE) {
				text.append(diff / MINUTE).append("m");
				diff %= MINUTE;
			} else if (diff > SECOND) {
				text.append(diff / SECOND).append("s");
				diff %= SECOND;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	/**
	 * Holds the views of one inflated row, which are looked up once and styled with the bundled
	 * fonts.
	 */
	class MyViewHolder {
		TextView name, designation, feedTime, commented_users, liked_users,
				liked_count, commented_count;
		CircularImageView feed_ImageView;
		ImageView feed_Image, like, comment, designation1;
		WebView feed_Message;
		ImageButton feed_cancel;
		LinearLayout feed_Layout, like_layout, comment_layout, mainLayout,
				borderLayout, mainBorderLayout;
		RelativeLayout myLayout, otherLayout, likeLayout, commentLayout;
		ProgressBar lpb;

		public MyViewHolder(View item) {
			name = (TextView) item.findViewById(R.id.feed_Name);
			name.setTypeface(roboto_Bold);
			feed_ImageView = (CircularImageView) item.findViewById(R.id.feed_IV);
			feed_Layout = (LinearLayout) item.findViewById(R.id.feed_WV);
			feed_Layout.setOrientation(LinearLayout.VERTICAL);
			like = (ImageView) item.findViewById(R.id.feed_like);
			comment = (ImageView) item.findViewById(R.id.feed_comment);
			liked_users = (TextView) item.findViewById(R.id.feed_liked_users);
			liked_users.setTypeface(roboto_Light);
			commented_users = (TextView) item
					.findViewById(R.id.feed_commented_users);
			commented_users.setTypeface(roboto_Light);
			liked_count = (TextView) item.findViewById(R.id.feed_liked_count);
			commented_count = (TextView) item
					.findViewById(R.id.feed_commented_count);
			feed_cancel = (ImageButton) item.findViewById(R.id.feed_Cancel);
			// The message WebView is created in code, one per holder, with JavaScript off. getView
			// places it in feed_Layout for document and plain HTML posts.
			feed_Message = new WebView(mContext);
			feed_Message.getSettings().setJavaScriptEnabled(false);
			designation = (TextView) item.findViewById(R.id.feed_Designation);
			designation.setTypeface(roboto_Regular);
			lpb = (ProgressBar) item.findViewById(R.id.like_progress);
			like_layout = (LinearLayout) item
					.findViewById(R.id.like_users_lyaout);
			comment_layout = (LinearLayout) item
					.findViewById(R.id.comment_users_layout);
			feedTime = (TextView) item.findViewById(R.id.feed_FeedTime);
			feedTime.setTypeface(roboto_Regular);
			mainLayout = (LinearLayout) item.findViewById(R.id.feed_main);
			borderLayout = (LinearLayout) item.findViewById(R.id.feed_border);
			likeLayout = (RelativeLayout) item
					.findViewById(R.id.feed_like_layout);
			commentLayout = (RelativeLayout) item
					.findViewById(R.id.feed_comment_layout);
			mainBorderLayout = (LinearLayout) item
					.findViewById(R.id.feed_border_main);
		}
	}

	/**
	 * Downloads a document on a background thread. A progress dialog is shown first, then updated
	 * with percent strings, and when the task ends it is dismissed and the result is reported.
	 */
	private class DownloadFile extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// The dialog runs from 0 to 100 and cannot be cancelled, so it stays until
			// onPostExecute dismisses it.
			pd = new ProgressDialog(mContext);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("Downloading file. Please wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setProgress(0);
			pd.setMax(100);
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			// The arguments are the file URL and then the bare file name.
			String fileUrl = strings[0];
			String fileName = strings[1];
			String extStorageDirectory = Environment
					.getExternalStorageDirectory().toString();

			String foldername = "MoozUp_Files";
			// Files go to MoozUp_Files under the external storage root. The result of mkdir is
			// ignored, so an existing folder is fine.
			File folder = new File(extStorageDirectory, foldername);
			folder.mkdir();
			File pdfFile = new File(folder, fileName);

			try {
				// A failure to create the file is only logged and the download is still tried; the
				// output stream truncates any existing file.
				pdfFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				URL url = new URL(fileUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();

				FileOutputStream fileOutputStream = new FileOutputStream(
						pdfFile);
				int totalSize = urlConnection.getContentLength();
				// One mebibyte buffer; each read may return fewer bytes.
				byte[] buffer = new byte[1024 * 1024];
				int bufferLength = 0;
				long total = 0;

				while ((bufferLength = inputStream.read(buffer)) > 0) {
					total += bufferLength;
					// For example, with a content length of 2,000,000 and 1,048,576 bytes read,
					// (1,048,576 × 100) / 2,000,000 gives 52.
					publishProgress("" + (int) ((total * 100) / totalSize));
					fileOutputStream.write(buffer, 0, bufferLength);
				}
				fileOutputStream.close();
				// Returning the name signals success; any caught exception falls through to return
				// null.
				return fileName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On success, an alert with mode 1 asks whether to open the file, which is found
			// through the static filename.
			if (result != null) {
				new CustomAlertDialogClass(
						mContext,
						"Alert",
						"File downloaded successfully.\n Do you want's to open the file", 1);
			} else {
				filename = null; // nothing to open: the next "delete the feed" deletes
				new CustomToastMessageClass(mContext, "File could not be downloaded");
			}

			// The dialog is dismissed whether or not the download succeeded.
			if (pd != null) {
				pd.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress arrives as decimal strings and is parsed back to an int for the dialog.
			pd.setProgress(Integer.parseInt(progress[0]));
		}
	}
}
