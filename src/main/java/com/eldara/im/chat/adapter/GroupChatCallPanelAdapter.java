/*
 * Binds one call participant per cell: the name as text and the avatar loaded as a circle.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.imsdk.netty.model.call.CallMemberDTO;

import unnamed.ImageLoader;

/** The participants of a group call: avatar and name each. */
public class GroupChatCallPanelAdapter extends BaseQuickAdapter<CallMemberDTO, BaseViewHolder> {

    public GroupChatCallPanelAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CallMemberDTO item) {
        holder.setText(R.id.member_name_tv, item.getName());
        // The default avatar shows while the image loads and stays if the load fails, so no cell
        // is left blank.
        ImageLoader.getInstance().load(item.getAvatar()).placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar).circle(true).into(holder.getView(R.id.member_avatar_iv));
    }
}
