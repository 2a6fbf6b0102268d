/*
 * Fills a non-scrolling strip with member avatars followed by action cells. A layout listener
 * measures the strip and stores in columns how many cells fit. shownMembers subtracts the one or
 * two action cells from that count, and both getItemCount and onBindViewHolder use it: members
 * first, then Add, then Remove for managers. Until the first layout, columns is Integer.MAX_VALUE
 * and every member is shown.
 */
package com.eldara.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldara.im.chat.R;
import com.eldara.imsdk.netty.model.GroupMember;

import java.util.List;

import unnamed.ImageLoader;

/**
 * The member strip of the group settings: as many members as fit the row, then an "Add" entry, then
 * for admins and the owner a "Remove" entry.
 */
public class GroupSettingMemberAdapter extends RecyclerView.Adapter<GroupSettingMemberAdapter.Holder> {

    /**
     * Receives taps on the action cells; member cells have no click.
     */
    public interface OnMemberActionListener {
        void onAddClick();

        void onRemoveClick();
    }

    private final List<GroupMember> members;
    private final boolean isManagerOrMaster;
    private OnMemberActionListener listener;
    /**
     * Starts at MAX_VALUE so nothing is cut before the width is known; subtracting 2 from it
     * cannot overflow.
     */
    private int columns = Integer.MAX_VALUE;

    public GroupSettingMemberAdapter(List<GroupMember> members, boolean isManagerOrMaster) {
        this.members = members;
        this.isManagerOrMaster = isManagerOrMaster;
    }

    public void setOnMemberActionListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The listener sits on the RecyclerView itself, so the strip's own width, not a cell's,
        // sets the count.
        recyclerView.addOnLayoutChangeListener(fit);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeOnLayoutChangeListener(fit);
    }

    /** The strip does not scroll: it holds as many 64 dp cells (item_group_setting_member) as fit its laid-out width. */
    private final View.OnLayoutChangeListener fit = (strip, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        // The width inside the padding is divided by the pixel size of a 64 dp cell and truncated.
        // Example: 1080 px wide with 48 px of padding on each side, at density 3, gives 984 / 192
        // = 5.
        int fits = (int) ((right - left - strip.getPaddingLeft() - strip.getPaddingRight()) / (64 * strip.getResources().getDisplayMetrics().density));
        // Only a change of count triggers a redraw, so the layout caused by the redraw does not
        // loop back here.
        if (fits != columns) {
            columns = fits;
            strip.post(this::notifyDataSetChanged); // a notify during layout would be dropped
        }
    };

    private int shownMembers() {
        // Leaves room for the action cells and never goes below zero. Example: 5 columns, a
        // manager and 10 members give min(10, 5 - 2) = 3 members, then Add and Remove.
        return Math.min(members.size(), Math.max(0, columns - (isManagerOrMaster ? 2 : 1)));
    }

    @Override
    public int getItemCount() {
        return shownMembers() + (isManagerOrMaster ? 2 : 1);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_setting_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position < shownMembers()) {
            GroupMember member = members.get(position);
            holder.name.setText(member.getUserNickname());
            ImageLoader.getInstance().load(member.getUserAvatar()).placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar).circle(true).into(holder.avatar);
            // Cleared because recycled holders may still carry an action cell's click listener.
            holder.itemView.setOnClickListener(null);
        } else if (position == shownMembers()) {
            // The first position after the members is always Add. For non-managers Add is the last
            // position, so only managers reach the else branch.
            holder.name.setText(R.string.group_member_add);
            holder.avatar.setImageResource(R.drawable.ic_member_add);
            holder.itemView.setOnClickListener(v -> listener.onAddClick());
        } else {
            holder.name.setText(R.string.group_member_remove);
            holder.avatar.setImageResource(R.drawable.ic_member_remove);
            holder.itemView.setOnClickListener(v -> listener.onRemoveClick());
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.member_avatar_iv);
            name = itemView.findViewById(R.id.member_name_tv);
        }
    }
}
