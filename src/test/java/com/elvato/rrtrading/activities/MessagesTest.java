/*
 * Covers public messages and the one-to-one chat against the content server's data. Tests that
 * post or chat create fresh users through UserSteps and check both the screen and the request
 * bodies the server recorded, read through UserSteps.lastRequest. One test adds a twitter_messages
 * item through the server's admin path and deletes it again in finally, so the other tests see
 * only the seeded list.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Public messages and the one-to-one chat, each with users of their own. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHost.home();
    }

    @Test
    public void aNewPublicMessageIsPostedWithItsTagAfterTheLoginAndListed() throws Exception {
        // A new user per test, so the author id in the posted body belongs to this test alone.
        JSONObject user = UserSteps.newUser("Mia");
        Activity messages = AppHost.openModule(main, 61);
        // nanoTime makes the text unique, so finding it in the list shows this post rather than
        // one from an earlier run.
        String text = "Who sells parts? " + System.nanoTime();
        UserSteps.postAfterLogin(messages, user, R.id.messageText, text, R.id.create_message_tags, R.id.createMessageBtn);

        JSONObject sent = UserSteps.lastRequest("POST", "/messages").getJSONObject("body");
        assertEquals(text, sent.getString("text"));
        assertEquals(user.getInt("id"), sent.getInt("author-id"));
        // Tags are sent as a JSON array of ids; this post carries only tag 2.
        assertEquals("[2]", sent.getJSONArray("tags").toString());

        // The module opened again lists it among all messages.
        Activity again = AppHost.openModule(main, 61);
        // The module is opened anew and given 500 ms, and the first page of its pages container
        // holds the list of all messages.
        AppHost.settle(500);
        ListView all = (ListView) ((ViewGroup) again.findViewById(R.id.pages)).getChildAt(0).findViewById(android.R.id.list);
        assertTrue(UserSteps.rowTexts(all, R.id.networking_row_text).contains(text));
    }

    @Test
    public void aTweetWithoutAPictureOpensWithItsText() throws Exception {
        Activity messages = AppHost.openModule(main, 61);
        AppHost.settle(500);
        ListView all = (ListView) ((ViewGroup) messages.findViewById(R.id.pages)).getChildAt(0).findViewById(android.R.id.list);
        // The seeded tweet's row is found by its text, and the click passes that row's adapter
        // view, position and item id as a real tap would.
        int row = UserSteps.rowTexts(all, R.id.networking_row_text).indexOf("Ready for #RRT843");
        all.performItemClick(all.getAdapter().getView(row, null, all), row, all.getItemIdAtPosition(row));
        Activity details = AppHost.start(AppHost.nextActivity(5000));

        // The details screen must show the tweet's text and its foreign author.
        assertEquals("Ready for #RRT843", AppHost.text(details, R.id.networking_message_text));
        assertEquals("rrtrading", AppHost.text(details, R.id.networking_message_author));
    }

    @Test
    public void aStarredTweetIsTheFavouriteNotThePublicMessageOfTheSameId() throws Exception {
        // Adds a type 2 tweet with id 3001, the same id as the public message checked below.
        StandInServers.content("POST", "/_admin/update", new JSONObject().put("section", "twitter_messages").put("item", new JSONObject()
                .put("id", 3001).put("type", 2).put("text", "Stand B2 opens at nine").put("created-at", 1700000900000L)
                .put("foreign-author", "rrtrading")).toString());
        // finally deletes the added item even when an assertion fails.
        try {
            Activity messages = AppHost.openModule(main, 61);
            AppHost.settle(500);
            ListView all = (ListView) ((ViewGroup) messages.findViewById(R.id.pages)).getChildAt(0).findViewById(android.R.id.list);
            // row() builds a fresh view from the adapter each time, so the lookup after the tap
            // reflects the favourite state as the data now holds it.
            row(all, "Stand B2 opens at nine").findViewById(R.id.networking_row_favorite_add).performClick();
            AppHost.settle(300);

            // The remove button is visible only on a favourite: visible for the starred tweet,
            // gone for public message 3001.
            assertEquals("the tweet is a favourite", View.VISIBLE, row(all, "Stand B2 opens at nine").findViewById(R.id.networking_row_favorite_remove).getVisibility());
            assertEquals("message 3001 is no favourite", View.GONE, row(all, "Who is coming to the opening?").findViewById(R.id.networking_row_favorite_remove).getVisibility());
        } finally {
            StandInServers.content("POST", "/_admin/delete", new JSONObject().put("section", "twitter_messages").put("id", 3001).toString());
        }
    }

    @Test
    public void aChatShowsThePartnersMessageAndSendsTheReplyListedBelowIt() throws Exception {
        JSONObject me = UserSteps.newUser("Ida");
        JSONObject partner = UserSteps.newUser("Jan");
        // The partner's message is put on the server before the login, so Connect's chat list has
        // exactly one partner when it opens.
        StandInServers.content("POST", "/private", new JSONObject().put("senderId", partner.getInt("id"))
                .put("recipientId", me.getInt("id")).put("text", "Meet at stand A1?").toString());
        NetworkingActivity connect = UserSteps.logInToConnect(main, me);
        // The chats tab, inside the frame its badge wraps it in.
        ((ViewGroup) ((ViewGroup) connect.findViewById(R.id.tabs_container)).getChildAt(2)).getChildAt(0).performClick();
        AppHost.settle(500);
        // The current tab's fragment view holds the list of chat partners.
        ListView partners = (ListView) connect.getCurrentTab().getFr().getView().findViewById(R.id.list_view);
        assertEquals(1, partners.getCount());
        partners.performItemClick(partners.getChildAt(0), 0, partners.getItemIdAtPosition(0));
        Intent chatIntent = AppHost.nextActivity(5000);
        // The chat intent carries the partner's id under user_id; -1 is the default when the extra
        // is missing.
        assertEquals(partner.getInt("id"), chatIntent.getIntExtra("user_id", -1));
        Activity chat = AppHost.start(chatIntent);

        ListView lines = (ListView) chat.findViewById(android.R.id.list);
        assertEquals(1, lines.getCount());
        ((EditText) chat.findViewById(R.id.messageText)).setText("Yes, at ten");
        chat.findViewById(R.id.networking_chat_send).performClick();
        // Settles in 100 ms steps, at most 100 times, until the reply has joined the partner's
        // line.
        for (int i = 0; i < 100 && lines.getCount() < 2; i++) {
            AppHost.settle(100);
        }
        assertEquals(2, lines.getCount());
        // The partner's message stays at position 0, so the reply is listed below it.
        assertEquals("Meet at stand A1?", ((MMChatModel) lines.getItemAtPosition(0)).getText());
        // The last POST to /private must carry this user as sender, the partner as recipient, and
        // the typed text.
        JSONObject sent = UserSteps.lastRequest("POST", "/private").getJSONObject("body");
        assertEquals(me.getInt("id"), sent.getInt("senderId"));
        assertEquals(partner.getInt("id"), sent.getInt("recipientId"));
        assertEquals("Yes, at ten", sent.getString("text"));
    }

    /** The row of a message list that shows the text. */
    private static View row(ListView list, String text) {
        // Asserts the text is present before getView would receive -1; the view returned is built
        // fresh from the adapter, not the one on screen.
        int position = UserSteps.rowTexts(list, R.id.networking_row_text).indexOf(text);
        assertTrue(text, position >= 0);
        return list.getAdapter().getView(position, null, list);
    }
}
