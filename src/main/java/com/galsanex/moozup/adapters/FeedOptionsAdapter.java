/*
 * Lists the answer options kept in the static FeedCommentOrLike.opt_list, each row with a remove
 * button. Removing an option edits that shared list directly and refreshes
 * FeedCommentOrLike.opt_adapter. When the last option goes, the adapter also makes
 * FeedCommentOrLike.postButton unclickable and changes its background.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.FeedCommentOrLike;
import com.bralevo.startupweekend.R;

public class FeedOptionsAdapter extends BaseAdapter {

	private Context mContext = null;

	public FeedOptionsAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return FeedCommentOrLike.opt_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		
		if (itemView == null) {
			
			LayoutInflater mInflater =
					(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied.
			itemView = mInflater.inflate(
					R.layout.feed_qa_options, null);
			
		}
		TextView tv = (TextView) itemView.findViewById(R.id.feed_option_text);
		ImageView btn = (ImageView) itemView.findViewById(R.id.feed_option_remove);
		tv.setText(FeedCommentOrLike.opt_list.get(position));
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Removes by the index bound when the row was drawn; opt_adapter is refreshed
				// afterward so the rows and their indexes match the shorter list.
				FeedCommentOrLike.opt_list.remove(position);
				
				if(FeedCommentOrLike.opt_list.size() == 0)
				{
					FeedCommentOrLike.postButton.setClickable(false);
					FeedCommentOrLike.postButton.setBackground(mContext.getResources().getDrawable(R.drawable.curve_login_email_button));
				}
				
				
				FeedCommentOrLike.opt_adapter.notifyDataSetChanged();
			}
		});
		return itemView;
	}

}
