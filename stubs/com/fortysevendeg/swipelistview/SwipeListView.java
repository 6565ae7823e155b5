// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview.SwipeListView): a
// ListView whose rows can be opened and closed by a horizontal swipe, a long press (if enabled) or
// openAnimate/closeAnimate, reporting to a BaseSwipeListViewListener. Only the members this app
// calls. It keeps each row's open state and calls the listener; it does not move the rows, so the
// offsets and the animation time are kept but not used.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;

	private BaseSwipeListViewListener swipeListViewListener;
	private final SparseBooleanArray opened = new SparseBooleanArray();
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private ListAdapter adapter;

	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			opened.clear();
			if (swipeListViewListener != null)
				swipeListViewListener.onListChanged();
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		if (swipeOpenOnLongPress) {
			setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					openAnimate(position);
					return true;
				}
			});
		} else {
			setOnItemLongClickListener(null);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		super.setAdapter(adapter);
		observer.onChanged();
	}

	/** Opens the row to the right, or to the left if only left swipes are allowed. */
	public void openAnimate(int position) {
		open(position, swipeMode != SWIPE_MODE_LEFT);
	}

	public void closeAnimate(int position) {
		close(position, swipeMode != SWIPE_MODE_LEFT);
	}

	private void open(int position, boolean toRight) {
		if (opened.get(position))
			return;
		if (swipeListViewListener != null)
			swipeListViewListener.onStartOpen(position, toRight ? swipeActionRight : swipeActionLeft, toRight);
		opened.put(position, true);
		if (swipeListViewListener != null)
			swipeListViewListener.onOpened(position, toRight);
	}

	private void close(int position, boolean fromRight) {
		if (!opened.get(position))
			return;
		if (swipeListViewListener != null)
			swipeListViewListener.onStartClose(position, fromRight);
		opened.delete(position);
		if (swipeListViewListener != null)
			swipeListViewListener.onClosed(position, fromRight);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (swipeListViewListener != null) {
			if (opened.get(position))
				swipeListViewListener.onClickBackView(position);
			else
				swipeListViewListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && swipeMode != SWIPE_MODE_NONE && downPosition != INVALID_POSITION
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// the touch is the row's now: no click, no scroll
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				if (swipeListViewListener != null)
					swipeListViewListener.onMove(downPosition, dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				swiped(downPosition, ev.getX() > downX);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void swiped(int position, boolean toRight) {
		if (opened.get(position)) {
			close(position, toRight);
			return;
		}
		boolean allowed = swipeMode == SWIPE_MODE_BOTH
				|| (toRight ? swipeMode == SWIPE_MODE_RIGHT : swipeMode == SWIPE_MODE_LEFT);
		if (!allowed)
			return;
		if ((toRight ? swipeActionRight : swipeActionLeft) == SWIPE_ACTION_DISMISS) {
			if (swipeListViewListener != null)
				swipeListViewListener.onDismiss(new int[] { position });
		} else {
			open(position, toRight);
		}
	}
}
