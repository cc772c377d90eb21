/*
 * Tests the Chats feature through its screens and checks each step against the in-memory store.
 * The store holds conversations, and their messages under conversations/<id>/connect_messages.
 * conversation() and messages() read the store directly, so assertions see what the server kept,
 * not only what the screen shows. The tests cover the list with its muted and unread markers and
 * search, starting one-to-one and group chats, live messages over the cable, a refused send after
 * losing membership, and the settings screen for renaming, muting and changing members. Each test
 * opens the feature with openChats as the seed user, whose id is 1.
 */
package io.aida.plato.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.chats.ConversationSettingsModalActivity;
import io.aida.plato.activities.chats.CreateGroupConversationModalActivity;
import io.aida.plato.activities.chats.NewGroupConversationModalActivity;
import io.aida.plato.activities.chats.StartConversationModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.models.AppNotification;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.IntentBuilder;
import stubs.server.CableServer;
import stubs.server.Store;

/** The Chats feature (CH1-CH5) from the home screen, signed in as the seed user, against the stand-in server and its cable. */
public class ChatsTest extends Screens {
    /**
     * Feature id of Chats, used by openChats and by the intent built in openChatsAgain.
     */
    static final String CHATS = "f0000038-0000-4000-8000-000000000038";

    /** Home, sign-in, then the Chats feature as the "more" grid opens it. */
    static Activity openChats() throws Exception {
        return openSignedIn(CHATS);
    }

    static JsonObject conversation(String id) {
        return server.store().get(Store.key(People.ORG, "", "conversations"), id);
    }

    /**
     * Copies the stored messages into a JsonArray in the order the collection yields them, so
     * tests can count them and index the newest.
     */
    static JsonArray messages(String id) {
        JsonArray all = new JsonArray();
        server.store().collection(Store.key(People.ORG, "", "conversations/" + id + "/connect_messages")).values().forEach(all::add);
        return all;
    }

    @Test
    public void conversationListShowsUnreadAndMutedMarkers() throws Exception {
        Activity chats = openChats();
        RecyclerView list = chats.findViewById(R.id.list);
        await("conversations listed", () -> row(list, "Asha Rao") != null);
        // Conversation c803 does not include the seed user, so Ben Okafor's row must not be
        // listed.
        assertNull("not a member of c803", row(list, "Ben Okafor"));
        // The markers that are off are INVISIBLE, not GONE, so the checks compare with
        // View.INVISIBLE exactly.
        assertEquals(View.VISIBLE, row(list, "Design crew").findViewById(R.id.muted_image).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Asha Rao").findViewById(R.id.muted_image).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Asha Rao").findViewById(R.id.actions).getVisibility());

        // a chat push for c801 raises its unread count on the open list
        AppNotification.NotificationHelper.showNotification(chats, AppConfig.INSTANCE.getDefaultLevel(), "Asha Rao",
                "Are you free?", null, "cplato://c801", null, "push-1");
        await("unread badge", () -> row(list, "Asha Rao").findViewById(R.id.actions).getVisibility() == View.VISIBLE);
        assertNotNull(find(row(list, "Asha Rao"), "1"));

