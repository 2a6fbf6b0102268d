/*
 * Starts a HeaderOnlyActivity screen with the refused targets carried as one JSON string extra,
 * and supplies the header's title.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** Why a forward was refused, per target: only navigated to from this module, which gives it its launcher and a titled header. */
public class ForwardErrorActivity extends HeaderOnlyActivity {

    /** responsesJson: the refused targets (MessageForwardPreCheckApi.Response list) as JSON. */
    public static void start(Context context, String responsesJson) {
        Intent intent = new Intent(context, ForwardErrorActivity.class);
        // The whole list travels as a single string, so a reader needs only this one key to get
        // every refused target.
        intent.putExtra("responsesJson", responsesJson);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.chat_forward_error_title;
    }
}
