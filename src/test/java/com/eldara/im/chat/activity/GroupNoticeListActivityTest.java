package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldara.im.chat.R;
import com.eldara.im.chat.support.StandInServerTest;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.scwang.smart.refresh.layout.constant.RefreshState;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeListActivityTest extends StandInServerTest {

    private GroupNoticeListActivity open(String chatId, int role) {
        Intent intent = launched(context -> GroupNoticeListActivity.launch(context, chatId, role));
        return start(GroupNoticeListActivity.class, intent).get();
    }

    private GroupNoticeListActivity openG1(int role) throws Exception {
        GroupNoticeListActivity activity = open("g1", role);
        idleUntil(() -> activity.adapter.getData().size() == 3);
        return activity;
    }

    /**
     * autoRefresh returns true only when a refresh actually starts. Returning to RefreshState.None
     * marks it finished, whether it succeeded or failed.
     */
    private static void refresh(GroupNoticeListActivity activity) throws Exception {
        assertTrue(activity.mBinding.srl.autoRefresh());
        idleUntil(() -> activity.mBinding.srl.getState() == RefreshState.None);
    }

    /**
     * Some clicks start an activity only after a server reply, such as a row tap that first checks
     * the notice. So this polls before it takes the intent.
     */
    private static Intent nextStarted(GroupNoticeListActivity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsPageOne_refreshRestarts_loadMoreAppendsUntilTheTotal_newOpensAnEmptyEditor() throws Exception {
        GroupNoticeListActivity activity = openG1(1);
        assertEquals("n1", activity.adapter.getData().get(0).getNoticeId());

        // pageSize is read on each request. Setting it to 2 and refreshing reloads page one with
        // two items.
        activity.pageSize = 2;
        refresh(activity);
        assertEquals(2, activity.adapter.getData().size());
        JsonArray notices = server.group("g1").getAsJsonArray("notices");
        // Taking the notices array away makes the next page request fail. pageNumber staying at 1
        // shows that a failure does not advance the page, so the next load-more asks for page 2
        // again.
        server.group("g1").remove("notices");
        assertTrue(activity.mBinding.srl.autoLoadMore());
        idleUntil(() -> activity.mBinding.srl.getState() == RefreshState.None);
        assertEquals("a failed page is asked for again", 1, activity.pageNumber);
        // With the array restored, the retried page 2 adds n3 as the third row.
        server.group("g1").add("notices", notices);
        assertTrue(activity.mBinding.srl.autoLoadMore());
        idleUntil(() -> activity.adapter.getData().size() == 3);
        assertEquals("n3", activity.adapter.getData().get(2).getNoticeId());
        idleUntil(() -> !activity.mBinding.srl.isLoading());
        // The stop rule compares pages loaded times page size with the total. Here that is 2 × 2 =
        // 4 > 3, so autoLoadMore is refused.
        assertFalse("2 * 2 > 3: no more data", activity.mBinding.srl.autoLoadMore());

        TextView newButton = activity.findViewById(R.id.header_right_tv);
        assertEquals(View.VISIBLE, newButton.getVisibility());
        newButton.performClick();
        Intent editor = nextStarted(activity);
        assertEquals(GroupNoticeActivity.class.getName(), editor.getComponent().getClassName());
        // A new notice is started with empty strings for both extras, not with missing ones.
        assertEquals("", editor.getStringExtra("noticeJson"));
        assertEquals("", editor.getStringExtra("noticeId"));
    }

    @Test
    public void anExactMultipleAsksOnceMore_membersGetNoNewButton_anEmptyGroupShowsTheEmptyText() throws Exception {
        GroupNoticeListActivity activity = openG1(0);
        assertEquals(View.GONE, activity.findViewById(R.id.header_right_tv).getVisibility());
        activity.pageSize = 3;
        refresh(activity);
        // With pageSize 3 and three notices, 1 × 3 > 3 is false, so one more page is allowed. That
        // page adds nothing, pageNumber reaches 2, and 2 × 3 > 3 then refuses further loading.
        assertTrue("1 * 3 > 3 is false: more may remain", activity.mBinding.srl.autoLoadMore());
        idleUntil(() -> activity.pageNumber == 2 && !activity.mBinding.srl.isLoading());
        assertEquals(3, activity.adapter.getData().size());
        assertFalse(activity.mBinding.srl.autoLoadMore());

        // g2 has no notices. The adapter stays empty and the empty view shows its text.
        GroupNoticeListActivity empty = open("g2", 1);
        settle();
        assertTrue(empty.adapter.getData().isEmpty());
        assertEquals("No group notices yet", ((TextView) empty.emptyView.findViewById(R.id.no_data_tv)).getText().toString());
    }

    @Test
    public void rowActions_modifyOpensTheEditor_tapOpensTheDetail_deleteReloadsTheList() throws Exception {
        GroupNoticeListActivity activity = openG1(1);

        // Rows 0 to 2 hold n1, n2 and n3 in server order, which the later row clicks rely on.
        clickRow(activity.mBinding.rv, 0, R.id.bt_modify);
        Intent editor = nextStarted(activity);
        assertEquals(GroupNoticeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("n1", editor.getStringExtra("noticeId"));
        assertTrue(editor.getStringExtra("noticeJson").contains("Stand-up moves to 10:00."));

        clickRow(activity.mBinding.rv, 1, R.id.area);
        Intent detail = nextStarted(activity);
        assertEquals(GroupNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n2", detail.getStringExtra("noticeId"));
        assertEquals("g1", detail.getStringExtra("chatId"));
        // The detail screen receives the list's chatId and groupRole unchanged, along with the
        // tapped notice's id.
        assertEquals(1, detail.getIntExtra("groupRole", 0));

        clickRow(activity.mBinding.rv, 2, R.id.bt_delete);
        // The list shrinks to two because it is reloaded from the server after the delete, which
        // the noticeExists check confirms.
        idleUntil(() -> activity.adapter.getData().size() == 2);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(noticeExists("n3"));
    }

    @Test
    public void aNoticeDeletedMeanwhileToastsAndReloads_otherFailuresToastTheServerMessage() throws Exception {
        GroupNoticeListActivity activity = openG1(1);
        // n1 is removed on the server while row 0 still shows it. The tap asks the server first,
        // and a missing notice leads to a toast and a reload down to two rows.
        server.group("g1").getAsJsonArray("notices").remove(server.notice("g1", "n1"));

        clickRow(activity.mBinding.rv, 0, R.id.area);
        idleUntil(() -> activity.adapter.getData().size() == 2);
        assertEquals("This notice has been deleted", ShadowToast.getTextOfLatestToast());

        // An unknown createdBy makes the server reply with an error. Its message is toasted as-is,
        // and the row count stays at 2 because no reload follows.
        server.notice("g1", "n2").addProperty("createdBy", "nobody");
        clickRow(activity.mBinding.rv, 0, R.id.area);
        idleUntil(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, activity.adapter.getData().size());
    }

    /**
     * Any exception from server.notice counts as the notice being absent.
     */
    private boolean noticeExists(String noticeId) {
        try {
            server.notice("g1", noticeId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