        // opening the chat clears it
        row(list, "Asha Rao").performClick();
        Activity conversation = shown(ConversationModalActivity.class);
        await("messages shown", () -> find(conversation.getWindow().getDecorView(), "Hi, are you at the venue?") != null);
        // Finishing the chat and launching the feature again gives a freshly loaded list, where
        // c801's unread badge must be gone.
        conversation.finish();
        Activity again = openChatsAgain();
        RecyclerView list2 = again.findViewById(R.id.list);
        await("listed again", () -> row(list2, "Asha Rao") != null);
        assertEquals(View.INVISIBLE, row(list2, "Asha Rao").findViewById(R.id.actions).getVisibility());
        // the search box narrows the conversations
        search(again.getWindow().getDecorView(), "design");
        // The lower-case "design" still keeps "Design crew" while dropping "Asha Rao", so the
        // search is expected to ignore case.
        await("search narrows", () -> row(list2, "Asha Rao") == null && row(list2, "Design crew") != null);
        // emptying the box key by key brings the whole list back
        eraseSearch(again.getWindow().getDecorView());
        await("whole list again", () -> row(list2, "Asha Rao") != null && row(list2, "Design crew") != null);
    }

    /**
     * Launches FeatureModalActivity directly with the default level and the Chats id, without
     * going through home or sign-in. The 1500 ms idle gives the list time to start loading.
     */
    static Activity openChatsAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
        new IntentBuilder(intent).putLevel(AppConfig.INSTANCE.getDefaultLevel()).putString("feature_id", CHATS);
        Activity modal = launch(intent);
        idle(1500);
        return modal;
    }

    @Test
    public void startOneToOneChatWithAPerson() throws Exception {
        Activity chats = openChats();
        chats.findViewById(R.id.new_conversation).performClick();
        Activity start = shown(StartConversationModalActivity.class);
        RecyclerView people = start.findViewById(R.id.list);
        await("people listed", () -> row(people, "Ben Okafor") != null);
        // The seed user, listed as Test User, must not be offered as someone to chat with.
        assertNull("not offered a chat with oneself", row(people, "Test User"));
        search(start.getWindow().getDecorView(), "ben");
        await("search narrows", () -> row(people, "Asha Rao") == null);

        row(people, "Ben Okafor").performClick();
        Activity chat = shown(ConversationModalActivity.class);
        await("titled", () -> find(chat.getWindow().getDecorView(), "Ben Okafor") != null);
        JsonObject created = null;
        // The new chat is found by its user_ids, serialised exactly as ["1","802"]: the seed user,
        // then Ben (802).
        for (JsonObject c : server.store().collection(Store.key(People.ORG, "", "conversations")).values())
            if (c.get("user_ids").toString().equals("[\"1\",\"802\"]")) created = c;
        assertNotNull("one-to-one chat created on the server", created);
        assertEquals(false, created.get("is_group").getAsBoolean());
    }

    @Test
    public void createGroupChatWithTwoPeople() throws Exception {
        // The Chats feature's config in the organisation gets allow_group_chat set to true before
        // the feature opens, and the new-group card is expected to be visible.
        server.store().organisations.get(People.ORG).getAsJsonArray("features").forEach(f -> {
            if (f.getAsJsonObject().get("id").getAsString().equals(CHATS))
                f.getAsJsonObject().getAsJsonObject("config").addProperty("allow_group_chat", true);
        });
        Activity chats = openChats();
        chats.findViewById(R.id.new_conversation).performClick();
        Activity start = shown(StartConversationModalActivity.class);
        assertEquals(View.VISIBLE, start.findViewById(R.id.new_group_conversation_card).getVisibility());
        start.findViewById(R.id.new_group).performClick();
        Activity pick = shown(NewGroupConversationModalActivity.class);
        RecyclerView people = pick.findViewById(R.id.list);
        await("people listed", () -> row(people, "Asha Rao") != null && row(people, "Chen Li") != null);
        search(pick.getWindow().getDecorView(), "asha");
        await("search narrows", () -> row(people, "Chen Li") == null);
        // Searching with an empty string is expected to restore the full list, so both people can
        // be selected next.
        search(pick.getWindow().getDecorView(), "");
        await("search cleared", () -> row(people, "Chen Li") != null);
        // Selects Asha (801) and Chen (803) to join the seed user in the group.
        row(people, "Asha Rao").performClick();
        row(people, "Chen Li").performClick();
        idle(300);
        pick.findViewById(R.id.new_conversation).performClick();
        Activity name = shown(CreateGroupConversationModalActivity.class);

        // a blank name is refused before anything is sent
        name.findViewById(R.id.new_conversation).performClick();
        // The toast is checked at once with no wait, because the blank name is refused before
        // anything is sent. before records the count so the later save can be shown to add exactly
        // one.
        assertEquals(text("chat.create.no_name_error"), ShadowToast.getTextOfLatestToast());
        int before = server.store().collection(Store.key(People.ORG, "", "conversations")).size();

        ((EditText) name.findViewById(R.id.fragment_container).findViewById(R.id.title)).setText("Launch team");
        name.findViewById(R.id.new_conversation).performClick();
        Activity chat = shown(ConversationModalActivity.class);
        await("titled", () -> find(chat.getWindow().getDecorView(), "Launch team") != null);
        assertEquals(before + 1, server.store().collection(Store.key(People.ORG, "", "conversations")).size());
        JsonObject group = null;
        for (JsonObject c : server.store().collection(Store.key(People.ORG, "", "conversations")).values())
            if (c.get("title").getAsString().equals("Launch team")) group = c;
        assertTrue(group.get("is_group").getAsBoolean());
        // Members are stored as the creator followed by the two picked people.
        assertEquals("[\"1\",\"801\",\"803\"]", group.get("user_ids").toString());
    }

    @Test
    public void messagesArriveLiveAndRepliesAreSent() throws Exception {
        Activity chats = openChats();
        RecyclerView list = chats.findViewById(R.id.list);
        await("conversations listed", () -> row(list, "Asha Rao") != null);
        row(list, "Asha Rao").performClick();
        Activity chat = shown(ConversationModalActivity.class);
        View screen = chat.getWindow().getDecorView();
        await("history shown", () -> find(screen, "Yes, hall B.") != null);
        // The test waits for at least one cable subscription before posting as user 801 with its
        // seed token, which is expected to return 200, so the new message can reach the open chat
        // live.
        await("subscribed", () -> CableServer.of(server).subscriptions() > 0);

        // another member posts: it reaches the open chat through the cable
        assertEquals(200, postAs(server, "801", "seed-token-801", "conversations/c801/connect_messages", "text", "Coffee at 3?"));
        await("live message shown", () -> find(screen, "Coffee at 3?") != null);

        // a blank reply is refused on the phone
        chat.findViewById(R.id.send).performClick();
        assertEquals(text("chat.message.no_message_error"), ShadowToast.getTextOfLatestToast());
        // Three stored messages: the two seeded ones plus "Coffee at 3?". The blank send added
        // none.
        assertEquals(3, messages("c801").size());

        ((EditText) chat.findViewById(R.id.text)).setText("  Sure, see you there  ");
        chat.findViewById(R.id.send).performClick();
        await("reply shown", () -> find(screen, "Sure, see you there") != null);
        assertEquals(4, messages("c801").size());
        // The spaces around the typed reply are trimmed before it is stored, and the text box is
        // empty again after the send succeeds.
        assertEquals("Sure, see you there", messages("c801").get(3).getAsJsonObject().get("text").getAsString());
        assertEquals("", ((EditText) chat.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void sendFailsWhenNoLongerAMember() throws Exception {
        Activity chats = openChats();
        RecyclerView list = chats.findViewById(R.id.list);
        await("conversations listed", () -> row(list, "Asha Rao") != null);
        row(list, "Asha Rao").performClick();
        Activity chat = shown(ConversationModalActivity.class);
        await("history shown", () -> find(chat.getWindow().getDecorView(), "Yes, hall B.") != null);
        // Cuts c801's members down to 801 alone after the chat is open, so the next send is
        // refused because the seed user is no longer a member.
        conversation("c801").add("user_ids", new com.google.gson.Gson().toJsonTree(new String[]{"801"}));

        ((EditText) chat.findViewById(R.id.text)).setText("Hello?");
        chat.findViewById(R.id.send).performClick();
        await("error shown", () -> text("chat.send_message.error").equals(ShadowToast.getTextOfLatestToast()));
        // After the refused send, the message list does not show the text, the box keeps it, and
        // the store still has only the two seeded messages.
        assertNull(find(chat.findViewById(R.id.list), "Hello?"));
        assertEquals("kept for another try", "Hello?", ((EditText) chat.findViewById(R.id.text)).getText().toString());
        assertEquals(2, messages("c801").size());
    }

    @Test
    public void renameMuteAddAndRemoveMembers() throws Exception {
        Activity chats = openChats();
        RecyclerView list = chats.findViewById(R.id.list);
        await("conversations listed", () -> row(list, "Design crew") != null);
        row(list, "Design crew").performClick();
        Activity chat = shown(ConversationModalActivity.class);
        await("history shown", () -> find(chat.getWindow().getDecorView(), "Looks good!") != null);
        chat.findViewById(R.id.action).performClick();
        Activity settings = shown(ConversationSettingsModalActivity.class);
        // Lets the settings screen load for a second before its controls are used.
        idle(1000);

        // rename
        settings.findViewById(R.id.edit_save_title).performClick();
        ((EditText) settings.findViewById(R.id.edit_title)).setText("Design guild");
        // The same button opens the title editor and, pressed again, saves the typed title to
        // c802.
        settings.findViewById(R.id.edit_save_title).performClick();
        await("renamed", () -> "Design guild".equals(conversation("c802").get("title").getAsString()));
        await("title shown", () -> find(settings.getWindow().getDecorView(), "Design guild") != null);
        // the editor opens again on the new title
        settings.findViewById(R.id.edit_save_title).performClick();
        assertEquals("Design guild", ((EditText) settings.findViewById(R.id.edit_title)).getText().toString());
        // Pressing it once more closes the reopened editor without changing the title.
        settings.findViewById(R.id.edit_save_title).performClick();
        idle(1000);

        // unmute (the seed has it muted)
        SwitchButton mute = settings.findViewById(R.id.mute);
        assertTrue(mute.isChecked());
        // c802 is seeded as muted, so the switch starts checked. Turning it off must empty c802's
        // muted_by list in the store.
        mute.toggle(false);
        await("unmuted", () -> conversation("c802").getAsJsonArray("muted_by").size() == 0);

        // add Asha
        settings.findViewById(R.id.add_users_card).performClick();
        Activity pick = shown(NewGroupConversationModalActivity.class);
        RecyclerView people = pick.findViewById(R.id.list);
        await("people listed", () -> row(people, "Asha Rao") != null);
        // members are not offered (the sign-in seed has a Ben Okafor of its own, so rows are told apart by user id)
        for (int i = 0; i < people.getChildCount(); i++)
            assertTrue("members are not offered", !"802".equals(((io.aida.plato.activities.chats.SelectedUsersAdapter.SelectedUserViewHolder)
                    people.getChildViewHolder(people.getChildAt(i))).getUser().getId()));
        row(people, "Asha Rao").performClick();
        idle(300);
        // With Asha selected, new_conversation on this screen is expected to add her to c802
        // rather than create a chat.
        pick.findViewById(R.id.new_conversation).performClick();
        await("added", () -> conversation("c802").get("user_ids").toString().contains("801"));

        // remove Ben through his row's dialog
        RecyclerView members = settings.findViewById(R.id.list);
        await("members listed", () -> row(members, "Ben Okafor") != null);
        row(members, "Ben Okafor").performClick();
        idle(300);
        // Clicking a member row opens a dialog, taken as the latest one, whose remove card takes
        // that member out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.remove_card).performClick();
        await("removed", () -> !conversation("c802").get("user_ids").toString().contains("802"));
        // The stored order ends as 1, 803, 801: Ben (802) is gone, and Asha, added last, sits at
        // the end.
        assertEquals("[\"1\",\"803\",\"801\"]", conversation("c802").get("user_ids").toString());
    }
}
