/*
 * Builds the forward confirmation from the base blue confirm popup: a shared title, a text chosen
 * by the kind of forward, and a horizontal row of target avatars and names. Both constructors set
 * the texts through the base and then call showTargets. QrShareConfirmPopup and
 * RecommendFriendConfirmPopup reuse showTargets on their own popups. It needs the popup's layout
 * to contain popup_targets_rv and makes that list visible.
 */
package com.eldara.im.chat.pop;

import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.base.view.custom.CustomPopup;
import com.eldara.base.view.custom.CustomRightBluePopup;
import com.eldara.im.chat.R;
import com.eldara.imsdk.contact.bean.SecondNode;
import com.eldara.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.ImageLoader;

/** Asks before forwarding: what is sent, and the targets it goes to. */
public class MessageForwardConfirmPopup extends CustomRightBluePopup {

    /** The targets, one avatar and name each. */
    public static class ForwardRvAdapter extends BaseQuickAdapter<SecondNode, BaseViewHolder> {
        public ForwardRvAdapter(@LayoutRes int layoutResId, List<SecondNode> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, SecondNode item) {
            // Each target shows the name SecondNode gives from its nickname or remark. The avatar
            // loads as a circle, with default_avatar shown while loading and if loading fails.
            holder.setText(R.id.selected_name_tv, item.getNickNameOrRemark());
            ImageLoader.getInstance().load(item.getAvatar()).placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar).circle(true).into(holder.getView(R.id.selected_avatar_iv));
        }
    }

    /** One message. */
    public MessageForwardConfirmPopup(Context context, MsgBean message, List<SecondNode> targets) {
        super(context, context.getString(R.string.chat_forward_confirm_title),
                context.getString(R.string.chat_forward_confirm_one));
        showTargets(this, targets);
    }

    /** Several messages, one by one or merged into one. */
    public MessageForwardConfirmPopup(Context context, int msgCount, boolean isMerge, List<SecondNode> targets) {
        // msgCount fills the format argument of the chosen string. For example, isMerge false with
        // msgCount 3 picks chat_forward_confirm_each formatted with 3.
        super(context, context.getString(R.string.chat_forward_confirm_title), context.getString(isMerge
                ? R.string.chat_forward_confirm_merged : R.string.chat_forward_confirm_each, msgCount));
        showTargets(this, targets);
    }

    /** Lists the targets in a confirm popup. */
    static void showTargets(CustomPopup popup, List<SecondNode> targets) {
        // The list is looked up on the popup passed in, not on this class, so any CustomPopup
        // whose layout holds popup_targets_rv can call this.
        RecyclerView list = popup.findViewById(R.id.popup_targets_rv);
        // Horizontal, so many targets scroll sideways in one row instead of adding to the popup's
        // height.
        list.setLayoutManager(new LinearLayoutManager(popup.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ForwardRvAdapter(R.layout.item_contacts_select_seleted_rv, targets));
        list.setVisibility(VISIBLE);
    }
}
