package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eldara.im.chat.R;

/** The group notice editor: only navigated to from this module; its editing is not part of it. */
public class GroupNoticeActivity extends AppCompatActivity {

    /** noticeJson and noticeId are "" for a new notice. */
    public static void startEditor(Context context, String chatId, int groupRole, String noticeJson, String noticeId) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("noticeJson", noticeJson);
        intent.putExtra("noticeId", noticeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_header);
        ((TextView) findViewById(R.id.header_title_tv)).setText(R.string.group_notice);
        findViewById(R.id.header_left_back_iv).setOnClickListener(v -> finish());
    }
}
