/*
 * Wraps the group-notice section that ActivityGroupChatSettingBinding finds by id and passes to
 * bind. Only the notice text is looked up inside it.
 */
package com.eldara.im.chat.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of layout_group_setting_notice (included by activity_group_chat_setting). */
public final class LayoutGroupSettingNoticeBinding implements ViewBinding {

    private final View rootView;
    public final View chatGroupNoticeLayout;
    public final TextView groupNotice;

    private LayoutGroupSettingNoticeBinding(View rootView) {
        this.rootView = rootView;
        // The section view itself is exposed under its own name as well as through getRoot, so no
        // lookup is needed for it.
        chatGroupNoticeLayout = rootView;
        groupNotice = rootView.findViewById(R.id.group_notice);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGroupSettingNoticeBinding bind(@NonNull View rootView) {
        return new LayoutGroupSettingNoticeBinding(rootView);
    }
}
