/*
 * Robolectric tests of the chat screen against the seeded backend. Two users exchange a message,
 * and each sees it on the correct side. The send button follows whether the box holds text. The
 * contact grid offers search and redraws a reused cell from its own contact's online state. A chat
 * opened with a bare intent clears the stored name and image. The helpers wait for the chat list
 * to reach an exact size and read a bubble's side and first line through the list adapter.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import com.galsanex.moozup.fragments.EventHomeFragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

public class ChatTest extends BackendTestCase {

	/**
	 * Waits for exactly count messages, not at least, so callers read bubbles only once the
	 * conversation has loaded to that size.
	 */
	private static ListView messages(ChatingActivity chat, final int count) throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** "me: text" or "other: text" for a bubble (its first line; the second is the time). */
	static String bubble(ListView list, int position) {
		// A fresh row (no convertView) is asked of the adapter, so the bubble reflects this
		// position alone.
		View row = list.getAdapter().getView(position, null, list);
		// Each row holds both bubble layouts; a visible "me" layout marks the viewer's own
		// message, otherwise the other side's text view is read.
		boolean mine = row.findViewById(R.id.chat_layout_me).getVisibility() == View.VISIBLE;
		TextView text = (TextView) row.findViewById(mine ? R.id.chat_text_me : R.id.chat_text_other);
		// The bubble text carries the time on a second line, so only the part before the first
		// newline counts: "Hi", a newline and the time give "me: Hi".
		return (mine ? "me: " : "other: ") + text.getText().toString().split("\n")[0];
	}

	private static void type(ChatingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_messagetext)).setText(text);
	}

	@Test
	public void aMessageSentInAConversationShowsOnBothSides() throws Exception {
		// The conversation opens with three messages, the third one received.
		ChatingActivity chat = openConversation("ben@example.com", "ben456", "Asha Rao");
		assertEquals("other: See you at the keynote.", bubble(messages(chat, 3), 2));
		type(chat, "Saving you a seat.");
		chat.findViewById(R.id.chat_sendbutton).performClick();
		// Sending appends a fourth bubble, on the sender's side.
		assertEquals("me: Saving you a seat.", bubble(messages(chat, 4), 3));
		chat.finish();

		// Opened from the other account, the same four messages appear with the sides swapped: the
		// first is now the viewer's own and the new one is received.
		ChatingActivity other = openConversation("asha@example.com", "asha123", "Ben Okafor");
		ListView list = messages(other, 4);
		assertEquals("me: Welcome to the summit, Ben!", bubble(list, 0));
		assertEquals("other: Saving you a seat.", bubble(list, 3));
	}

	@Test
	public void onlyATypedMessageIsSentAndABlankOneIsRefused() throws Exception {
		ChatingActivity chat = openConversation("ben@example.com", "ben456", "Asha Rao");
		View send = chat.findViewById(R.id.chat_sendbutton);
		messages(chat, 3);
		// With an empty box the send button starts disabled.
		assertFalse(send.isEnabled());
		// deleting one letter of a typed word leaves text to send
		EditText box = (EditText) chat.findViewById(R.id.chat_messagetext);
		box.setText("Hi!");
		box.getText().delete(2, 3);
		assertTrue(send.isEnabled());
		box.setText("");
		// Clearing the box to empty disables the button again.
		assertFalse(send.isEnabled());

		// the replacement keeps no message of spaces only, so the conversation is not reloaded
		type(chat, "   ");
		send.performClick();
		type(chat, "Hi");
		send.performClick();
		// Four messages in all, the newest being "Hi", shows that the blank send added nothing.
		assertEquals("me: Hi", bubble(messages(chat, 4), 3));
	}

	/** Loaded contacts bring the search item; a reused cell shows its own contact's state. */
	@Test
	public void theLoadedContactGridOffersSearchAndShowsWhoIsOnline() throws Exception {
		final ChooseAnEvent home = signIn("ben@example.com", "ben456");
		// Sign-in may land on the event chooser; only then is the event picked from the attending
		// list.
		if (home.findViewById(R.id.events_attending) != null)
			pickEvent(home, R.id.events_attending, R.id.my_event_list, "Spring Tech Summit");
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EventHomeFragment);
		// Drawer row 10 is the contacts screen, which fills the friends grid.
		clickDrawer(home, 10);
		waitFor(() -> home.findViewById(R.id.friends_grid) != null
				&& ((GridView) home.findViewById(R.id.friends_grid)).getAdapter() != null);
		assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.conversations_search).isVisible());
		GridView friends = (GridView) home.findViewById(R.id.friends_grid);
		// Id 101 is marked online only while cell 0 is first built; after the set is cleared,
		// rebinding that same view must leave its state marker GONE.
		app.getChatFriendsId().add(101);
		View cell = friends.getAdapter().getView(0, null, friends);
		app.getChatFriendsId().clear();
		assertEquals(View.GONE, friends.getAdapter().getView(0, cell, friends).findViewById(R.id.chat_friend_state).getVisibility());
	}

	/** A chat opened from a notification with someone who has no picture still clears the stored name and image. */
	@Test
	public void aChatWithSomeoneWithoutAPictureClearsTheStoredNameAndImage() throws Exception {
		app.setOtherid(104);
		app.setChat_name("Dev Patel");
		app.setChat_image("");
		// The other party's id, name and an empty image are stored before the activity is opened
		// with no extras; both stored values must be null afterwards.
		open(ChatingActivity.class, new Intent(app, ChatingActivity.class));
		assertNull(app.getChat_image());
		assertNull(app.getChat_name());
	}
}
