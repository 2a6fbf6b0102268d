/*
 * Shows each emoji cell's drawable in the item_emoji layout.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.bean.EmojiBean;

import java.util.List;

/** A row of emoji cells, one image each; the backspace cell also shows its word. */
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {

    public QuickEmojiAdapter(List<EmojiBean> data) {
        super(R.layout.item_emoji, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiBean item) {
        holder.setImageResource(R.id.emoji_iv, item.drawableId);
        // Only itemType 2, the backspace cell, gets a spoken description, the delete string. Every
        // other cell has its description cleared, because recycled views may still carry the old
        // one.
        holder.getView(R.id.emoji_iv).setContentDescription(item.getItemType() == 2 ? getContext().getString(R.string.delete) : null);
    }
}
