/*
 * Holds the views of the group-notice detail screen: an avatar, a name, content and time texts, a
 * top marker, and modify and delete buttons. inflate builds the layout with no parent, and bind
 * looks up every view once in the constructor. Because the fields are final, they keep those views
 * for the life of the binding.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of activity_group_notice_detail. */
public final class ActivityGroupNoticeDetailBinding implements ViewBinding {

    private final View rootView;
    /**
     * Both buttons are plain Views, so only clicks and visibility are reachable without a cast.
     */
    public final View btModify;
    public final View btDelete;
    public final TextView tvTop;
    public final TextView tvName;
    public final TextView tvContent;
    public final TextView tvTime;
    /**
     * Typed ImageView, so a view of another class at iv_avatar fails the assignment cast.
     */
    public final ImageView ivAvatar;

    private ActivityGroupNoticeDetailBinding(View rootView) {
        this.rootView = rootView;
        btModify = rootView.findViewById(R.id.bt_modify);
        btDelete = rootView.findViewById(R.id.bt_delete);
        tvTop = rootView.findViewById(R.id.tv_top);
        tvName = rootView.findViewById(R.id.tv_name);
        tvContent = rootView.findViewById(R.id.tv_content);
        tvTime = rootView.findViewById(R.id.tv_time);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupNoticeDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_group_notice_detail, null, false));
    }

    @NonNull
    public static ActivityGroupNoticeDetailBinding bind(@NonNull View rootView) {
        return new ActivityGroupNoticeDetailBinding(rootView);
    }
}
