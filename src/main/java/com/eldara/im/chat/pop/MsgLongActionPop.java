/*
 * Builds an attach-style XPopup holding a horizontal RecyclerView of actions backed by
 * MsgLongActionPopRvAdapter. No click handling is installed until setOnActionClickListener is
 * called. After that, a tap first dismisses the popup through DialogBuilder and then passes the
 * tapped position and its item to the listener.
 */
package com.eldara.im.chat.pop;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldara.im.chat.adapter.MsgLongActionPopRvAdapter;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.List;

import unnamed.DialogBuilder;

/** The actions offered on a long press, beside the view pressed; a tap closes it and reports the action. */
public class MsgLongActionPop extends AttachPopupView {

    public interface OnActionClickListener {
        void onActionClick(int position, MsgLongActionPopRvAdapter.ActionItem item);
    }

    private final MsgLongActionPopRvAdapter adapter;

    public MsgLongActionPop(Context context, List<MsgLongActionPopRvAdapter.ActionItem> items) {
        super(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MsgLongActionPopRvAdapter(items);
        list.setAdapter(adapter);
        addView(list);
    }

    /**
     * Returns the popup typed as AttachPopupView so this call can sit in a chain of popup setup
     * calls.
     */
    public AttachPopupView setOnActionClickListener(OnActionClickListener listener) {
        adapter.setOnItemClickListener((a, view, position) -> {
            DialogBuilder.dismiss(this);
            // The item is fetched by the position the adapter reported for the tap, so the
            // listener receives the action from that row.
            listener.onActionClick(position, adapter.getItem(position));
        });
        return this;
    }
}
