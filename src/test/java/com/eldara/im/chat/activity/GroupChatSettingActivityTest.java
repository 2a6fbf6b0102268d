package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.GroupSettingMemberAdapter;
import com.eldara.im.chat.support.StandInServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConversationManager;
import unnamed.UserManager;

/**
 * Tests GroupChatSettingActivity against the server: the loaded fields, the role and setting rules
 * that hide the count and management rows, and switches that write msgTop and msgNoPromt and flip
 * back on failure. It also covers clearing history with its activity result, quitting or
 * transferring ownership, and the screen each row opens. controller() builds the intent with
 * createIntent and the held name "Held name". open() waits for the group, then settles so the
 * delayed rebinding of the switches has run. memberEntry binds one strip item by position and
 * clicks it, and clicked taps a row and returns the started intent or null. A fixed 412dp width
 * keeps the strip's child count and edge checks stable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w412dp")
public class GroupChatSettingActivityTest extends StandInServerTest {

    /**
     * Contact screens are compared by class-name string under this package prefix.
     */
    private static final String CONTACT = "com.eldara.imsdk.contact.activity.";

    private ActivityController<GroupChatSettingActivity> controller(String chatId) {
        Intent intent = GroupChatSettingActivity.createIntent(RuntimeEnvironment.getApplication(), chatId, "Held name", "");
        return start(GroupChatSettingActivity.class, intent);
    }

    /** Opened and loaded, with the switches bound again (500 ms after the load). */
    private GroupChatSettingActivity open(String chatId) throws Exception {
        GroupChatSettingActivity activity = controller(chatId).get();
        idleUntil(() -> activity.groupEntity != null);
        settle();
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent memberEntry(GroupChatSettingActivity activity, int position) {
        // A holder is created and bound outside the strip, so any position can be clicked whether
        // or not it is laid out.
        GroupSettingMemberAdapter.Holder holder = activity.memberAdapter.onCreateViewHolder(
                activity.mBinding.groupInfoLayout.chatGroupInfoRv, 0);
        activity.memberAdapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void confirmPopup() {
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
    }

    private Intent clicked(GroupChatSettingActivity activity, View row) {
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheLoadedGroup() throws Exception {
        GroupChatSettingActivity activity = controller("g1").get();
        idleUntil(() -> activity.groupEntity != null);
        // The robot count is waited for on its own, after the group has loaded.
        idleUntil(() -> text(activity.mBinding.robotNumTv).equals("2 robots"));

        assertEquals("Project team", text(activity.mBinding.groupInfoLayout.groupSettingNameTv));
        assertEquals("Alice (lead)", text(activity.mBinding.groupNickName));
        assertEquals("(4)", text(activity.mBinding.groupInfoLayout.chatGroupCount));
        assertEquals("Stand-up moves to 10:00.", text(activity.mBinding.chatGroupNoticeLayout.groupNotice));
        assertEquals(View.VISIBLE, activity.mBinding.groupInfoQrCodeLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.groupChatManagerLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.groupInfoLayout.chatManageRightArrow.getVisibility());
        assertTrue(activity.mBinding.groupSettingUpSwitch.isChecked());
        // Positions 3 and 4 are the add and remove entries clicked at the end of this test.
        assertEquals("3 of the 4 members fit before the entries", 5, activity.memberAdapter.getItemCount());
        assertNotNull("no avatar: the placeholder", activity.mBinding.groupInfoLayout.groupSettingAvatar.getDrawable());
        RecyclerView strip = activity.mBinding.groupInfoLayout.chatGroupInfoRv;
        // Idling the main looper lets the RecyclerView lay out its children before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the count is laid out", 5, strip.getChildCount());
        View last = strip.getChildAt(4);
        assertEquals("Remove", text(last.findViewById(R.id.member_name_tv)));
        // The Remove item's right edge must stay within the strip's width minus its right padding.
        assertTrue("Remove lies inside the card", last.getRight() <= strip.getWidth() - strip.getPaddingRight());

        Intent add = memberEntry(activity, 3);
        assertEquals(CONTACT + "ContactInviteNewActivity", add.getComponent().getClassName());
        // The owner adds members without verification, and Remove receives the owner's role, 2.
        assertFalse("the owner adds without verification", add.getBooleanExtra("needVerify", true));
        Intent remove = memberEntry(activity, 4);
        assertEquals(CONTACT + "ContactRemoveActivity", remove.getComponent().getClassName());
        assertEquals(2, remove.getIntExtra("mGroupRole", 0));
    }

    @Test
    public void countAndVisibilityRules() throws Exception {
        // As member u4, the count stays blank, the manager row and arrow are hidden, and the name
        // row is disabled.
        setting(UserManager.KEY_USER_UID, "u4");
        GroupChatSettingActivity member = open("g1");
        assertEquals("admins-only count by default", "", text(member.mBinding.groupInfoLayout.chatGroupCount));
        assertEquals(View.GONE, member.mBinding.groupChatManagerLayout.getVisibility());
        assertEquals(View.GONE, member.mBinding.groupInfoLayout.chatManageRightArrow.getVisibility());
        assertFalse(member.mBinding.groupInfoLayout.groupNameLayout.isEnabled());
        assertEquals("no remove entry", 5, member.memberAdapter.getItemCount());
        // Without a remove entry, position 4 is the add entry, and for a member it asks for
        // verification.
        assertTrue(memberEntry(member, 4).getBooleanExtra("needVerify", false));

        // onlyAllowAdminViewGroupPersonCount 0 shows the count to members; with 1,
        // KEY_SHOW_MEMBER_COUNT set to true shows it as well.
        setting(UserManager.KEY_BOOT_INFO, "{\"configInfo\":{\"onlyAllowAdminViewGroupPersonCount\":0}}");
        assertEquals("(4)", text(open("g1").mBinding.groupInfoLayout.chatGroupCount));
        setting(UserManager.KEY_BOOT_INFO, "{\"configInfo\":{\"onlyAllowAdminViewGroupPersonCount\":1}}");
        setting(UserManager.KEY_SHOW_MEMBER_COUNT, "true");
        assertEquals("(4)", text(open("g1").mBinding.groupInfoLayout.chatGroupCount));

        // The private group g2 hides the QR row, shows the empty-notice text, and opens no member
        // list until KEY_MEMBER_LIST_SWITCH is true.
        GroupChatSettingActivity privateGroup = open("g2");
        assertEquals(View.GONE, privateGroup.mBinding.groupInfoQrCodeLayout.getVisibility());
        assertEquals("No notice yet", text(privateGroup.mBinding.chatGroupNoticeLayout.groupNotice));
        assertNull("private group, role 0", clicked(privateGroup, privateGroup.mBinding.groupInfoLayout.groupMemberLayout));
        setting(UserManager.KEY_MEMBER_LIST_SWITCH, "true");
        assertEquals(CONTACT + "GroupContactActivity",
                clicked(privateGroup, privateGroup.mBinding.groupInfoLayout.groupMemberLayout).getComponent().getClassName());

        // Turning the delete-history switch off hides its row at once, before g9's load fails with
        // the server's toast.
        setting(UserManager.KEY_DELETE_HISTORY_SWITCH, "false");
        GroupChatSettingActivity failed = controller("g9").get();
        assertEquals(View.GONE, failed.mBinding.groupDeleteHistoryTv.getVisibility());
        idleUntil(() -> "no such group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the intent's name stays", "Held name", text(failed.mBinding.groupInfoLayout.groupSettingNameTv));
        assertEquals(View.GONE, failed.mBinding.groupChatManagerLayout.getVisibility());
    }

    @Test
    public void switchesReachTheServer_andFlipBackOnFailure() throws Exception {
        GroupChatSettingActivity activity = open("g1");
        // Turning the pin switch off writes msgTop false to the server, and a local conversation
        // appears.
        activity.mBinding.groupSettingUpSwitch.performClick();
        idleUntil(() -> !server.conversation("u1", "g1").get("msgTop").getAsBoolean());
        idleUntil(() -> ConversationManager.getInstance().getConversation("g1") != null);
        activity.mBinding.groupChatManagerNoPromt.performClick();
        idleUntil(() -> server.conversation("u1", "g1").get("msgNoPromt").getAsBoolean());

        // With the server stopped, the click unchecks the switch at once, the failure checks it
        // again, and settling shows nothing undoes that afterwards.
        server.stop();
        activity.mBinding.groupChatManagerNoPromt.performClick();
        assertFalse(activity.mBinding.groupChatManagerNoPromt.isChecked());
        idleUntil(() -> activity.mBinding.groupChatManagerNoPromt.isChecked());
        settle();
        assertTrue(activity.mBinding.groupChatManagerNoPromt.isChecked());
    }

    @Test
    public void clearHistory_confirmedClearsOnTheServer_andFinishReportsIt() throws Exception {
        GroupChatSettingActivity activity = open("g1");
        // A confirmed clear sets historyClearedAt and shows a toast; finishing then returns
        // RESULT_OK with isClearHistory true, the result the group chat reacts to.
        activity.mBinding.groupDeleteHistoryTv.performClick();
        confirmPopup();
        idleUntil(() -> server.conversation("u1", "g1").has("historyClearedAt"));
        idleUntil(() -> "Chat history cleared".equals(ShadowToast.getTextOfLatestToast()));
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isClearHistory", false));

        GroupChatSettingActivity failing = open("g1");
        // The failing clear leaves isClearHistory false in the result.
        server.stop();
        failing.mBinding.groupDeleteHistoryTv.performClick();
        confirmPopup();
        idleUntil(() -> "Could not clear the chat history".equals(ShadowToast.getTextOfLatestToast()));
        failing.finish();
        assertFalse(shadowOf(failing).getResultIntent().getBooleanExtra("isClearHistory", true));
    }

    @Test
    public void quit_aMemberLeavesAndGoesToTheMainScreen_theOwnerIsAskedToTransfer() throws Exception {
        setting(UserManager.KEY_USER_UID, "u4");
        GroupChatSettingActivity member = open("g1");
        // The pin switch is turned on first so that a local conversation exists for the quit to
        // remove.
        member.mBinding.groupSettingUpSwitch.performClick();
        idleUntil(() -> ConversationManager.getInstance().getConversation("g1") != null);
        // A confirmed quit sends u4 to MainActivity, deletes the local conversation and brings g1
        // from 4 members down to 3.
        member.mBinding.groupQuitTv.performClick();
        confirmPopup();
        idleUntil(() -> shadowOf(member).peekNextStartedActivity() != null);
        assertEquals("com.eldara.im.MainActivity", shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        assertNull(ConversationManager.getInstance().getConversation("g1"));
        assertEquals(3, server.group("g1").getAsJsonArray("members").size());

        setting(UserManager.KEY_USER_UID, "u1");
        GroupChatSettingActivity owner = open("g1");
        // The owner's quit dialog asks to transfer instead, and confirming opens
        // GroupContactActivity with operateType 1 and leaves the members at 3.
        owner.mBinding.groupQuitTv.performClick();
        assertEquals("Transfer", text(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv)));
        confirmPopup();
        Intent transfer = shadowOf(owner).getNextStartedActivity();
        assertEquals(CONTACT + "GroupContactActivity", transfer.getComponent().getClassName());
        assertEquals(1, transfer.getIntExtra("operateType", 0));
        assertEquals(3, server.group("g1").getAsJsonArray("members").size());
    }

    @Test
    public void everyRowOpensItsScreen_andReloadsAreHonoured() throws Exception {
        // The controller is kept so a new intent can be delivered to the same activity at the end.
        ActivityController<GroupChatSettingActivity> controller = controller("g1");
        GroupChatSettingActivity activity = controller.get();
        idleUntil(() -> activity.groupEntity != null);

        assertEquals(2, clicked(activity, activity.mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout).getIntExtra("groupRole", 0));
        assertEquals("Project team", clicked(activity, activity.mBinding.groupInfoLayout.groupNameLayout).getStringExtra("groupName"));
        // The QR screen receives the intent's held name, not the loaded "Project team".
        assertEquals("Held name", clicked(activity, activity.mBinding.groupInfoQrCodeLayout).getStringExtra("groupName"));
        assertTrue(clicked(activity, activity.mBinding.groupInfoLayout.groupMemberLayout).getBooleanExtra("isOpenActive", false));
        Intent history = clicked(activity, activity.mBinding.groupSettingSearchHistory);
        assertEquals(ChatHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertFalse(history.getBooleanExtra("closeSearchUser", true));
        assertEquals("Alice (lead)", clicked(activity, activity.mBinding.groupChatManagerNickLayout).getStringExtra("nickName"));
        Intent manage = clicked(activity, activity.mBinding.groupChatManagerLayout);
        assertEquals(2, manage.getIntExtra("groupRole", 0));
        assertTrue(manage.getBooleanExtra("needVerify", false) && manage.getBooleanExtra("showQrCode", false));
        assertEquals("1", clicked(activity, activity.mBinding.groupComplaintTv).getStringExtra("type"));
        assertEquals(GroupRobotListActivity.class.getName(),
                clicked(activity, activity.mBinding.groupRobotLayout).getComponent().getClassName());

        // A new intent with isNeedRefresh reloads the group, and so does an OK result for request
        // code 107; each reload picks up a server-side rename.
        server.group("g1").addProperty("groupName", "Renamed");
        controller.newIntent(new Intent().putExtra("isNeedRefresh", true).putExtra("chatId", "g1"));
        idleUntil(() -> "Renamed".equals(activity.groupEntity.getGroupName()));
        server.group("g1").addProperty("groupName", "Renamed again");
        activity.onActivityResult(107, Activity.RESULT_OK, null);
        idleUntil(() -> "Renamed again".equals(text(activity.mBinding.groupInfoLayout.groupSettingNameTv)));
    }
}
