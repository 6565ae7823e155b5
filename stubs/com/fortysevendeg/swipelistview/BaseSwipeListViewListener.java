// Stand-in for the SwipeListView library's listener (com.fortysevendeg.swipelistview.BaseSwipeListViewListener):
// only the type the app's Meetings fragment subclasses; the plain SwipeListView stand-in calls no callbacks.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
}
