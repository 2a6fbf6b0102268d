/*
 * Inflates layout_chat_call_panel into this vertical LinearLayout and makes the header toggle the
 * content: a tap shows it if hidden and hides it otherwise. Every change goes through show, which
 * sets the visibility and then reports the new state to the listener if one is set. Header and
 * content are exposed so callers can fill and style them.
 */
package com.eldara.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eldara.im.chat.R;

/**
 * The call bar over a group chat: a header (mode and count) that opens and closes the content (the
 * participants and "Join"). The listener hears whether the panel is open ("top").
 */
public class ChatCallPanel extends LinearLayout {

    public interface StatusChangeListener {
        void onStatusChanged(boolean isTop);
    }

    private final View header;
    private final View content;
    private StatusChangeListener listener;

    public ChatCallPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_chat_call_panel, this);
        header = findViewById(R.id.area_call_header);
        content = findViewById(R.id.area_call_content);
        // The toggle tests for VISIBLE only, so content that is INVISIBLE counts as closed and a
        // tap opens it.
        header.setOnClickListener(v -> show(content.getVisibility() != VISIBLE));
    }

    public View getHeaderLayout() {
        return header;
    }

    public View getContentLayout() {
        return content;
    }

    /** Closes the content. */
    public void hide(boolean closeContent) {
        // With false nothing changes and the listener is not called.
        if (closeContent) {
            show(false);
        }
    }

    private void show(boolean open) {
        // The listener hears every call, even when the state does not change. For example,
        // hide(true) on content that is already closed reports false again.
        content.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onStatusChanged(open);
        }
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        this.listener = listener;
    }
}
