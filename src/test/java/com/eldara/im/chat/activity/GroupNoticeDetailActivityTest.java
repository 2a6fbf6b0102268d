package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.eldara.im.chat.R;
import com.eldara.im.chat.support.StandInServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import unnamed.LiveEventBus;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeDetailActivityTest extends StandInServerTest {

    /**
     * The intent comes from the activity's static launch method, so the extras are the ones real
     * callers send. The group is fixed at g1, and only the notice id and the role vary between
     * tests.
     */
    private GroupNoticeDetailActivity open(String noticeId, int role) {
        Intent intent = launched(context -> GroupNoticeDetailActivity.launch(context, "g1", noticeId, role));
        return start(GroupNoticeDetailActivity.class, intent).get();
    }

    @Test
    public void showsTheNotice_modifyOpensTheEditor_deleteRemovesItAndTellsTheList() throws Exception {
        GroupNoticeDetailActivity activity = open("n1", 1);
        // A non-null notice is the sign that loading has finished. Every assertion below reads
        // views that are filled from it.
        idleUntil(() -> activity.notice != null);

        assertEquals("Bob", activity.mBinding.tvName.getText().toString());
        assertEquals("Stand-up moves to 10:00.", activity.mBinding.tvContent.getText().toString());
        // The expected time uses the same pattern in the default time zone as the screen does, so
        // the comparison holds whatever zone the test JVM runs in.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(1765800000000L),
                activity.mBinding.tvTime.getText().toString());
        assertEquals(View.VISIBLE, activity.mBinding.tvTop.getVisibility());
        // The avatar drawable is set after loading, so this waits rather than asserts. For this
        // notice it ends at the default_avatar placeholder.
        idleUntil(() -> shadowOf(activity.mBinding.ivAvatar.getDrawable()).getCreatedFromResId() == R.mipmap.default_avatar);
        assertEquals(View.VISIBLE, activity.mBinding.btModify.getVisibility());

        activity.mBinding.btModify.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupNoticeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("n1", editor.getStringExtra("noticeId"));
        // The editor receives the whole notice as JSON. topStatus 1 matches the pinned badge that
        // tvTop showed above.
        assertTrue(editor.getStringExtra("noticeJson").contains("\"topStatus\":1"));

        // Clearing the channel first means the true value checked below can only come from this
        // delete.
        LiveEventBus.getInstance().getChannel("updateGroupNotice").setValue(null);
        activity.mBinding.btDelete.performClick();
        // The activity finishes itself after a successful delete, so isFinishing shows that the
        // server call has returned.
        idleUntil(activity::isFinishing);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(true, LiveEventBus.getInstance().getChannel("updateGroupNotice").getValue());
        assertEquals(2, server.group("g1").getAsJsonArray("notices").size());
    }

    @Test
    public void membersCannotManage_unpinnedHasNoBadge_aFailedLoadLeavesEmptyFieldsAndToasts() throws Exception {
        // With role 0 the manage buttons are INVISIBLE, not GONE, so they keep their layout space.
        // n2 is not pinned, so the badge is GONE.
        GroupNoticeDetailActivity member = open("n2", 0);
        idleUntil(() -> member.notice != null);
        assertEquals(View.INVISIBLE, member.mBinding.btModify.getVisibility());
        assertEquals(View.INVISIBLE, member.mBinding.btDelete.getVisibility());
        assertEquals(View.GONE, member.mBinding.tvTop.getVisibility());

        // n9 is not on the server, so the load fails. The test then gets the toast, the fields
        // stay empty and no badge is shown.
        GroupNoticeDetailActivity gone = open("n9", 1);
        idleUntil(() -> "the notice has been deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", gone.mBinding.tvName.getText().toString());
        assertEquals("", gone.mBinding.tvContent.getText().toString());
        assertEquals("", gone.mBinding.tvTime.getText().toString());
        assertEquals(View.GONE, gone.mBinding.tvTop.getVisibility());
    }
}
