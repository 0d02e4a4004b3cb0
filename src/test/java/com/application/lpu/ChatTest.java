/*
 * Drives the chat screens end to end against the app's database. Each test seeds chat nodes the
 * way a sending user writes them, works the UI through the bottom navigation, row taps and the
 * send button, then reads the database back to check unread and notification counters. Setup makes
 * ME the signed-in account, so screens show ME's side. One test signs in BOB and builds a fresh
 * MainActivity to see the receiving side. Rows appear asynchronously, so they are always fetched
 * through rowView.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The chat list and a conversation, between two users of the test's making. */
public class ChatTest extends AppTest {

    private static final String ME = "me@example.com", BOB = "bob@example.com", CARL = "carl@example.com";
    /**
     * In seconds, the scale ChatAdapter multiplies by 1000; tests place messages at offsets from
     * this value.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void threeUsers() throws Exception {
        tutorialsSeen();
        account(BOB, "secret1");
        account(ME, "secret1");
        user(ME, "Mia", "Rossi", 45.46, 9.19);
        user(BOB, "Bob", "Builder", 45.5, 9.2);
        user(CARL, "Carl", "Cook", 45.5, 9.2);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle();
    }

    /**
     * Joins a root resource string and keys with slashes: root with a and b becomes root/a/b.
     */
    private static String path(int root, String... keys) {
        return string(root) + "/" + String.join("/", keys);
    }

    /** What the other side's sending writes under the receiver's chat key. */
    private static void received(String from, String to, String message, long timestamp, int unread) {
        // Writes both halves of a sent message. The summary goes under the receiver's chat-key
        // node, with the timestamp stored as a string and the sender's key as id. The message text
        // goes under the sender's chat node, keyed by its timestamp.
        Map<String, Object> chat = new HashMap<>();
        chat.put(string(R.string.FirebaseDB_chat_key_lastmsg), message);
        chat.put(string(R.string.FirebaseDB_chat_key_timestamp), String.valueOf(timestamp));
        chat.put(string(R.string.FirebaseDB_chat_key_id), key(from));
        chat.put(string(R.string.FirebaseDB_chat_key_yourunread), 0);
        chat.put(string(R.string.FirebaseDB_chat_key_myunread), unread);
        write(path(R.string.FirebaseDB_chat_key, key(to), key(from)), chat);
        write(path(R.string.FirebaseDB_chat, key(from), key(to), String.valueOf(timestamp)), message);
    }

    private static Integer counter(String email, int name) {
        return read(path(R.string.FirebaseDB_notif, key(email), string(name))).getValue(int.class);
    }

    private RecyclerView chatList() {
        // Selecting the chat item replaces the main container's fragment; shown idles first so the
        // new fragment's view exists.
        main.bottomNav.setSelectedItemId(R.id.nav_chat);
        return shown(main).getView().findViewById(R.id.list_chat_list);
    }

    @Test
    public void chatsAreListedNewestFirstAndOpeningOneClearsItsUnreadCounters() throws Exception {
        // Carl's chat is 60 seconds old and Bob's an hour old, so Carl's row comes first. The
        // notification counter starts at 2 to match Bob's unread count.
        received(BOB, ME, "Hi there", NOW - 3600, 2);
        received(CARL, ME, "See you", NOW - 60, 0);
        write(path(R.string.FirebaseDB_notif, key(ME), string(R.string.FirebaseDB_notif_chat)), 2);
        RecyclerView list = chatList();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        View carl = rowView(list, 0), bob = rowView(list, 1);
        assertEquals("Carl Cook", text(carl, R.id.txt_namesurname_chat_row));
        // Carl's unread count is 0, so his badge is hidden rather than showing 0.
        assertEquals(View.GONE, carl.findViewById(R.id.txt_unread_chat_row).getVisibility());
        assertEquals("Bob Builder", text(bob, R.id.txt_namesurname_chat_row));
        assertEquals("Hi there", text(bob, R.id.txt_lastmsg_chat_row));
        assertEquals("2", text(bob, R.id.txt_unread_chat_row));

        bob.performClick();
        idle();
        assertEquals(key(BOB), shown(main).getArguments().getString("KEY_CHAT"));
        // Opening the chat must clear three values alike: ME's own unread count, its mirror under
        // Bob's key, and ME's chat notification counter.
        assertEquals(Integer.valueOf(0), read(path(R.string.FirebaseDB_chat_key, key(ME), key(BOB), string(R.string.FirebaseDB_chat_key_myunread))).getValue(int.class));
        assertEquals(Integer.valueOf(0), read(path(R.string.FirebaseDB_chat_key, key(BOB), key(ME), string(R.string.FirebaseDB_chat_key_yourunread))).getValue(int.class));
        assertEquals(Integer.valueOf(0), counter(ME, R.string.FirebaseDB_notif_chat));
    }

