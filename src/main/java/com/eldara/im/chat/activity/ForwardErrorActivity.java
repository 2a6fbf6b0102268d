package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.BaseActivity;
import com.eldara.im.chat.R;
import com.eldara.im.chat.databinding.LayoutHeaderBinding;

/** Why a forward was refused, per target: only navigated to from this module, which gives it its launcher and a titled header. */
public class ForwardErrorActivity extends BaseActivity<LayoutHeaderBinding> {

    /** responsesJson: the refused targets (MessageForwardPreCheckApi.Response list) as JSON. */
    public static void start(Context context, String responsesJson) {
        Intent intent = new Intent(context, ForwardErrorActivity.class);
        intent.putExtra("responsesJson", responsesJson);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_forward_error_title));
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, v -> finish());
    }
}
