package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.BaseActivity;
import com.eldara.im.chat.R;
import com.eldara.im.chat.databinding.LayoutHeaderBinding;

/** The group's robots: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupRobotListActivity extends BaseActivity<LayoutHeaderBinding> {

    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, GroupRobotListActivity.class);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_robots));
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, v -> finish());
    }
}
