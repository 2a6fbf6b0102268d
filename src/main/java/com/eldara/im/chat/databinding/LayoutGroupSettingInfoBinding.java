/*
 * Looks up the views inside the group-info section of the group settings screen: a name text, an
 * avatar, a RecyclerView with a count label, an arrow, and a name row and a member row. It has no
 * inflate. ActivityGroupChatSettingBinding finds the section by its include id and passes it to
 * bind, so every lookup is limited to that section's subtree.
 */
package com.eldara.im.chat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of layout_group_setting_info (included by activity_group_chat_setting). */
public final class LayoutGroupSettingInfoBinding implements ViewBinding {

    private final View rootView;
    public final TextView groupSettingNameTv;
    public final ImageView groupSettingAvatar;
    public final RecyclerView chatGroupInfoRv;
    public final TextView chatGroupCount;
    public final View chatManageRightArrow;
    public final View groupNameLayout;
    public final View groupMemberLayout;

    /**
     * rootView is the section view, not the screen root, so getRoot returns only the section.
     */
    private LayoutGroupSettingInfoBinding(View rootView) {
        this.rootView = rootView;
        groupSettingNameTv = rootView.findViewById(R.id.group_setting_name_tv);
        groupSettingAvatar = rootView.findViewById(R.id.group_setting_avatar);
        chatGroupInfoRv = rootView.findViewById(R.id.chat_group_info_rv);
        chatGroupCount = rootView.findViewById(R.id.chat_group_count);
        chatManageRightArrow = rootView.findViewById(R.id.chat_manage_right_arrow);
        groupNameLayout = rootView.findViewById(R.id.group_name_layout);
        groupMemberLayout = rootView.findViewById(R.id.group_member_layout);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGroupSettingInfoBinding bind(@NonNull View rootView) {
        return new LayoutGroupSettingInfoBinding(rootView);
    }
}
