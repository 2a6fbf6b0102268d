/*
 * Binds each EmojiPackage's name into item_emoji_package and paints the row's background from its
 * isSelect flag.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.bean.EmojiPackage;

import java.util.List;

/** The package tabs under the emoji panel; the selected one is highlighted. */
public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {

    public EmojiPackageAdapter(List<EmojiPackage> data) {
        super(R.layout.item_emoji_package, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiPackage item) {
        // The highlight follows isSelect alone, so moving the selection needs both packages' flags
        // changed and both rows rebound.
        holder.setText(R.id.package_name_tv, item.name)
                .setBackgroundResource(R.id.package_name_tv, item.isSelect ? R.color.color_pressed : android.R.color.transparent);
    }
}
