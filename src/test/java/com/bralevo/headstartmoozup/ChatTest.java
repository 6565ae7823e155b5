package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class ChatTest extends BackendTestCase {

	private static ListView messages(ChatingActivity chat, final int count) throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** "me: text" or "other: text" for a bubble (its first line; the second is the time). */
	static String bubble(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		boolean mine = row.findViewById(R.id.chat_layout_me).getVisibility() == View.VISIBLE;
		TextView text = (TextView) row.findViewById(mine ? R.id.chat_text_me : R.id.chat_text_other);
		return (mine ? "me: " : "other: ") + text.getText().toString().split("\n")[0];
	}

	private static void type(ChatingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_messagetext)).setText(text);
	}

	@Test
	public void aMessageSentInAConversationShowsOnBothSides() throws Exception {
		ChatingActivity chat = openConversation("ben@example.com", "ben456", "Asha Rao");
		assertEquals("other: See you at the keynote.", bubble(messages(chat, 3), 2));
		type(chat, "Saving you a seat.");
		chat.findViewById(R.id.chat_sendbutton).performClick();
		assertEquals("me: Saving you a seat.", bubble(messages(chat, 4), 3));
		chat.finish();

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
		assertFalse(send.isEnabled());
		// deleting one letter of a typed word leaves text to send
		EditText box = (EditText) chat.findViewById(R.id.chat_messagetext);
		box.setText("Hi!");
		box.getText().delete(2, 3);
		assertTrue(send.isEnabled());
		box.setText("");
		assertFalse(send.isEnabled());

		// the replacement keeps no message of spaces only, so the conversation is not reloaded
		type(chat, "   ");
		send.performClick();
		type(chat, "Hi");
		send.performClick();
		assertEquals("me: Hi", bubble(messages(chat, 4), 3));
	}
}
