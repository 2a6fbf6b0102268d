package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.BaseActivity;
import com.eldara.im.chat.R;
import com.eldara.im.chat.databinding.LayoutHeaderBinding;

/** The group's name and avatar editor: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupInfoActivity extends BaseActivity<LayoutHeaderBinding> {

    public static void start(Context context, String chatId, String groupName, String avatar) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_info));
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, v -> finish());
    }
}
