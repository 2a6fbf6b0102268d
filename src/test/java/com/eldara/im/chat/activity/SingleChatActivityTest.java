package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.eldara.im.chat.R;
import com.eldara.im.chat.support.StandInServerTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LiveEventBus;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest extends StandInServerTest {

    private static final String CONTACT_DETAIL = "com.eldara.imsdk.contact.activity.ContactDetailActivity";

    /**
     * Waits for an exact message count, so each caller states how many messages the screen should
     * load.
     */
    private SingleChatActivity open(Intent intent, int messages) throws Exception {
        SingleChatActivity chat = start(SingleChatActivity.class, intent).get();
        idleUntil(() -> chat.messageList.size() == messages);
        return chat;
    }

    /** Bob's chat, once the user's contacts (where Bob is a friend) are loaded. */
    private SingleChatActivity openBob() throws Exception {
        appStarted();
        // The chat is started with the name "B.", yet the first test expects the title "Bob". So
        // the contacts loaded by appStarted take precedence over the passed name.
        return open(launched(context -> SingleChatActivity.start(context, "u2", "B.", "")), 1);
    }

    /** A message stored on the server as sent by from to to, now. */
    private JsonObject message(String from, String to, int type, String content) {
        JsonObject message = new JsonObject();
        // A fp built from nanoTime keeps every planted message distinct, even 25 made in a loop.
        // The positioning test later finds one by it.
        message.addProperty("fp", "p" + System.nanoTime());
        message.addProperty("fromRealUid", from);
        message.addProperty("targetId", to);
        message.addProperty("messageType", type);
        message.addProperty("content", content);
        message.addProperty("localSendTime", System.currentTimeMillis() + 1000);
        server.messages("u1|u2").add(message);
        return message;
    }

    @Test
    public void showsTheHistory_theLocalContactsName_thenAppliesTheServersCanMsgTimeOnce() throws Exception {
        // until lies one hour ahead of now, so it is still in the future when the screen checks
        // it.
        long until = System.currentTimeMillis() + 3_600_000;
        server.conversation("u1", "u2");
        ((JsonObject) server.contacts("u1").getAsJsonArray("friends").get(1)).addProperty("canMsgTime", until);
        SingleChatActivity chat = openBob();
        assertEquals("Bob", chat.chatTitleView.getText().toString());
        assertEquals("Hi Alice", chat.messageAdapter.contentText(chat.messageList.get(0)));
        // Once the server's canMsgTime reaches UserManager, the input area is hidden while that
        // time lies ahead.
        idleUntil(() -> UserManager.getInstance().getCanMsgTime("u2") == until);
        assertEquals(View.GONE, chat.chatBottomBar.chatArea.getVisibility());
    }

    @Test
    public void sentTextReachesTheServer_aDisabledFriendBlocksSending_thePeersNewMessageAppears() throws Exception {
        SingleChatActivity chat = openBob();
        // A message the peer sends on the server appears in the open chat without reopening it,
        // taking the list from 1 to 2.
        message("u2", "u1", 1, "{\"text\":\"Are you there?\"}");
        idleUntil(() -> chat.messageList.size() == 2);

        server.user("u2").addProperty("disabled", true);
        // A second screen is opened after u2 is marked disabled on the server. Its friendDisabled
        // is set once the server reports this. Sending then only toasts, and the server still
        // holds 2 messages.
        SingleChatActivity disabled = open(launched(context -> SingleChatActivity.start(context, "u2", "B.", "")), 2);
        idleUntil(() -> disabled.friendDisabled);
        disabled.chatBottomBar.input.setText("hello");
        disabled.chatBottomBar.sendIcon.performClick();
        assertEquals("This user is disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.messages("u1|u2").size());
    }

    @Test
    public void addFriendShowsForNonFriendsOnly_asksThenSendsTheRequest_aRepeatedRequestFails() throws Exception {
        // Bob is a friend, so there is no header. Erin, u5, is not, and row 0 of her chat holds
        // the add-friend view.
        assertEquals("Bob is a friend", 0, openBob().messageAdapter.getHeaderLayoutCount());
        SingleChatActivity chat = open(launched(context -> SingleChatActivity.start(context, "u5", "Erin", "")), 0);
        // The same confirm runs twice. The first request is sent, and the repeated one fails with
        // the generic failure toast.
        for (String toast : new String[]{"Friend request sent", "The operation failed"}) {
            rowView(chat.chatList, 0, R.id.chat_add_friend).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
            idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void manageAndContactDetailOpen_theirResultsReloadAndUpdateTheHeader() throws Exception {
        SingleChatActivity chat = openBob();
        chat.headerMenuView.performClick();
        Intent manage = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleChatManageActivity.class.getName(), manage.getComponent().getClassName());
        message("u2", "u1", 1, "{\"text\":\"Later\"}");
        // An OK result from the manage screen reloads the messages, which brings in the one
        // planted meanwhile.
        shadowOf(chat).receiveResult(manage, Activity.RESULT_OK, null);
        idleUntil(() -> chat.messageList.size() == 2);

        rowView(chat.chatList, 0, R.id.msg_avatar_left).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(CONTACT_DETAIL, detail.getComponent().getClassName());
        assertEquals("u2", detail.getStringExtra("userId"));
        // A type 5 message carries recommendId u3. Tapping its content opens the contact detail
        // for u3, not for the chat partner.
        message("u1", "u2", 5, "{\"recommendId\":\"u3\",\"nickname\":\"Carol\"}");
        idleUntil(() -> chat.messageList.size() == 3);
        rowView(chat.chatList, 2, R.id.msg_content).performClick();
        assertEquals("u3", shadowOf(chat).getNextStartedActivity().getStringExtra("userId"));

        // The detail result updates the title and the disabled flag directly. Both are asserted at
        // once, with no wait for a reload.
        shadowOf(chat).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("userId", "u2")
                .putExtra("nickOrRemark", "Bobby").putExtra("avatar", "").putExtra("isDisabled", true));
        assertEquals("Bobby", chat.chatTitleView.getText().toString());
        assertTrue(chat.friendDisabled);
    }

    @Test
    public void uploadBannerAndFriendStatusFollowTheirSources_openingAtAMessageScrollsToIt() throws Exception {
        // The banner follows the upload setting when the screen opens. It reads the setting again
        // whenever the updateChatUpFile channel fires.
        setting(UserManager.KEY_UP_FILE_SWITCH, "false");
        SingleChatActivity chat = openBob();
        assertEquals(View.GONE, chat.upFileView.getVisibility());
        setting(UserManager.KEY_UP_FILE_SWITCH, "true");
        LiveEventBus.getInstance().getChannel("updateChatUpFile").setValue(true);
        assertEquals(View.VISIBLE, chat.upFileView.getVisibility());

        // Watching u1 from u2 on the server shows the friend-status view, and clearing the watch
        // hides it again.
        server.watch("u2", "u1");
        idleUntil(() -> chat.friendStatusView.getVisibility() == View.VISIBLE);
        server.watch("u2", null);
        idleUntil(() -> chat.friendStatusView.getVisibility() == View.GONE);
        message("u2", "u1", 1, "{\"text\":\"Back\"}");
        idleUntil(() -> chat.messageList.size() == 2);

        String target = null;
        // Twenty-five messages are planted, and the fp of the one at i == 10 is kept as the
        // target.
        for (int i = 0; i < 25; i++) {
            String fp = message("u2", "u1", 1, "{\"text\":\"line " + i + "\"}").get("fp").getAsString();
            target = i == 10 ? fp : target;
        }
        String fp = target;
        SingleChatActivity positioned = open(launched(context -> SingleChatActivity.startAtPosition(context, "u2", "Bob", "",
                fp, 0)), 20);
        // shown is the target's index in messageList. The screen should scroll so that this row is
        // the first one visible.
        int shown = positioned.messageList.indexOf(positioned.messageAdapter.getData().stream()
                .filter(message -> message.getFp().equals(fp)).findFirst().get());
        idleUntil(() -> ((LinearLayoutManager) positioned.chatList.getLayoutManager()).findFirstVisibleItemPosition() == shown);
    }
}
