/*
 * Gathers the views of the group-chat settings screen, including two nested bindings for the
 * included group-info and group-notice sections. The constructor finds each include by its id in
 * this tree and hands that view to the nested binding's bind. Each nested binding then does its
 * own lookups inside that section, so all three bindings share one view tree. Every other field is
 * a single findViewById on the screen root.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.base.view.custom.button.SwitchButton;
import com.eldara.im.chat.R;

/** Hand-written binding of activity_group_chat_setting. */
public final class ActivityGroupChatSettingBinding implements ViewBinding {

    private final View rootView;
    /**
     * The lookups in LayoutGroupSettingInfoBinding search only under the view found at
     * group_info_layout, so ids inside that section are resolved within it rather than across the
     * whole screen.
     */
    public final LayoutGroupSettingInfoBinding groupInfoLayout;
    public final LayoutGroupSettingNoticeBinding chatGroupNoticeLayout;
    public final View groupDeleteHistoryTv;
    /**
     * SwitchButton comes from the base module, and the cast on assignment requires that exact
     * widget class at this id.
     */
    public final SwitchButton groupSettingUpSwitch;
    public final SwitchButton groupChatManagerNoPromt;
    public final TextView robotNumTv;
    public final TextView groupNickName;
    public final View groupChatManagerLayout;
    public final View groupInfoQrCodeLayout;
    public final View viewLine;
    public final View groupSettingSearchHistory;
    public final View groupChatManagerNickLayout;
    public final View groupComplaintTv;
    public final View groupQuitTv;
    public final View groupRobotLayout;

    private ActivityGroupChatSettingBinding(View rootView) {
        this.rootView = rootView;
        // The layout must contain this include id. Otherwise null reaches the nested constructor,
        // whose first findViewById call throws NullPointerException.
        groupInfoLayout = LayoutGroupSettingInfoBinding.bind(rootView.findViewById(R.id.group_info_layout));
        // The notice binding stores the view it receives as its own chatGroupNoticeLayout, so
        // chatGroupNoticeLayout.chatGroupNoticeLayout and chatGroupNoticeLayout.getRoot() are both
        // the view found here.
        chatGroupNoticeLayout = LayoutGroupSettingNoticeBinding.bind(rootView.findViewById(R.id.chat_group_notice_layout));
        groupDeleteHistoryTv = rootView.findViewById(R.id.group_delete_history_tv);
        groupSettingUpSwitch = rootView.findViewById(R.id.group_setting_up_switch);
        groupChatManagerNoPromt = rootView.findViewById(R.id.group_chat_manager_no_promt);
        robotNumTv = rootView.findViewById(R.id.robot_num_tv);
        groupNickName = rootView.findViewById(R.id.group_nick_name);
        groupChatManagerLayout = rootView.findViewById(R.id.group_chat_manager_layout);
        groupInfoQrCodeLayout = rootView.findViewById(R.id.group_info_qr_code_layout);
        viewLine = rootView.findViewById(R.id.view_line);
        groupSettingSearchHistory = rootView.findViewById(R.id.group_setting_search_history);
        groupChatManagerNickLayout = rootView.findViewById(R.id.group_chat_manager_nick_layout);
        groupComplaintTv = rootView.findViewById(R.id.group_complaint_tv);
        groupQuitTv = rootView.findViewById(R.id.group_quit_tv);
        groupRobotLayout = rootView.findViewById(R.id.group_robot_layout);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupChatSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_group_chat_setting, null, false));
    }

    @NonNull
    public static ActivityGroupChatSettingBinding bind(@NonNull View rootView) {
        return new ActivityGroupChatSettingBinding(rootView);
    }
}
