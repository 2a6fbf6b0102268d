package com.eldara.im.chat.pop;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.im.chat.R;

import java.util.List;

import unnamed.DialogBuilder;

/** The "@" member picker: one row per member; picking one closes it and hands the member on. */
public class MessageAtPickerPopup extends FrameLayout {

    /** A member who can be mentioned ("-1" as uid: everyone). */
    public static class AtMember {
        private final String uid;
        private final String avatar;
        private final String name;

        public AtMember(String uid, String avatar, String name) {
            this.uid = uid;
            this.avatar = avatar;
            this.name = name;
        }

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }

    /** A member with the profile extras a one-to-one chat knows. */
    public static class AtItem extends AtMember {
        private final String roleName;
        private final String roleNameEn;
        private final String headWearUrl;

        public AtItem(String uid, String avatar, String nickName, String roleName, String roleNameEn, String headWearUrl) {
            super(uid, avatar, nickName);
            this.roleName = roleName;
            this.roleNameEn = roleNameEn;
            this.headWearUrl = headWearUrl;
        }
    }

    public interface OnItemPickListener {
        void onPick(AtItem item);
    }

    public MessageAtPickerPopup(Context context, List<AtItem> items, String chatId, OnItemPickListener listener) {
        super(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (AtItem item : items) {
            TextView row = (TextView) inflate(context, R.layout.item_at_member, null);
            row.setText(item.getName());
            row.setOnClickListener(v -> {
                DialogBuilder.dismiss(this);
                listener.onPick(item);
            });
            rows.addView(row);
        }
        addView(rows);
    }
}
