package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eldara.im.chat.R;
import com.eldara.im.chat.support.StandInServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupSetManagerActivityTest extends StandInServerTest {

    /**
     * GroupContactActivity lives in another module, so intents are matched on the class name as a
     * string.
     */
    private static final String GROUP_CONTACT = "com.eldara.imsdk.contact.activity.GroupContactActivity";

    private GroupSetManagerActivity open(String chatId, int role) {
        Intent intent = launched(context -> GroupSetManagerActivity.launch(context, chatId, role));
        return start(GroupSetManagerActivity.class, intent).get();
    }

    /**
     * Reads a member's role from the server. Any lookup failure becomes an AssertionError, so the
     * helper can be polled inside idleUntil conditions.
     */
    private int role(String groupId, String userUid) {
        try {
            return server.member(groupId, userUid).get("role").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String adminName(GroupSetManagerActivity activity, int position) {
        return activity.adminAdapter.getData().get(position).getUserNickname();
    }

    @Test
    public void ownerSeesTheGroupAdminsAndTheMasterRow() throws Exception {
        // Role 2 gives the owner view. g1 has two admins, Bob and Carol, in server order.
        GroupSetManagerActivity activity = open("g1", 2);
        idleUntil(() -> activity.adminAdapter.getData().size() == 2);

        assertEquals("Bob", adminName(activity, 0));
        assertEquals("Carol", adminName(activity, 1));
        assertEquals("Group admins", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.mBinding.groupChangeMasterLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.groupAdminList.getVisibility());
        // When the admin list is shown, the change-admin row uses the top-rounded background.
        // Without admins it gets the fully rounded one, as checked below.
        assertEquals(R.drawable.selector_top_round_corner_12_white,
                shadowOf(activity.mBinding.groupChangeAdminLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void otherRolesHideTheMasterRow_aGroupWithoutAdminsHidesTheList() throws Exception {
        GroupSetManagerActivity admin = open("g2", 1);
        settle();
        assertEquals(View.GONE, admin.mBinding.groupChangeMasterLayout.getVisibility());
        assertEquals(View.GONE, admin.mBinding.groupAdminList.getVisibility());
        assertEquals(R.drawable.selector_round_corner_12_white,
                shadowOf(admin.mBinding.groupChangeAdminLayout.getBackground()).getCreatedFromResId());

        // This intent has no groupRole extra. The master row still stays hidden, so a missing role
        // behaves like a non-owner.
        Intent noRole = new Intent(RuntimeEnvironment.getApplication(), GroupSetManagerActivity.class)
                .putExtra("chatId", "g1");
        GroupSetManagerActivity member = start(GroupSetManagerActivity.class, noRole).get();
        assertEquals(View.GONE, member.mBinding.groupChangeMasterLayout.getVisibility());
    }

    @Test
    public void removingAnAdminReachesTheServer() throws Exception {
        GroupSetManagerActivity activity = open("g1", 2);
        idleUntil(() -> activity.adminAdapter.getData().size() == 2);
        // The RecyclerView lays out after the data changes, so the row's view holder may not exist
        // yet.
        idleUntil(() -> activity.mBinding.adminRv.findViewHolderForAdapterPosition(0) != null);

        activity.mBinding.adminRv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.admin_remove_tv).performClick();

        // The adapter drops Bob at once, but the server's role change arrives later, which is why
        // the role is polled. Carol, u3, keeps role 1.
        assertEquals("Carol", adminName(activity, 0));
        idleUntil(() -> role("g1", "u2") == 0);
        assertEquals(1, role("g1", "u3"));
    }

    @Test
    public void pickersStartGroupContact_anOkResultReloadsTheAdmins() throws Exception {
        GroupSetManagerActivity activity = open("g1", 2);
        idleUntil(() -> activity.adminAdapter.getData().size() == 2);
        ShadowActivity shadow = shadowOf(activity);

        activity.mBinding.groupChangeMasterLayout.performClick();
        Intent master = shadow.getNextStartedActivity();
        assertEquals(GROUP_CONTACT, master.getComponent().getClassName());
        assertEquals("g1", master.getStringExtra("mChatId"));
        // The master picker uses operateType 1 and is started without a result. The admin picker
        // below uses operateType 2 and request code 104.
        assertEquals(1, master.getIntExtra("operateType", 0));

        activity.mBinding.groupChangeAdminLayout.performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(104, picker.requestCode);
        assertEquals(GROUP_CONTACT, picker.intent.getComponent().getClassName());
        assertEquals("g1", picker.intent.getStringExtra("mChatId"));
        assertEquals(2, picker.intent.getIntExtra("operateType", 0));

        // the picker (another module) makes Dave an admin on the server, then returns OK
        server.member("g1", "u4").addProperty("role", 1);
        // An OK result for request 104 reloads the admins from the server. The reload picks up
        // Dave as the third entry.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, null);
        idleUntil(() -> activity.adminAdapter.getData().size() == 3);
        assertEquals("Dave", adminName(activity, 2));

        // the picker takes every admin role away: the reload empties and hides the list
        for (String uid : new String[]{"u2", "u3", "u4"}) {
            server.member("g1", uid).addProperty("role", 0);
        }
        activity.mBinding.groupChangeAdminLayout.performClick();
        // A second pick returns OK after every admin role has been cleared on the server. The
        // reload leaves the adapter empty and hides the list.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleUntil(() -> activity.adminAdapter.getData().isEmpty());
        assertEquals(View.GONE, activity.mBinding.groupAdminList.getVisibility());
    }
}
