/*
 * Builds an Intent carrying the group id and list type, then on first creation fills the content
 * view with a GroupApplyListFragment made from those two extras.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eldara.im.chat.fragment.GroupApplyListFragment;

/** Hosts the join-request list: of one group ("groupId"), or of every group the user manages (none). */
public class GroupApplyListActivity extends AppCompatActivity {

    /** type 0 lists the pending requests, type 1 the handled ones. */
    public static void start(Context context, String groupId, int type) {
        context.startActivity(new Intent(context, GroupApplyListActivity.class)
                .putExtra("groupId", groupId).putExtra("type", type));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            // A missing type extra reads as 1, the handled list; a missing group id reads as null.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, GroupApplyListFragment.newInstance(
                    getIntent().getStringExtra("groupId"), getIntent().getIntExtra("type", 1))).commitNow();
        }
    }
}
