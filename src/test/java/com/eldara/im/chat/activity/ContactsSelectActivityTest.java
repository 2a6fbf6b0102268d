/*
 * Robolectric tests that drive the contact picker end to end against the server kept by the base
 * class. Each test prepares server or local state, then opens the screen with an intent whose
 * action and extras choose the mode. It picks rows and confirms, then checks toasts, the result
 * code, the next started activity and the messages the server stored. Helpers find rows by peer
 * uid or section title in the adapter's flattened node list, and every asynchronous step is
 * awaited with idleUntil.
 */
package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.ForwardNodeAdapter;
import com.eldara.im.chat.support.StandInServerTest;
import com.eldara.imsdk.contact.bean.FirstNode;
import com.eldara.imsdk.contact.bean.SecondNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GroupEntityCallback;
import unnamed.ImManager;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ContactsSelectActivityTest extends StandInServerTest {

    /**
     * Every opening of the screen goes through here; each test adds its own extras.
     */
    private static Intent intent(int action) {
        return new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class).putExtra("action", action);
    }

    /** The group chat g1 as its screen loaded it, so its messages are held. */
    private static void groupChatOpened() throws Exception {
        // A one-element array lets the callback lambda set a flag that idleUntil polls.
        boolean[] loaded = new boolean[1];
        ImManager.getInstance().loadHistory("g1", true, 0, (list, hasMore, fromCache) -> loaded[0] = true);
        idleUntil(() -> loaded[0]);
    }

    private ContactsSelectActivity open(Intent intent) throws Exception {
        ContactsSelectActivity activity = start(ContactsSelectActivity.class, intent).get();
        // Waits until the tree has rows, because the lists load asynchronously and positions are
        // read from that data.
        idleUntil(() -> !tree(activity).getData().isEmpty());
        return activity;
    }

    private static ForwardNodeAdapter tree(ContactsSelectActivity activity) {
        return (ForwardNodeAdapter) activity.mBinding.recList.getAdapter();
    }

    /**
     * Searches the flattened list, headers included, so the index works as a row position. The
     * first match wins, so a peer listed in several sections resolves to its earliest row.
     */
    private static int position(ContactsSelectActivity activity, String peerUid) {
        List<BaseNode> data = tree(activity).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof SecondNode && peerUid.equals(((SecondNode) data.get(i)).getPeerUid())) {
                return i;
            }
        }
        throw new AssertionError(peerUid + " not shown");
    }

    private static int section(ContactsSelectActivity activity, String title) {
        List<BaseNode> data = tree(activity).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof FirstNode && ((FirstNode) data.get(i)).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private static void select(ContactsSelectActivity activity, String... peerUids) throws Exception {
        for (String peerUid : peerUids) {
            // View.NO_ID names no child view, unlike the section_check and bt_delete targets used
            // elsewhere, so the row itself is clicked.
            clickRow(activity.mBinding.recList, position(activity, peerUid), View.NO_ID);
        }
    }

    private static TextView confirmButton(ContactsSelectActivity activity) {
        return activity.findViewById(R.id.header_right_tv);
    }

    /** Confirms the picker and its popup, then waits for the screen to finish or for the popup after it. */
    private static void send(ContactsSelectActivity activity) throws Exception {
        confirmButton(activity).performClick();
        // getLatestDialog finds the popup only after the confirm click has opened it, so these two
        // clicks must stay in this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
    }

    private JsonArray chat(String key) {
        // Messages are stored under a chat key: a group id, or two user ids joined by a bar, such
        // as u1|u2.
        return server.messages(key);
    }

    private static String text(JsonElement message) {
        return message.getAsJsonObject().get("content").getAsString();
    }

    @Test
    public void showsRecentChats_thenGroups_thenEverySubsetWithOnlineFriendsFirst() throws Exception {
        server.conversation("u1", "filehelper");
        appStarted();
        ContactsSelectActivity activity = open(intent(276).putExtra("recommendId", "u3").putExtra("recommendName", "Carol"));
        assertEquals("Project team", ((TextView) rowView(activity.mBinding.recList, 1, R.id.target_name_tv)).getText().toString());
        List<String> titles = new ArrayList<>();
        FirstNode work = null;
        // work ends up as the last header seen, which the next assertion shows is Work (2).
        for (BaseNode node : tree(activity).getData()) {
            if (node instanceof FirstNode) {
                titles.add(((FirstNode) node).getTitle());
                work = (FirstNode) node;
            }
        }
        assertEquals(Arrays.asList("Recent chats (2)", "Groups (2)", "My friends (1)", "Work (2)"), titles);
        // Index 1 is the first row right after the Recent chats header.
        assertEquals("the disabled friend is left out", 1, tree(activity).getData().indexOf(new SecondNode("g1")));
        assertEquals("u2", ((SecondNode) work.getChildNode().get(0)).getPeerUid());
        assertEquals("online first", "u3", ((SecondNode) work.getChildNode().get(1)).getPeerUid());
    }

    @Test
    public void searchAndSelectionKeepTreeStripAndCountInStep() throws Exception {
        appStarted();
        ContactsSelectActivity activity = open(intent(276).putExtra("recommendId", "u3").putExtra("recommendName", "Carol"));
        // Nothing is selected yet, so confirm starts disabled.
        assertFalse(confirmButton(activity).isEnabled());

        // Ticking a section's checkbox selects all of its children at once, hence Done(2).
        clickRow(activity.mBinding.recList, section(activity, "Work (2)"), R.id.section_check);
        assertEquals("Done(2)", confirmButton(activity).getText().toString());
        // A selection shows on every row for the same peer, not only on the row clicked.
        assertTrue("u2 is marked in the recent chats too",
                ((SecondNode) tree(activity).getData().get(position(activity, "u2"))).isSelected());
        assertEquals(View.VISIBLE, activity.mBinding.areaSelectRv.getVisibility());

        // Removing the first entry from the selected strip must also clear it from the count.
        clickRow(activity.mBinding.rvSelected, 0, R.id.bt_delete);
        assertEquals("Done(1)", confirmButton(activity).getText().toString());

        // Setting the text runs the search without a key event, and the search list shows while
        // the query is non-empty.
        activity.mBinding.contactSearchEdt.setText("Pro");
        assertEquals(View.VISIBLE, activity.mBinding.recListSearch.getVisibility());
        assertEquals(1, activity.mBinding.recListSearch.getAdapter().getItemCount());
        clickRow(activity.mBinding.recListSearch, 0, View.NO_ID);
        assertEquals("Done(2)", confirmButton(activity).getText().toString());
        activity.mBinding.contactSearchEdt.setText("Bob");
        assertEquals("nickname match", 1, activity.mBinding.recListSearch.getAdapter().getItemCount());
        // An empty query brings the tree back.
        activity.mBinding.contactSearchEdt.setText("");
        assertEquals(View.VISIBLE, activity.mBinding.recList.getVisibility());
    }

    @Test
    public void forwardOneMessage_storedInEachTarget_businessCodesToastTheirText() throws Exception {
        appStarted();
        // The source message f1 must be held locally before the screen opens.
        groupChatOpened();
        // The same intent is reused for the second, muted attempt.
        Intent one = intent(274).putExtra("chatId", "g1").putExtra("msgFp", "f1").putExtra("isGroupMsg", true);
        ContactsSelectActivity activity = open(one);
        select(activity, "u2");
        send(activity);
        // Success toasts and then finishes the screen with RESULT_OK.
        idleUntil(activity::isFinishing);
        assertEquals("Forwarded", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonArray toBob = chat("u1|u2");
        assertEquals("{\"text\":\"Hello team\"}", text(toBob.get(toBob.size() - 1)));

        ContactsSelectActivity muted = open(one);
        // Sending to g2 fails with a business code. The toast shows the server's text after a
        // fixed prefix, and the screen stays open.
        select(muted, "g2");
        send(muted);
        idleUntil(() -> "You are muted: muted in g2".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(muted.isFinishing());
    }

    @Test
    public void forwardSeveral_oneByOne_orMergedUnderTheSourceChatTitle() throws Exception {
        appStarted();
        groupChatOpened();
        Intent several = intent(275).putExtra("chatId", "g1").putExtra("isGroupMsg", true)
                .putStringArrayListExtra("msgFpList", new ArrayList<>(Arrays.asList("f1", "f2")));
        ContactsSelectActivity each = open(several);
        select(each, "u2");
        send(each);
        idleUntil(each::isFinishing);
        // Sent one by one, the two messages bring the chat to 3, so it held one before.
        assertEquals(3, chat("u1|u2").size());

        // Copying the intent keeps every extra and adds isMergeMsg, so both fps go out as a single
        // message.
        ContactsSelectActivity merged = open(new Intent(several).putExtra("isMergeMsg", true));
        select(merged, "u2");
        send(merged);
        // Merging adds exactly one message, at index 3.
        idleUntil(() -> chat("u1|u2").size() == 4);
        JsonElement bundle = chat("u1|u2").get(3);
        assertEquals(6, bundle.getAsJsonObject().get("messageType").getAsInt());
        assertTrue(text(bundle).contains("\"title\":\"Group chat history\""));
        assertTrue(text(bundle).contains("Release notes are up"));
    }

    @Test
    public void recommendAFriend_andShareAQrImage() throws Exception {
        appStarted();
        ContactsSelectActivity recommend = open(intent(276).putExtra("recommendId", "u3").putExtra("recommendName", "Carol"));
        select(recommend, "u2");
        send(recommend);
        idleUntil(recommend::isFinishing);
        assertEquals("Contact card sent", ShadowToast.getTextOfLatestToast());
        // Index 1: the card follows the one message the chat already held.
        JsonElement card = chat("u1|u2").get(1);
        assertEquals(5, card.getAsJsonObject().get("messageType").getAsInt());
        assertTrue(text(card).contains("\"recommendId\":\"u3\""));

        int before = chat("g1").size();
        // A temp file with known bytes lets the test compare what the receiver downloads.
        File qr = File.createTempFile("qrcode", ".png");
        Files.write(qr.toPath(), "QR".getBytes());
        ContactsSelectActivity share = open(intent(0).putExtra("qrPath", qr.getPath()));
        select(share, "g1");
        send(share);
        idleUntil(() -> chat("g1").size() == before + 1);
        assertEquals(2, chat("g1").get(before).getAsJsonObject().get("messageType").getAsInt());
        // The message content is JSON whose url is fetched back through the base class.
        String url = JsonParser.parseString(text(chat("g1").get(before))).getAsJsonObject().get("url").getAsString();
        assertEquals("the receiver gets the uploaded picture", "QR", served(url));
        assertTrue("the picker closes", share.isFinishing());
    }

    @Test
    public void refusedTargets_retryDropsThem_confirmSendsToTheRest_detailsOpenTheErrors() throws Exception {
        appStarted();
        ContactsSelectActivity activity = open(intent(276).putExtra("recommendId", "u3").putExtra("recommendName", "Carol"));
        // Taking u1 out of g1's member list on the server makes g1 a refused target.
        server.group("g1").getAsJsonArray("members").remove(server.member("g1", "u1"));
        select(activity, "g1", "u2");
        send(activity);
        // The error popup with a retry button appears only when some target is refused.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_retry_tv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_details_tv).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardErrorActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the responses as JSON, including the refusal's code.
        assertTrue(details.getStringExtra("responsesJson").contains("41003"));

        // Confirming again reruns the check and brings the popup back for the retry path.
        send(activity);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_retry_tv) != null);
        // Retry removes the refused targets from the selection instead of sending.
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_retry_tv).performClick();
        assertEquals("g1 dropped", "Done(1)", confirmButton(activity).getText().toString());
        send(activity);
        idleUntil(activity::isFinishing);
        // Only the card to u2 went out, after the one message the chat held before.
        assertEquals(2, chat("u1|u2").size());

        ContactsSelectActivity again = open(intent(276).putExtra("recommendId", "u3").putExtra("recommendName", "Carol"));
        select(again, "g1", "u2");
        send(again);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_confirm_tv) != null);
        // Confirm sends to the targets that were not refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_confirm_tv).performClick();
        idleUntil(again::isFinishing);
        assertEquals(3, chat("u1|u2").size());
    }

    @Test
    public void aGroupRefusedLocallyBySendInterval_andAMissingMessageFinishesCleanly() throws Exception {
        // The user is set to u4 before the group loads and the app starts.
        setting(UserManager.KEY_USER_UID, "u4");
        boolean[] loaded = new boolean[1];
        // Loading g2 puts the group, with its send interval, where checkSendInterval finds it. Any
        // of the three callbacks counts as loaded.
        ImManager.getInstance().loadGroupInfo("g2", new GroupEntityCallback() {
            public void onGroupLoaded(com.eldara.imsdk.db.greendao.GroupEntity entity) {
                loaded[0] = true;
            }

            public void onRoleChanged(com.eldara.imsdk.db.greendao.GroupEntity entity, int oldRole) {
                loaded[0] = true;
            }

            public void onGroupUpdated(com.eldara.imsdk.db.greendao.GroupEntity entity) {
                loaded[0] = true;
            }

            public void onFail(int code, String msg) {
            }
        });
        idleUntil(() -> loaded[0]);
        // A send recorded just now means the interval has not passed, so g2 is refused on the
        // device.
        UserManager.getInstance().setLastSendTime("g2", System.currentTimeMillis());
        appStarted();
        ContactsSelectActivity activity = open(intent(276).putExtra("recommendId", "u3").putExtra("recommendName", "Carol"));
        select(activity, "g2");
        send(activity);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_confirm_tv) != null);
        // With every target refused there is no one left to send to, so the confirm button is
        // hidden.
        assertEquals("nobody left to send to", View.GONE,
                ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_confirm_tv).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_error_details_tv).performClick();
        // The local refusal appears in the details JSON with its own code.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("responsesJson").contains("-9999"));

        // Started without open, because the screen finishes before its tree fills when no message
        // with fp nope is held.
        ContactsSelectActivity missing = start(ContactsSelectActivity.class,
                intent(274).putExtra("chatId", "g1").putExtra("msgFp", "nope")).get();
        assertTrue(missing.isFinishing());
        assertEquals("The message to forward could not be found", ShadowToast.getTextOfLatestToast());
    }
}
