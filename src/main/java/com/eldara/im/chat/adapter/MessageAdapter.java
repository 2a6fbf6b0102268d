/*
 * Renders a chat's messages and routes taps and long taps to the ChatActivity that owns the
 * adapter. convert decides for each message whether it is a centred tip or a bubble row, which
 * side it sits on, and what avatar, name, text, quote and image it shows. It reads the chat's user
 * info and chat type at bind time. The setters for avatar, name and flags take effect only on the
 * next bind. A selection set backs select mode, where a tap toggles selection instead of acting.
 */
package com.eldara.im.chat.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.activity.ChatActivity;
import com.eldara.im.chat.activity.FileDetailActivity;
import com.eldara.imsdk.contact.db.ContactDaoManager;
import com.eldara.imsdk.netty.model.ImageMsgContent;
import com.eldara.imsdk.netty.model.MsgBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.EmojiFilter;
import unnamed.ImageLoader;

/**
 * The messages of a chat: own messages on the right, others on the left, tips centred. Taps go to
 * the chat screen's hooks; in select mode a tap selects.
 */
public class MessageAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {

    private final ChatActivity<?> chat;
    /**
     * LinkedHashSet keeps picking order, so getSelected returns messages in the order they were
     * tapped, not in list order.
     */
    private final Set<MsgBean> selected = new LinkedHashSet<>();
    private String chatAvatar;
    private String chatName;
    private boolean fileHelper;
    private boolean friendDisabled;
    private boolean selectMode;
    /**
     * Set by setActiveEnabled; activityText needs both this and the chat's own active flag.
     */
    private boolean activeEnabled;

