/*
 * Shows a tweet list in one of two modes chosen at construction. Flag 1 reads the TwitterTweet
 * list, and flag 2 reads the HashTagTwitterTweet list from the second constructor. Each row shows
 * the author's name, the text, a profile image and a date reformatted by parseDateToddMMyyyy. Row
 * views are recycled, with their child views cached in a ViewHolder stored as the view's tag.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.twitter.HashTagTwitterTweet;
import com.galsanex.twitter.TwitterTweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TwitterFeedAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<TwitterTweet> mArray;
	private ImageLoader imgLoader;
	/**
	 * Selects the data list. It must match the constructor used, since each constructor fills only
	 * one list and leaves the other null.
	 */
	private long mFlag;
	/**
	 * Keeps its last value when mFlag is neither 1 nor 2, which is 0 for a new adapter.
	 */
	private int itemCount;
	private ArrayList<HashTagTwitterTweet> hArray;

	public TwitterFeedAdapter(Context context, ArrayList<TwitterTweet> array,
			int flag) {
		mContext = context;
		mArray = array;
		imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFlag = flag;
	}

	public TwitterFeedAdapter(Context context,
			ArrayList<HashTagTwitterTweet> array, long flag) {
		mContext = context;
		hArray = array;
		imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFlag = flag;
	}

	@Override
	public int getCount() {
		if (mFlag == 1l)
			itemCount = mArray.size();
		else if (mFlag == 2l)
			itemCount = hArray.size();
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; rows are reached only through the position in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row caches its child views in a ViewHolder tag. A recycled row reads that tag back
		// instead of looking up the views again.
		if (view == null) {
			view = inflater.inflate(R.layout.tw_feed_item_layout, parent,
					false);
			mViewHolder = new ViewHolder(view);
			view.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) view.getTag();

		// Any exception, such as a null user or a null image URL reaching trim, is only printed.
		// Fields set before the failure keep their new values, and the rest keep whatever the row
		// showed before.
		try {
			if (mFlag == 1l) {
				TwitterTweet tweetObject = mArray.get(pos);
				String msg = tweetObject.getText();
				String name = tweetObject.getTwitterUser().getName();
				mViewHolder.postedDate.setText(parseDateToddMMyyyy(tweetObject
						.getCreatedAt().trim()));
				String imageUrl = tweetObject.getTwitterUser()
						.getProfileImageUrl();
				// The profile image goes through the shared loader, which falls back to the
				// dfl_user placeholder.
				imgLoader.DisplayImage(imageUrl.trim(), mViewHolder.userImage);
				mViewHolder.userName.setText(name);
				mViewHolder.message.setText(msg);
			} else if (mFlag == 2l) {
				HashTagTwitterTweet tweetObject = hArray.get(pos);
				String msg = tweetObject.getText();
				String name = tweetObject.getTwitterUser().getName();
				mViewHolder.postedDate.setText(parseDateToddMMyyyy(tweetObject
						.getCreatedAt().trim()));
				mViewHolder.userName.setText(name);
				mViewHolder.message.setText(msg);
				// Hashtag tweets read their image from getImgUrl. Unlike the flag 1 branch, the
				// date, name and text are set before the image.
				String imageUrl = tweetObject.getTwitterUser().getImgUrl();
				imgLoader.DisplayImage(imageUrl.trim(), mViewHolder.userImage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mViewHolder.like_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		mViewHolder.comment_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		return view;
	}

	class ViewHolder {

		CircularImageView userImage;
		ImageView postedImage;
		TextView userName;
		TextView message;
		TextView postedDate;
		Button like_button;
		Button comment_button;

		public ViewHolder(View item) {
			userImage = (CircularImageView) item
					.findViewById(R.id.tw_feed_UserImage);
			postedImage = (ImageView) item
					.findViewById(R.id.tw_feed_PostedImage);
			userName = ((TextView) item.findViewById(R.id.tw_feed_UserName));
			message = ((TextView) item.findViewById(R.id.tw_feed_Message));
			postedDate = ((TextView) item.findViewById(R.id.tw_feed_postedDate));
			like_button = (Button) item.findViewById(R.id.tw_feed_like);
			comment_button = (Button) item.findViewById(R.id.tw_feed_comment);
		}

	}

	/**
	 * Parses the raw creation time and reformats it. For the sample input in the comment below,
	 * the result is "Dec 07, 2014", with the month name written in the device's default locale. A
	 * ParseException is printed and null is returned.
	 */
	public static String parseDateToddMMyyyy(String time) {
		// Sun Dec 07 01:42:43 +0530 2014
		String inputPattern = "EEE MMM dd HH:mm:ss ZZZZ yyyy";
		String outputPattern = "MMM dd, yyyy";
		// Input day and month names are always English
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
		// No locale is given, so the output month name follows the device's default locale, unlike
		// the fixed US input.
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		Date date = null;
		String str = null;

		try {
			date = inputFormat.parse(time);
			str = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
}
