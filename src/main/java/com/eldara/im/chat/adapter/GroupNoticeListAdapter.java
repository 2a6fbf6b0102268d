/*
 * Draws group notices as rows: creator name, formatted content, creation time, a pinned badge and
 * the creator's avatar. Two flags fixed at construction shape every row. rtl picks the badge
 * background for right-to-left layouts, and canManage shows or hides the modify and delete
 * buttons. Clicks on those buttons and on the row's area reach the screen as child clicks.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.imsdk.db.greendao.GroupEntity.GroupNoticeDTO;

import java.text.SimpleDateFormat;

import unnamed.ImageLoader;
import unnamed.NoticeContentFormatter;

/** Rows of the group notice list; modify and delete show only to those who can manage. */
public class GroupNoticeListAdapter extends BaseQuickAdapter<GroupNoticeDTO, BaseViewHolder> {

    private final boolean rtl;
    private final boolean canManage;

    public GroupNoticeListAdapter(boolean rtl, boolean canManage) {
        super(R.layout.item_group_notice_list);
        this.rtl = rtl;
        this.canManage = canManage;
        addChildClickViewIds(R.id.bt_modify, R.id.bt_delete, R.id.area);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupNoticeDTO item) {
        // The pinned badge shows only when topStatus is 1, and the time is createTime in
        // milliseconds formatted in local time. setVisible hides the buttons as invisible rather
        // than gone, so rows keep the same layout whatever canManage is.
        holder.setText(R.id.tv_name, item.getNoticeCreateNickName())
                .setText(R.id.tv_content, NoticeContentFormatter.format(item))
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime(),
                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")))
                .setGone(R.id.tv_top, item.getTopStatus() != 1)
                .setBackgroundResource(R.id.tv_top, rtl
                        ? R.drawable.bg_item_ac_group_notice_list_rv_top_rtl
                        : R.drawable.bg_item_ac_group_notice_list_rv_top)
                .setVisible(R.id.bt_modify, canManage)
                .setVisible(R.id.bt_delete, canManage);
        ImageLoader.getInstance()
                .load(item.getUserHeader())
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .circle(true)
                .into(holder.getView(R.id.iv_avatar));
    }
}
