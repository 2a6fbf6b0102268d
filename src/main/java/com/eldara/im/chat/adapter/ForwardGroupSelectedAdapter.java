/*
 * Reuses the row binding of MessageForwardConfirmPopup's ForwardRvAdapter on a layout with a
 * delete button, and makes that button visible and clickable.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.pop.MessageForwardConfirmPopup;
import com.eldara.imsdk.contact.bean.SecondNode;

import java.util.List;

/** The strip of selected targets, each with a delete button (child click bt_delete). */
public class ForwardGroupSelectedAdapter extends MessageForwardConfirmPopup.ForwardRvAdapter {

    public ForwardGroupSelectedAdapter(List<SecondNode> data) {
        super(R.layout.item_contacts_select_seleted_rv, data);
        addChildClickViewIds(R.id.bt_delete);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SecondNode item) {
        super.convert(holder, item);
        // This is set after super.convert, so for each row this visibility is the last word on
        // bt_delete.
        holder.setVisible(R.id.bt_delete, true);
    }
}
