/*
 * Looks up the chat screen's bottom bar, call panel and group notice views once and keeps them as
 * fields. inflate creates activity_chat without a parent and passes its root to bind, which runs
 * the lookups. getRoot returns that root for the screen to show.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;
import com.eldara.im.chat.view.ChatBottomBar;
import com.eldara.im.chat.view.ChatCallPanel;

/** Hand-written binding of activity_chat. */
public final class ActivityChatBinding implements ViewBinding {

    private final View rootView;
    public final ChatBottomBar chatBottomBar;
    public final ChatCallPanel areaCallPanel;
    public final View areaGroupNotice;
    public final TextView tvGroupNotice;
    public final View btGroupNoticeClose;

    /**
     * The lookups run once here, so later code reads the fields instead of searching the view
     * tree.
     */
    private ActivityChatBinding(View rootView) {
        this.rootView = rootView;
        chatBottomBar = rootView.findViewById(R.id.chat_bottom_bar);
        areaCallPanel = rootView.findViewById(R.id.area_call_panel);
        areaGroupNotice = rootView.findViewById(R.id.area_group_notice);
        tvGroupNotice = rootView.findViewById(R.id.tv_group_notice);
        btGroupNoticeClose = rootView.findViewById(R.id.bt_group_notice_close);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the root gets its layout params from whatever attaches it.
        return bind(inflater.inflate(R.layout.activity_chat, null, false));
    }

    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        return new ActivityChatBinding(rootView);
    }
}
