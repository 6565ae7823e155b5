// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview.SwipeListView), which is not
// served: a plain list view with only the members the app calls (its first Meetings fragment); rows do not
// swipe, so the swipe settings, the listener and openAnimate/closeAnimate do nothing.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
	}

	public void setSwipeMode(int swipeMode) {
	}

	public void setSwipeActionRight(int swipeActionRight) {
	}

	public void setOffsetLeft(float offsetLeft) {
	}

	public void setOffsetRight(float offsetRight) {
	}

	public void setAnimationTime(long animationTime) {
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
	}

	public void openAnimate(int position) {
	}

	public void closeAnimate(int position) {
	}
}
