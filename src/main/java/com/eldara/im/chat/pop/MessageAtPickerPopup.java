/*
 * Builds the mention picker as a vertical list of rows, one per member, each showing the member's
 * name. Both constructors end in setMembers, which clears the rows and inflates item_at_member for
 * each member. Tapping a row closes the dialog through DialogBuilder.dismiss and then passes that
 * member to the pick listener. The AtItem constructor adapts an OnItemPickListener by copying the
 * list and casting each picked member back to AtItem.
 */
package com.eldara.im.chat.pop;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.im.chat.R;

import java.util.ArrayList;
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

        /** A group member: shown by the name in the group, else the nickname. */
        public AtMember(String uid, String avatar, String nickname, String realSendName, String nicknameInGroup,
                        String roleName, String roleNameEn, String headWearUrl) {
            // Uses nicknameInGroup unless it is null or empty, in which case nickname is used. For
            // example, nickname "nick" with nicknameInGroup "" stores "nick", while
            // nicknameInGroup "groupNick" stores "groupNick".
            this(uid, avatar, nicknameInGroup == null || nicknameInGroup.isEmpty() ? nickname : nicknameInGroup);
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

    /** Hears the member picked in a group chat. */
    public interface OnMemberPickListener {
        void onPick(AtMember member);
    }

    private final LinearLayout rows;
    private final OnMemberPickListener pick;

    public MessageAtPickerPopup(Context context, List<AtItem> items, String chatId, OnItemPickListener listener) {
        // The copy widens List<AtItem> to List<AtMember>, and the adapter lambda casts each picked
        // member back, which holds because every row came from items. A later setMembers call on a
        // picker built this way must pass only AtItem objects, or a pick throws
        // ClassCastException.
        this(context, new ArrayList<>(items), chatId, (OnMemberPickListener) member -> listener.onPick((AtItem) member));
    }

    public MessageAtPickerPopup(Context context, List<AtMember> members, String chatId, OnMemberPickListener listener) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        pick = listener;
        addView(rows);
        setMembers(members);
    }

    public void setMembers(List<AtMember> members) {
        // Removing the old rows first makes this a full replacement: calling it twice with the
        // same list shows each member once. An empty list leaves the picker with no rows.
        rows.removeAllViews();
        for (AtMember member : members) {
            // Inflating with a null parent returns the layout's root, which the cast requires to
            // be a TextView. Its layout_ attributes are not applied, and addView gives it the
            // LinearLayout's default params.
            TextView row = (TextView) inflate(getContext(), R.layout.item_at_member, null);
            row.setText(member.getName());
            row.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, so the picker is already
                // closing when the listener acts on the member.
                DialogBuilder.dismiss(this);
                pick.onPick(member);
            });
            rows.addView(row);
        }
    }
}
