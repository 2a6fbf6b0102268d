/*
 * Exercises FileHelperChatActivity on the chat id "filehelper" against the server from the base
 * class. The checks are: hidden status, call, menu and upload entries; messages that are sent and
 * still there after reopening; select, forward and delete of chosen messages; the recall rule; and
 * a reload after the manage screen returns OK. open() starts the chat with the intent built by
 * startFileHelperChat and settles until the history load is done. send() types into the bottom bar
 * and taps send, and the server stores the results under "filehelper|u1".
 */
package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eldara.im.chat.R;
import com.eldara.im.chat.support.StandInServerTest;
import com.eldara.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileHelperChatActivityTest extends StandInServerTest {

    private FileHelperChatActivity open() throws Exception {
        // launched captures the intent that startFileHelperChat would start, so the activity
        // receives the same extras as in the app.
        Intent intent = launched(context -> FileHelperChatActivity.startFileHelperChat(context, "filehelper", "File helper", ""));
        FileHelperChatActivity chat = start(FileHelperChatActivity.class, intent).get();
        // Settling lets the first history load finish, so messageList is complete when a test
        // reads it.
        settle();
        return chat;
    }

    private static void send(FileHelperChatActivity chat, String text) {
        chat.chatBottomBar.input.setText(text);
        chat.chatBottomBar.sendIcon.performClick();
    }

    @Test
    public void opensWithoutCallEntries_sendsAndKeepsWhatWasSent() throws Exception {
        FileHelperChatActivity chat = open();
        assertEquals("File helper", chat.chatTitleView.getText().toString());
        // Each of these entries must be hidden for the file helper, including the bottom bar's
        // video and voice call icons.
        for (View hidden : new View[]{chat.onlineStatusView, chat.headerCallView, chat.headerMenuView, chat.upFileView,
                chat.chatBottomBar.videoMenuIcon, chat.chatBottomBar.voiceCallMenuIcon}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
        send(chat, "note to self");
        idleUntil(() -> server.messages("filehelper|u1").size() == 1);
        // A new activity reads the one sent message back from the server, so it is kept beyond the
        // first screen.
        FileHelperChatActivity reopened = open();
        assertEquals(1, reopened.messageList.size());
    }

    @Test
    public void selectedMessagesAreForwardedOrDeleted_onlyOwnMessagesCanBeRecalled() throws Exception {
        FileHelperChatActivity chat = open();
        send(chat, "one");
        send(chat, "two");
        idleUntil(() -> server.messages("filehelper|u1").size() == 2);

        // Long-pressing an own message offers Recall; Select then starts multi-select, and
        // clicking row 1 adds the second message.
        rowView(chat.chatList, 0, R.id.msg_content).performLongClick();
        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Recall"));
        choose("Select");
        clickRow(chat.chatList, 1, R.id.msg_content);
        assertEquals(View.VISIBLE, chat.selectBar.getVisibility());
        chat.findViewById(R.id.chat_select_forward).performClick();
        // Merged forwarding starts the picker with both fps and the isFileHelper and isMergeMsg
        // flags, and an OK result ends selection mode.
        choose("Forward as one chat record");
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(275, forward.getIntExtra("action", 0));
        assertTrue(forward.getBooleanExtra("isFileHelper", false) && forward.getBooleanExtra("isMergeMsg", false));
        assertEquals(2, forward.getStringArrayListExtra("msgFpList").size());
        shadowOf(chat).receiveResult(forward, Activity.RESULT_OK, null);
        assertEquals(View.GONE, chat.selectBar.getVisibility());

        rowView(chat.chatList, 0, R.id.msg_content).performLongClick();
        choose("Delete");
        // Delete needs confirmation; after it, the message is gone both on the server and from
        // messageList.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
        idleUntil(() -> server.messages("filehelper|u1").size() == 1);
        assertEquals(1, chat.messageList.size());

        // This bean is built directly with MsgBean.obtain and never goes through send, so
        // canRecall must refuse it.
        MsgBean received = MsgBean.obtain("filehelper", 0, MsgBean.TYPE_TEXT, "{}");
        assertFalse("a message the user did not send", chat.canRecall(received, false));
    }

    @Test
    public void theManageEntryOpensSettings_anOkResultRefreshes() throws Exception {
        FileHelperChatActivity chat = open();
        // openChatManage starts SingleChatManageActivity and flags it with isFileHelper.
        chat.openChatManage();
        Intent manage = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleChatManageActivity.class.getName(), manage.getComponent().getClassName());
        assertTrue(manage.getBooleanExtra("isFileHelper", false));
        send(chat, "from elsewhere");
        idleUntil(() -> server.messages("filehelper|u1").size() == 1);
        // The list is emptied before the OK result, so the single message can only come back
        // through the reload that the result starts.
        chat.messageList.clear();
        shadowOf(chat).receiveResult(manage, Activity.RESULT_OK, null);
        idleUntil(() -> chat.messageList.size() == 1);
    }
}
