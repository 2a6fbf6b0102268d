/*
 * Binds each GroupMember's nickname into the given row layout and registers the remove view for
 * child clicks, so the handler runs with the tapped row's position.
 */
package com.eldara.im.chat.adapter;

import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.imsdk.netty.model.GroupMember;

/**
 * The group's admins, one row each. A row's remove action takes the row out of the list and
 * hands the admin's uid to the listener, which tells the server.
 */
public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    public interface OnAdminClickListener {
        void onAdminClick(String adminId);
    }

    public AdminAdapter(Context context, @LayoutRes int layoutResId, OnAdminClickListener listener) {
        super(layoutResId);
        addChildClickViewIds(R.id.admin_remove_tv);
        setOnItemChildClickListener((adapter, view, position) -> {
            // The member is read before removeAt, because after removal that position holds the
            // next row or nothing.
            GroupMember admin = getItem(position);
            removeAt(position);
            // The row is already gone when the listener runs, and nothing here puts it back
            // whatever the listener's work leads to.
            listener.onAdminClick(admin.getUserUid());
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupMember item) {
        holder.setText(R.id.admin_name_tv, item.getUserNickname());
    }
}
