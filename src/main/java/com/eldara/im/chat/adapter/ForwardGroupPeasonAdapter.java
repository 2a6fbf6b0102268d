/*
 * Binds each SecondNode search result into item_forward_target through a static helper that
 * ForwardNodeAdapter's target rows also use, so both lists draw targets the same way.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.imsdk.contact.bean.SecondNode;

import java.util.List;

import unnamed.ImageLoader;

/** Search results among the forward targets: avatar, name and whether it is selected. */
public class ForwardGroupPeasonAdapter extends BaseQuickAdapter<SecondNode, BaseViewHolder> {

    /** type: -1 for the plain list of results (the only kind this module shows). */
    public ForwardGroupPeasonAdapter(List<SecondNode> data, int type) {
        super(R.layout.item_forward_target, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SecondNode item) {
        bindTarget(holder, item);
    }

    /** Fills a row of item_forward_target. */
    static void bindTarget(BaseViewHolder holder, SecondNode item) {
        // The check box's background is swapped according to isSelected, so a row shows a change
        // only after it is rebound.
        holder.setText(R.id.target_name_tv, item.getNickNameOrRemark())
                .setBackgroundResource(R.id.target_check, item.isSelected()
                        ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck);
        // default_avatar shows while the image loads and when loading fails; the image is clipped
        // to a circle.
        ImageLoader.getInstance().load(item.getAvatar()).placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar).circle(true).into(holder.getView(R.id.target_avatar_iv));
    }
}