    @Test
    public void newAndChangedChatsShowUpWhileTheListIsOpen() throws Exception {
        received(BOB, ME, "Hi there", NOW - 3600, 1);
        RecyclerView list = chatList();
        // One chat already exists, so the empty-list text is hidden from the start.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.txt_chat_list).getVisibility());
        received(CARL, ME, "New here", NOW - 60, 1);
        idle();
        assertEquals("Carl Cook", text(rowView(list, 0), R.id.txt_namesurname_chat_row));
        received(BOB, ME, "Still there?", NOW, 2);
        idle();
        // Bob's newer message moves his existing row back to the top. The item count staying at 2
        // shows the change replaced his row instead of adding one.
        assertEquals("Bob Builder", text(rowView(list, 0), R.id.txt_namesurname_chat_row));
        assertEquals("Still there?", text(rowView(list, 0), R.id.txt_lastmsg_chat_row));
        assertEquals(2, list.getAdapter().getItemCount());

        // two chats changing at once keep their own names
        received(BOB, ME, "Bye", NOW + 20, 3);
        received(CARL, ME, "Later", NOW + 10, 2);
        idle();
        // Bob's NOW+20 is newer than Carl's NOW+10, so Bob stays in row 0, and each row's name
        // must go with its own message.
        assertEquals("Bob Builder: Bye", text(rowView(list, 0), R.id.txt_namesurname_chat_row) + ": " + text(rowView(list, 0), R.id.txt_lastmsg_chat_row));
        assertEquals("Carl Cook: Later", text(rowView(list, 1), R.id.txt_namesurname_chat_row) + ": " + text(rowView(list, 1), R.id.txt_lastmsg_chat_row));
    }

