package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;
import com.eldara.im.chat.view.ChatBottomBar;

/** Hand-written binding of activity_chat. */
public final class ActivityChatBinding implements ViewBinding {

    private final View rootView;
    public final ChatBottomBar chatBottomBar;

    private ActivityChatBinding(View rootView) {
        this.rootView = rootView;
        chatBottomBar = rootView.findViewById(R.id.chat_bottom_bar);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_chat, null, false));
    }

    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        return new ActivityChatBinding(rootView);
    }
}