    public MessageAdapter(ChatActivity<?> chat, List<MsgBean> messages) {
        super(R.layout.item_message, messages);
        this.chat = chat;
        addChildClickViewIds(R.id.msg_avatar_left, R.id.msg_avatar_right, R.id.msg_content);
        addChildLongClickViewIds(R.id.msg_avatar_left, R.id.msg_content);
        setOnItemChildClickListener((adapter, view, position) -> onClick(view, getItem(position)));
        // A long tap on the content opens the message menu; the only other view registered for
        // long taps is the left avatar. Returning true consumes the long tap.
        setOnItemChildLongClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.msg_content) {
                chat.showMessageMenu(getItem(position));
            } else {
                chat.onAvatarLongClick(view, getItem(position));
            }
            return true;
        });
    }

    private void onClick(View view, MsgBean message) {
        // Select mode takes precedence: every registered view, avatars included, toggles the
        // message.
        if (selectMode) {
            toggleSelected(message);
        } else if (view.getId() != R.id.msg_content) {
            // Reached for either avatar.
            chat.onAvatarClick(message);
        } else if (message.getMessageType() == MsgBean.TYPE_CARD) {
            chat.onContactClick(message);
        } else if (message.getMessageType() == MsgBean.TYPE_NOTICE) {
            chat.openGroupNotice(message);
        } else if (message.getMessageType() == MsgBean.TYPE_FILE) {
            // A file opens a detail screen keyed by chat id, the message's fp and whether the chat
            // is a group. Any other type does nothing when tapped.
            chat.startActivity(new Intent(chat, FileDetailActivity.class).putExtra("chatId", chat.chatId)
                    .putExtra("msgFp", message.getFp()).putExtra("isGroup", chat.isGroupChat));
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MsgBean message) {
        // System and recalled messages are tips: the bubble row is hidden and only the centred
        // text shows.
        boolean tip = message.getMessageType() == MsgBean.TYPE_SYSTEM || message.getMessageType() == MsgBean.TYPE_RECALLED;
        // In the file helper every message is laid out as the user's own, whoever sent it.
        boolean mine = message.isMeSend() || fileHelper;
        // Chat type 0 hides the sender name. Other types show it, with the activity suffix added
        // to the user's own messages.
        holder.setGone(R.id.msg_row, tip)
                .setGone(R.id.msg_tip, !tip)
                .setText(R.id.msg_tip, contentText(message))
                .setGone(R.id.msg_check, !selectMode)
                .setBackgroundResource(R.id.msg_check, selected.contains(message)
                        ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck)
                .setGone(R.id.msg_avatar_left, mine)
                .setGone(R.id.msg_avatar_right, !mine)
                .setGone(R.id.msg_name, chat.getChatType() == 0)
                .setText(R.id.msg_name, senderName(message) + activityText(message));
        ((LinearLayout) holder.getView(R.id.msg_bubble)).setGravity(mine ? Gravity.END : Gravity.START);
        // Own messages use the user's avatar. For others, chat type 0 uses the avatar from
        // setChatAvatar and other types use the avatar on the message.
        ImageLoader.getInstance().load(mine ? chat.userInfo.getAvatar() : (chat.getChatType() == 0 ? chatAvatar : message.getFromAvatar()))
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).circle(true)
                .into(holder.getView(mine ? R.id.msg_avatar_right : R.id.msg_avatar_left));
        TextView content = holder.getView(R.id.msg_content);
        String text = contentText(message);
        // EmojiFilter is applied as an InputFilter over the whole text; a null result means
        // nothing changed, so the plain text is used.
        CharSequence withEmoji = new EmojiFilter(chat, 16f).filter(text, 0, text.length(), null, 0, 0);
        content.setText(withEmoji == null ? text : withEmoji);
        // Only others' messages are dimmed, to half opacity, and only while the peer is disabled.
        content.setAlpha(!mine && friendDisabled ? 0.5f : 1f);
        // A message whose content has no quote object hides the quote line.
        JsonObject quote = content(message).getAsJsonObject("quote");
        holder.setGone(R.id.msg_quote, quote == null).setGone(R.id.msg_image, message.getMessageType() != MsgBean.TYPE_IMAGE);
        if (quote != null) {
            holder.setText(R.id.msg_quote, chat.getString(R.string.chat_msg_quote, quote.get("name").getAsString(), quote.get("text").getAsString()));
        }
        if (message.getMessageType() == MsgBean.TYPE_IMAGE) {
            ImageMsgContent image = GsonUtils.getGson().fromJson(message.getContent(), ImageMsgContent.class);
            ImageView picture = holder.getView(R.id.msg_image);
            ImageLoader.getInstance().load(image.getUrl()).into(picture);
            if (image.getUrl() == null) {
                // the user's own picture, still being uploaded: shown from this device
                picture.setImageBitmap(BitmapFactory.decodeFile(image.getLocalPath()));
            }
        }
    }

    /** With the group's activity switch on, the user's own messages show the user's activity and today's score. */
    private String activityText(MsgBean message) {
        // info.first must also be true; info.second holds the two numbers formatted into
        // chat_activity, in that order.
        android.util.Pair<Boolean, android.util.Pair<Long, Long>> info = chat.getActiveInfo();
        return activeEnabled && message.isMeSend() && info.first
                ? chat.getString(R.string.chat_activity, info.second.first, info.second.second) : "";
    }

    public void setActiveEnabled(boolean activeEnabled) {
        this.activeEnabled = activeEnabled;
    }

    /** How the sender is named in this chat. */
    public String senderName(MsgBean message) {
        // Own messages use the user's nickname whatever the chat type.
        if (message.isMeSend()) {
            return chat.userInfo.getNickname();
        }
        // Chat type 0 names the peer with the name from setChatName; other types use the sender's
        // nickname on the message.
        return chat.getChatType() == 0 ? chatName : message.getFromNickName();
    }

    /** The text a message shows, by its kind. */
    public String contentText(MsgBean message) {
        // A null content becomes an empty object, so the has checks below answer false rather than
        // failing.
        JsonObject content = content(message);
        switch (message.getMessageType()) {
            case MsgBean.TYPE_TEXT:
            case MsgBean.TYPE_SYSTEM:
                // Text and system messages without a text field show as empty.
                return content.has("text") ? content.get("text").getAsString() : "";
            case MsgBean.TYPE_IMAGE:
                return chat.getString(R.string.chat_msg_image);
            case MsgBean.TYPE_VOICE:
                return chat.getString(R.string.chat_msg_voice);
            case MsgBean.TYPE_FILE:
                // The file name comes from the message itself, not from the JSON content.
                return chat.getString(R.string.chat_msg_file, message.getFileName());
            case MsgBean.TYPE_CARD:
                return chat.getString(R.string.chat_msg_card, content.get("nickname").getAsString());
            case MsgBean.TYPE_MERGE_FORWARD:
                return chat.getString(R.string.chat_msg_merged, content.get("title").getAsString());
            case MsgBean.TYPE_CALL:
                // A call shows the video or the voice label, chosen by the content's isVideo flag.
                return chat.getString(content.get("isVideo").getAsBoolean() ? R.string.chat_menu_video : R.string.chat_menu_voice);
            case MsgBean.TYPE_STICKER:
                return chat.getString(R.string.chat_msg_sticker, content.get("name").getAsString());
            case MsgBean.TYPE_NOTICE:
                return chat.getString(R.string.chat_msg_notice, content.has("text") ? content.get("text").getAsString() : "");
            case MsgBean.TYPE_RECALLED:
                // Names whoever recalled the message through senderName, so an own recall shows
                // the user's nickname.
                return chat.getString(R.string.chat_msg_recalled, senderName(message));
            default:
                // Unknown types show no text.
                return "";
        }
    }

    private static JsonObject content(MsgBean message) {
        // Each call parses the content string again; one bind reaches here three times, twice
        // through contentText and once for the quote.
        return message.getContent() == null ? new JsonObject() : GsonUtils.getGson().fromJson(message.getContent(), JsonObject.class);
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /** The file helper's messages are all the user's own. */
    public void setFileHelper(boolean fileHelper) {
        this.fileHelper = fileHelper;
    }

    /** A disabled peer's messages are dimmed, and nothing can be sent to them. */
    public void setFriendDisabled(boolean friendDisabled) {
        this.friendDisabled = friendDisabled;
    }

    public boolean isFriendDisabled() {
        return friendDisabled;
    }

    /** Offers "Add friend" above the messages, unless the peer is among the user's friends; the action hears the tap. */
    public void setOnApplyFriendListener(Runnable onApply) {
        // Nothing is added when the peer is already a friend; the header then never appears and
        // onApply never runs.
        if (ContactDaoManager.getInstance().getFriend(chat.userUid, chat.chatId) != null) {
            return;
        }
        // Inflated without a parent because the adapter itself places it as the header.
        View header = LayoutInflater.from(chat).inflate(R.layout.item_chat_friend_tip, null);
        header.findViewById(R.id.chat_add_friend).setOnClickListener(v -> onApply.run());
        setHeaderView(header);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Entering or leaving select mode always starts from an empty selection.
        selected.clear();
        notifyDataSetChanged();
    }

    public void toggleSelected(MsgBean message) {
        if (!selected.remove(message)) {
            selected.add(message);
        }
        // Redraws every row, because the message's position is not known here.
        notifyDataSetChanged();
    }

    public List<MsgBean> getSelected() {
        // Returns a copy, so the caller's list does not change when the selection later does.
        return new ArrayList<>(selected);
    }

    public MsgBean getMessage(int position) {
        return getItem(position);
    }
}