    @Test
    public void noChatShowsTheEmptyTextUntilAChatComesAlsoAfterTheAppCameBack() throws Exception {
        RecyclerView list = chatList();
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.txt_chat_list).getVisibility());
        received(CARL, ME, "New here", NOW - 60, 3);
        idle();
        assertEquals("Carl Cook", text(rowView(list, 0), R.id.txt_namesurname_chat_row));
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.txt_chat_list).getVisibility());

        // Takes the activity through a stop and back, then checks that chats arriving afterwards
        // still reach the same list.
        screen.pause().stop().restart().start().resume();
        idle();
        received(BOB, ME, "Hi there", NOW, 1);
        idle();
        // Bob's chat at NOW is newer than Carl's at NOW-60, so it lands on top.
        assertEquals("Bob Builder", text(rowView(list, 0), R.id.txt_namesurname_chat_row));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheListWhileAChatOpensStaysOnTheNewScreen() throws Exception {
        received(BOB, ME, "Hi there", NOW - 3600, 2);
        // Switching to home right after the tap, with no idle in between, must leave home shown
        // and the chat unopened, so Bob's unread count stays 2.
        rowView(chatList(), 0).performClick();
        main.bottomNav.setSelectedItemId(R.id.nav_home);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(Integer.valueOf(2), read(path(R.string.FirebaseDB_chat_key, key(ME), key(BOB), string(R.string.FirebaseDB_chat_key_myunread))).getValue(int.class));
    }

    private ChatOpenFragment conversation(String with) {
        // Opens a conversation directly, with the other user's database key under KEY_CHAT. It
        // goes on the back stack so onBackPressed returns to the previous screen.
        Bundle args = new Bundle();
        args.putString("KEY_CHAT", key(with));
        ChatOpenFragment chat = new ChatOpenFragment();
        chat.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, chat).addToBackStack(null).commit();
        idle();
        return chat;
    }

    private static String message(RecyclerView list, int position) throws InterruptedException {
        View row = rowView(list, position);
        // Only sent-message rows contain txt_message_sent, so a null lookup marks a received
        // message.
        TextView sent = row.findViewById(R.id.txt_message_sent);
        return (sent != null ? "me: " + sent.getText() : "other: " + ((TextView) row.findViewById(R.id.txt_message_received)).getText());
    }

    @Test
    public void bothSidesMessagesShowInTimeOrderAndSendingReachesTheOtherUser() throws Exception {
        // Messages from the two directions live under separate paths. The conversation must merge
        // them by timestamp, -300, -200 and -100, into me, other, me.
        write(path(R.string.FirebaseDB_chat, key(ME), key(BOB), String.valueOf(NOW - 300)), "Are you free?");
        write(path(R.string.FirebaseDB_chat, key(BOB), key(ME), String.valueOf(NOW - 200)), "Yes, tomorrow");
        write(path(R.string.FirebaseDB_chat, key(ME), key(BOB), String.valueOf(NOW - 100)), "Great");
        ChatOpenFragment chat = conversation(BOB);
        RecyclerView messages = chat.getView().findViewById(R.id.list_chats_messages);
        assertEquals("Bob Builder", ((TextView) chat.getView().findViewById(R.id.txt_namesurname_chat)).getText().toString());
        assertEquals("me: Are you free?", message(messages, 0));
        assertEquals("other: Yes, tomorrow", message(messages, 1));
        assertEquals("me: Great", message(messages, 2));

        EditText box = chat.getView().findViewById(R.id.txt_msg_tosend);
        // A blank message must not be sent: no new row appears and Bob's counter stays 0.
        box.setText("   ");
        chat.getView().findViewById(R.id.btn_sendmessage_chat).performClick();
        idle();
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(0), counter(BOB, R.string.FirebaseDB_notif_chat));

        box.setText("See you at 9");
        chat.getView().findViewById(R.id.btn_sendmessage_chat).performClick();
        idle();
        assertEquals("me: See you at 9", message(messages, 3));
        // One sent message raises three values to 1: Bob's notification counter, Bob's own unread
        // count and its mirror under ME's key.
        assertEquals(Integer.valueOf(1), counter(BOB, R.string.FirebaseDB_notif_chat));
        assertEquals(Integer.valueOf(1), read(path(R.string.FirebaseDB_chat_key, key(BOB), key(ME), string(R.string.FirebaseDB_chat_key_myunread))).getValue(int.class));
        assertEquals(Integer.valueOf(1), read(path(R.string.FirebaseDB_chat_key, key(ME), key(BOB), string(R.string.FirebaseDB_chat_key_yourunread))).getValue(int.class));

        // Bob signs in and finds it
        main.onBackPressed();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(BOB, "secret1");
        idle();
        // The fresh MainActivity built after the sign-in must show Bob's chat badge of 1, then the
        // last message and an unread count of 1 in his list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(1, main.badge_chat.getNumber());
        RecyclerView list = chatList();
        assertEquals("See you at 9", text(rowView(list, 0), R.id.txt_lastmsg_chat_row));
        assertEquals("1", text(rowView(list, 0), R.id.txt_unread_chat_row));
        rowView(list, 0).performClick();
        idle();
        messages = shown(main).getView().findViewById(R.id.list_chats_messages);
        assertEquals("other: See you at 9", message(messages, 3));
        assertEquals(Integer.valueOf(0), counter(BOB, R.string.FirebaseDB_notif_chat));
    }

    @Test
    public void twoMessagesSentWithinOneSecondAreBothKept() {
        ChatOpenFragment chat = conversation(BOB);
        EditText box = chat.getView().findViewById(R.id.txt_msg_tosend);
        // The two taps run with no idle between them, so they can fall within the same second;
        // both must still be stored as separate children.
        for (String message : new String[]{"One", "Two"}) {
            box.setText(message);
            chat.getView().findViewById(R.id.btn_sendmessage_chat).performClick();
        }
        idle();
        assertEquals(2, read(path(R.string.FirebaseDB_chat, key(ME), key(BOB))).getChildrenCount());
    }

    @Test
    public void aMessageArrivingInAnOpenConversationShowsAndIsMarkedRead() throws Exception {
        ChatOpenFragment chat = conversation(BOB);
        RecyclerView messages = chat.getView().findViewById(R.id.list_chats_messages);
        // The first message arrives with 0 unread. The second sets 1 unread and a notification
        // counter of 1, which the open conversation must reset to 0.
        received(BOB, ME, "Hello?", NOW - 10, 0);
        idle();
        received(BOB, ME, "Anyone?", NOW, 1);
        write(path(R.string.FirebaseDB_notif, key(ME), string(R.string.FirebaseDB_notif_chat)), 1);
        idle();
        assertEquals("other: Anyone?", message(messages, messages.getAdapter().getItemCount() - 1));
        assertEquals(Integer.valueOf(0), read(path(R.string.FirebaseDB_chat_key, key(ME), key(BOB), string(R.string.FirebaseDB_chat_key_myunread))).getValue(int.class));
        assertEquals(Integer.valueOf(0), counter(ME, R.string.FirebaseDB_notif_chat));

        // Tapping the name opens Bob's profile with his key under KEY, leaves the conversation and
        // shows the bottom navigation again.
        chat.getView().findViewById(R.id.txt_namesurname_chat).performClick();
        assertEquals(key(BOB), shown(main).getArguments().getString("KEY"));
        assertTrue(main.bottomNav.isShown());
        assertFalse(shown(main) instanceof ChatOpenFragment);
    }

    private static View rowView(RecyclerView list, int position) throws InterruptedException {
        // Rows are laid out and bound after asynchronous work, so this waits through waitFor until
        // a holder exists at that position, failing with an AssertionError otherwise.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
