/*
 * Checks the screen that lists group join requests, run in a real GroupApplyListActivity against
 * the local server's seeded data. Each test opens the screen through its static launcher and waits
 * for the adapter to fill. It then checks three things: the list, the paging and the bottom bar;
 * what agree and refuse store on the server; and how the check-all state follows taps. The
 * server's join requests and members are read back after each action. Switching the signed-in uid
 * to u2 before opening a screen shows another user's view of the same data.
 */
package com.eldara.im.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.eldara.im.chat.R;
import com.eldara.im.chat.activity.GroupApplyListActivity;
import com.eldara.base.http.HttpData;
import com.eldara.im.chat.api.GroupApplyListApi;
import com.eldara.im.chat.api.GroupApplyListApi.Result.RecordsBean;
import com.eldara.im.chat.support.StandInServerTest;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class GroupApplyListFragmentTest extends StandInServerTest {

    /**
     * Goes through the real launcher so the intent carries the activity's own extras. It assumes
     * the activity's first fragment is the list.
     */
    private GroupApplyListFragment open(String groupId, int type) {
        Intent intent = launched(context -> GroupApplyListActivity.start(context, groupId, type));
        GroupApplyListActivity host = start(GroupApplyListActivity.class, intent).get();
        return (GroupApplyListFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * A null group with type 0 lists every pending request for u1. The seed gives u1 three of them
     * (r1 to r3), and later tests address them by row index.
     */
    private GroupApplyListFragment openPending() throws Exception {
        GroupApplyListFragment fragment = open(null, 0);
        idleUntil(() -> fragment.adapter.getData().size() == 3);
        return fragment;
    }

    /**
     * autoRefresh() returns false when no refresh could start, so asserting it catches a screen
     * still busy. Waiting for RefreshState.None means the reply was applied and the header has
     * closed.
     */
    private static void refresh(GroupApplyListFragment fragment) throws Exception {
        assertTrue(fragment.binding.refreshLayout.autoRefresh());
        idleUntil(() -> fragment.binding.refreshLayout.getState() == RefreshState.None);
    }

    /**
     * Agree and refuse both ask first; nothing is sent until this confirm button is tapped in the
     * latest dialog.
     */
    private static void confirmPopup() {
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_tv).performClick();
    }

    /**
     * Reads the request as the server stores it. In these tests 1 means agreed and 2 refused.
     */
    private int status(String memreqUuid) throws Exception {
        return server.joinRequest(memreqUuid).get("beStatus").getAsInt();
    }

    /**
     * appStarted() loads u1's contacts first, which is why the group name comes from the contact
     * rather than the request. Opening the list marks the group_apply conversation read up to
     * m900. With u2 signed in, the name stored in the request itself is shown, and g1 narrows the
     * list to two rows.
     */
    @Test
    public void listsThePendingRequestsWithLocalGroupNames_andMarksTheNotificationsRead() throws Exception {
        appStarted();
        GroupApplyListFragment fragment = openPending();
        RecordsBean first = fragment.adapter.getData().get(0);
        assertEquals("r1", first.getMemreqUuid());
        assertEquals("the contact's name, not the request's", "Project team", first.getGroupName());
        assertEquals(View.VISIBLE, fragment.binding.bottomLl.getVisibility());
        idleUntil(() -> server.conversation("u1", "group_apply").has("readMsgId"));
        assertEquals("m900", server.conversation("u1", "group_apply").get("readMsgId").getAsString());

        setting(UserManager.KEY_USER_UID, "u2");
        GroupApplyListFragment unknownContacts = open("g1", 0);
        idleUntil(() -> unknownContacts.adapter.getData().size() == 2);
        assertEquals("Project (old name)", unknownContacts.adapter.getData().get(0).getGroupName());
    }

    /**
     * The rule is that no more pages load once page * pageSize >= total. With 3 records and
     * pageSize 2, the first page shows 2 and one more load brings 3. Because 2 * 2 >= 3, a further
     * load is refused. With pageSize 3, 1 * 3 >= 3 already stops after the first page. A reply
     * with total 0 and no records field, applied as a refresh, empties the list. Type 1 (one
     * handled request) and an empty list both hide the bottom bar.
     */
    @Test
    public void pagesUntilTheTotalByTheGreaterOrEqualRule_type1AndAnEmptyFirstPageHideTheBar() throws Exception {
        GroupApplyListFragment fragment = openPending();
        fragment.pageSize = 2;
        refresh(fragment);
        assertEquals(2, fragment.adapter.getData().size());
        assertTrue(fragment.binding.refreshLayout.autoLoadMore());
        idleUntil(() -> fragment.adapter.getData().size() == 3);
        idleUntil(() -> !fragment.binding.refreshLayout.isLoading());
        assertFalse(fragment.binding.refreshLayout.autoLoadMore());
        fragment.pageSize = 3;
        refresh(fragment);
        assertFalse("1 * 3 >= 3: no more", fragment.binding.refreshLayout.autoLoadMore());
        // The data object has no records member, so the fragment must treat a missing list as
        // empty rather than fail.
        HttpData<GroupApplyListApi.Result> noRecords = GsonUtils.getGson().fromJson("{\"code\":200,\"data\":{\"total\":0}}",
                new TypeToken<HttpData<GroupApplyListApi.Result>>() { }.getType());
        fragment.handleListResult(noRecords, true);
        assertTrue("a page without records is empty", fragment.adapter.getData().isEmpty());

        GroupApplyListFragment handled = open(null, 1);
        idleUntil(() -> handled.adapter.getData().size() == 1);
        assertEquals(View.GONE, handled.binding.bottomLl.getVisibility());
        setting(UserManager.KEY_USER_UID, "u2");
        GroupApplyListFragment empty = open("g2", 0);
        idleUntil(() -> empty.binding.bottomLl.getVisibility() == View.GONE);
        assertTrue(empty.adapter.getData().isEmpty());
    }

    /**
     * Agreeing r1 adds u5 to g1 with role 0. Rows can be checked by their checkbox (row 1) or by
     * tapping the row itself (row 2). Refusing the checked rows updates both on the server and
     * then clears the checked set.
     */
    @Test
    public void agreeOneRow_refuseTheCheckedRows_afterConfirming() throws Exception {
        GroupApplyListFragment fragment = openPending();
        clickRow(fragment.binding.rv, 0, R.id.agree_btn);
        confirmPopup();
        idleUntil(() -> fragment.adapter.getData().get(0).getBeStatus() == 1);
        assertEquals(1, status("r1"));
        assertEquals(0, server.member("g1", "u5").get("role").getAsInt());

        clickRow(fragment.binding.rv, 1, R.id.checkBox);
        clickRow(fragment.binding.rv, 2, R.id.item_group_apply_root);
        fragment.binding.refuseBtn.performClick();
        confirmPopup();
        // Waits on the last refused row, then checks the other one, which is already updated by
        // then.
        idleUntil(() -> fragment.adapter.getData().get(2).getBeStatus() == 2);
        assertEquals(2, fragment.adapter.getData().get(1).getBeStatus());
        assertEquals(2, status("r2"));
        assertEquals(2, status("r3"));
        assertTrue(fragment.adapter.getCheckedItems().isEmpty());
    }

    /**
     * Agree with nothing checked only toasts; getLatestDialog() is null because no dialog was
     * built in this test. Unchecking one row after check-all clears allChecked, and re-checking it
     * restores allChecked. The avatar opens the applicant's detail screen with userId u6.
     */
    @Test
    public void checkAllFollowsManualChanges_nothingCheckedToasts_avatarOpensTheApplicant() throws Exception {
        GroupApplyListFragment fragment = openPending();
        fragment.binding.agreeBtn.performClick();
        assertEquals("Nothing is selected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        fragment.binding.checkboxLl.performClick();
        assertEquals(3, fragment.adapter.getCheckedItems().size());
        clickRow(fragment.binding.rv, 0, R.id.checkBox);
        assertFalse(fragment.allChecked);
        assertEquals(2, fragment.adapter.getCheckedItems().size());
        clickRow(fragment.binding.rv, 0, R.id.checkBox);
        assertTrue(fragment.allChecked);

        clickRow(fragment.binding.rv, 1, R.id.avatar);
        Intent detail = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        // The detail screen is compared by class name, so this test needs no reference to its
        // class.
        assertEquals("com.eldara.imsdk.contact.activity.ContactDetailActivity", detail.getComponent().getClassName());
        assertEquals("u6", detail.getStringExtra("userId"));
    }
}
