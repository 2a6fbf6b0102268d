/*
 * Lists the actions of a message popup, each text shown in its own colour resource. The colour is
 * resolved against the adapter's context at bind time, inside the item_emoji_package layout's
 * package_name_tv view.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;

import java.util.List;

/** The actions of a message popup, one text each, in its colour. */
public class MsgLongActionPopRvAdapter extends BaseQuickAdapter<MsgLongActionPopRvAdapter.ActionItem, BaseViewHolder> {

    public static class ActionItem {
        private final String text;
        /**
         * A colour resource id, not a colour value; convert resolves it with ContextCompat.
         */
        private final int color;

        public ActionItem(String text) {
            // Without a colour, the action uses the ordinary text colour.
            this(text, R.color.color_text);
        }

        public ActionItem(String text, @ColorRes int color) {
            this.text = text;
            this.color = color;
        }

        public String getText() {
            return text;
        }
    }

    public MsgLongActionPopRvAdapter(List<ActionItem> data) {
        super(R.layout.item_emoji_package, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ActionItem item) {
        holder.setText(R.id.package_name_tv, item.text)
                .setTextColor(R.id.package_name_tv, ContextCompat.getColor(getContext(), item.color));
    }
}
