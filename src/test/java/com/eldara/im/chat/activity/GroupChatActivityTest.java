/*
 * Tests GroupChatActivity against the server's groups g1 and g2. It covers loading and the title
 * count by role, the error and mute tips, the notice bar and notice messages, the group call
 * panel, system messages, the @ picker, member actions from an avatar, the send interval, and
 * clearing from settings. open() stores the current user's uid, starts the chat through launchChat
 * with the held name "Held", and returns once the group loads or the input area is hidden. post()
 * appends a member message to g1 on the server, so the next load or push shows it. Counts such as
 * 7 and 9 are g1's seeded history plus the posted messages.
 */
package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.im.chat.R;
import com.eldara.im.chat.pop.MessageAtPickerPopup;
import com.eldara.im.chat.pop.MsgLongActionPop;
import com.eldara.im.chat.support.StandInServerTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest extends StandInServerTest {

    private GroupChatActivity open(String uid, String groupId) throws Exception {
        // The uid is stored before launch, because the role checks and tips depend on which user
        // opens the chat.
        setting(UserManager.KEY_USER_UID, uid);
        Intent intent = launched(context -> GroupChatActivity.launchChat(context, groupId, "Held", ""));
        GroupChatActivity chat = start(GroupChatActivity.class, intent).get();
        // Either condition ends the wait: a loaded group, or a hidden chat area for users who may
        // not post, such as u5 or a banned group.
        idleUntil(() -> chat.groupEntity != null || chat.chatBottomBar.chatArea.getVisibility() == View.GONE);
        return chat;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A message posted to g1 by a member, as the server stores it. */
    private JsonObject post(String from, int type, String content) throws Exception {
        // The content is wrapped in quotes and parsed, so {"text":"Hi"} is embedded as an escaped
        // string value. nanoTime keeps each fp unique, and localSendTime is set one second ahead
        // of now.
        JsonObject message = JsonParser.parseString("{\"fromRealUid\":\"" + from + "\",\"messageType\":" + type
                + ",\"fromRealName\":\"Bob\",\"groupMemberRole\":1,\"content\":" + JsonParser.parseString("\"" + content.replace("\"", "\\\"") + "\"")
                + ",\"fp\":\"p" + System.nanoTime() + "\",\"localSendTime\":" + (System.currentTimeMillis() + 1000) + "}").getAsJsonObject();
        // The object is added live to g1's store, so a test can watch the server change it later,
        // as the recall check does with hi.
        server.messages("g1").add(message);
        return message;
    }

    @Test
    public void loadsTheGroup_countByRole_settingsForManagers_errorStatesShowTheirText() throws Exception {
        GroupChatActivity owner = open("u1", "g1");
        // The owner's title carries the member count, "Project team(4)", while member u4 sees the
        // bare name and no header menu.
        idleUntil(() -> text(owner.chatTitleView).equals("Project team(4)"));
        assertEquals(View.VISIBLE, owner.headerMenuView.getVisibility());
        assertEquals("no cloud banner here", View.GONE, owner.upFileView.getVisibility());
        GroupChatActivity member = open("u4", "g1");
        idleUntil(() -> text(member.chatTitleView).equals("Project team"));
        assertEquals(View.GONE, member.headerMenuView.getVisibility());

        // u5 is not a member of g1, and g2 gets state -3; in both cases the tip is read as soon as
        // open returns.
        assertEquals("You are not in this group", text(open("u5", "g1").chatBottomBar.privateChatTip));
        server.group("g2").addProperty("state", -3);
        assertEquals("This group is banned", text(open("u1", "g2").chatBottomBar.privateChatTip));
    }

    @Test
    public void muteAllBindsMembers_aPersonalMuteForGood_aTimedMuteCountsDownAndEnds() throws Exception {
        // muteAll silences u4, but owner u1 still has a visible chat area.
        server.group("g1").getAsJsonObject("settings").addProperty("muteAll", true);
        GroupChatActivity all = open("u4", "g1");
        idleUntil(() -> "All members are muted".equals(text(all.chatBottomBar.privateChatTip)));
        assertEquals(View.VISIBLE, open("u1", "g1").chatBottomBar.chatArea.getVisibility());

        server.group("g1").getAsJsonObject("settings").addProperty("muteAll", false);
        // A muteEnd of -1 gives the lasting-mute tip.
        server.member("g1", "u4").addProperty("muteEnd", -1);
        GroupChatActivity forever = open("u4", "g1");
        idleUntil(() -> "You are muted in this group".equals(text(forever.chatBottomBar.privateChatTip)));

        // A muteEnd three seconds ahead shows a countdown such as "You are muted for 00:02", and
        // once it passes, the chat area returns without reopening.
        server.member("g1", "u4").addProperty("muteEnd", System.currentTimeMillis() + 3000);
        GroupChatActivity timed = open("u4", "g1");
        idleUntil(() -> text(timed.chatBottomBar.privateChatTip).startsWith("You are muted for 00:0"));
        idleUntil(() -> timed.chatBottomBar.chatArea.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theNoticeBarShows_closingMarksItRead_noticeMessagesOpenTheDetailIfItStillExists() throws Exception {
        GroupChatActivity chat = open("u1", "g1");
        idleUntil(() -> chat.mBinding.areaGroupNotice.getVisibility() == View.VISIBLE);
        assertEquals("Stand-up moves to 10:00.", text(chat.mBinding.tvGroupNotice));
        chat.mBinding.areaGroupNotice.performClick();
        assertEquals(GroupNoticeListActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // Closing the bar hides it and marks notice n1 read on the server, which shows up as
        // readBy.
        chat.mBinding.btGroupNoticeClose.performClick();
        assertEquals(View.GONE, chat.mBinding.areaGroupNotice.getVisibility());
        idleUntil(() -> server.notice("g1", "n1").has("readBy"));

        // Two type-11 posts carry noticeIDs. The server opens n2, but n9 is expected to be gone,
        // so rows 7 and 8, after the 7 seeded rows, take both branches.
        post("u2", 11, "{\"text\":\"Release freeze\"}").addProperty("noticeID", "n2");
        post("u2", 11, "{\"text\":\"Old\"}").addProperty("noticeID", "n9");
        idleUntil(() -> chat.messageList.size() == 9);
        // The click asks the server about the notice first, so the test waits for the started
        // activity before reading it.
        rowView(chat.chatList, 7, R.id.msg_content).performClick();
        idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("n2", shadowOf(chat).getNextStartedActivity().getStringExtra("noticeId"));
        rowView(chat.chatList, 8, R.id.msg_content).performClick();
        idleUntil(() -> "This notice has been deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCallShowsThePanel_joiningAddsTheUser_theCallMenuStartsOrRefuses() throws Exception {
        GroupChatActivity idle = open("u1", "g1");
        // With no call running, the voice call icon opens ContactRemoveActivity flagged
        // isGroupCall.
        idle.chatBottomBar.voiceCallMenuIcon.performClick();
        Intent pick = shadowOf(idle).getNextStartedActivity();
        assertEquals("com.eldara.imsdk.contact.activity.ContactRemoveActivity", pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isGroupCall", false));

        // A running video call with one participant shows the panel as "1 in a video call" and
        // turns a new call attempt into a toast.
        server.group("g1").add("call", JsonParser.parseString("{\"callId\":\"c1\",\"video\":true,"
                + "\"participants\":[{\"id\":\"u2\",\"name\":\"Bob\",\"avatar\":\"\"}]}"));
        GroupChatActivity chat = open("u1", "g1");
        idleUntil(() -> chat.mBinding.areaCallPanel.getVisibility() == View.VISIBLE);
        assertEquals("1 in a video call", text(chat.mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content)));
        chat.chatBottomBar.videoMenuIcon.performClick();
        assertEquals("This group already has a call", ShadowToast.getTextOfLatestToast());

        // Expanding the header and pressing Join adds u1, which brings the adapter and the header
        // count to 2.
        chat.mBinding.areaCallPanel.getHeaderLayout().performClick();
        chat.mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join).performClick();
        idleUntil(() -> chat.callPanelAdapter.getData().size() == 2);
        assertEquals("2 in a video call", text(chat.mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content)));
    }

    @Test
    public void systemMessagesAreHandledByDisplayType() throws Exception {
        GroupChatActivity chat = open("u1", "g1");
        JsonObject renamed = new JsonObject();
        renamed.addProperty("extra", "Renamed team");
        // A 210 message whose extra is "Renamed team" retitles the chat, and the count still shows
        // the seeded 7 rows.
        server.systemMessage("u2", "g1", 210, "renamed", renamed);
        idleUntil(() -> text(chat.chatTitleView).equals("Renamed team(4)"));
        assertEquals("hidden while status notices are off", 7, chat.messageList.size());

        // The wait lasts until the 203 message's fp is mapped; settling then lets the reload it
        // starts finish.
        String joined = server.systemMessage("u2", "g1", 203, "Dan joined", new JsonObject()).get("fp").getAsString();
        idleUntil(() -> chat.fpMap.containsKey(joined));
        settle();
        assertEquals("a member change reloads the shown range, the two tips with it", 9, chat.messageList.size());

        // A 205 message finishes the activity.
        server.systemMessage("u2", "g1", 205, "dissolved", new JsonObject());
        idleUntil(chat::isFinishing);
    }

    @Test
    public void atListsEveryoneFirstWithoutRobots_andInsertsThePick() throws Exception {
        // u3 is given role 3 before opening, and the picker then shows 4 rows with Everyone first.
        server.member("g1", "u3").addProperty("role", 3);
        GroupChatActivity chat = open("u1", "g1");
        // Appending "@" to the input is what opens the picker dialog.
        chat.chatBottomBar.input.getText().append("@");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        LinearLayout rows = (LinearLayout) inDialog(MessageAtPickerPopup.class).getChildAt(0);
        assertEquals(4, rows.getChildCount());
        assertEquals("Everyone", text(rows.getChildAt(0)));
        // Picking the row writes "@", the member's name and a trailing space into the input.
        rows.getChildAt(2).performClick();
        assertEquals("@Bob ", text(chat.chatBottomBar.input));
    }

    @Test
    public void anAvatarLongPressOffersMemberActionsByRole_banAndClearReachTheServer_sendIntervalBindsMembers() throws Exception {
        JsonObject hi = post("u2", 1, "{\"text\":\"Hi all\"}");
        post("u5", 1, "{\"text\":\"Bye\"}");
        // The boot info is stored before open so the activity reads it when it loads.
        setting(UserManager.KEY_BOOT_INFO, "{\"configInfo\":{\"groupMangerMessageRecallTime\":1}}");
        GroupChatActivity chat = open("u1", "g1");
        // The 7 seeded rows plus the two posts: row 7 is u2's "Hi all" and row 8 is u5's "Bye".
        idleUntil(() -> chat.messageList.size() == 9);
        rowView(chat.chatList, 8, R.id.msg_avatar_left).performClick();
        assertNull("a sender no longer in the group opens nothing", shadowOf(chat).getNextStartedActivity());
        rowView(chat.chatList, 7, R.id.msg_avatar_left).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals("u2", detail.getStringExtra("userId"));
        assertEquals("g1", detail.getStringExtra("groupId"));
        // For the owner, a long press on u2's avatar lists three actions; the one at index 1, once
        // confirmed, sets u2's muteEnd to -1.
        rowView(chat.chatList, 7, R.id.msg_avatar_left).performLongClick();
        RecyclerView actions = (RecyclerView) inDialog(MsgLongActionPop.class).getChildAt(0);
        assertEquals(3, actions.getAdapter().getItemCount());
        clickRow(actions, 1, View.NO_ID);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
        idleUntil(() -> server.member("g1", "u2").has("muteEnd"));
        assertEquals(-1, server.member("g1", "u2").get("muteEnd").getAsLong());

        // Recall rewrites the stored message's messageType to 8, which the live hi object shows.
        rowView(chat.chatList, 7, R.id.msg_content).performLongClick();
        choose("Recall");
        idleUntil(() -> hi.get("messageType").getAsInt() == 8);

        // The action at index 2, once confirmed, removes every message from u2 from the list.
        rowView(chat.chatList, 7, R.id.msg_avatar_left).performLongClick();
        clickRow((RecyclerView) inDialog(MsgLongActionPop.class).getChildAt(0), 2, View.NO_ID);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
        idleUntil(() -> chat.messageList.stream().noneMatch(message -> "u2".equals(message.getFromRealUid())));

        // A sendInterval of 60 applies to member u4, so the second send straight after the first
        // gets the too-fast toast.
        server.group("g1").getAsJsonObject("settings").addProperty("sendInterval", 60);
        GroupChatActivity member = open("u4", "g1");
        for (String text : new String[]{"one", "two"}) {
            member.chatBottomBar.input.setText(text);
            member.chatBottomBar.sendIcon.performClick();
        }
        assertEquals("You are sending too fast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpen_andAClearedHistoryIsClearedHere() throws Exception {
        GroupChatActivity chat = open("u1", "g1");
        idleUntil(() -> chat.messageList.size() == 7);
        // The header menu opens GroupChatSettingActivity; historyClearedAt is set on the server
        // before the OK result with isClearHistory empties the list.
        chat.headerMenuView.performClick();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        server.conversation("u1", "g1").addProperty("historyClearedAt", System.currentTimeMillis());
        shadowOf(chat).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("isClearHistory", true));
        idleUntil(() -> chat.messageList.isEmpty());
        // A later post still appears, and after settling, none of the cleared messages return with
        // it.
        post("u2", 1, "{\"text\":\"After\"}");
        idleUntil(() -> chat.messageList.size() == 1);
        settle();
        assertEquals("cleared messages stay gone", 1, chat.messageList.size());
    }
}
