/*
 * Renders join requests as rows and keeps a set of checked requests for batch agree or refuse.
 * convert draws each row from its request and from whether that request is in the checked set.
 * toggleChecked, checkAll and uncheckAll change the set and redraw, and getCheckedItems reads it
 * back in list order. Taps on the check box, row, buttons and avatar go out as child clicks, so
 * the screen decides when to call toggleChecked.
 */
package com.eldara.im.chat.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.api.GroupApplyListApi.Result.RecordsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ImageLoader;

/**
 * Join requests, one row each: the applicant, the group (unless the list is of a single group)
 * and, while pending, agree and refuse; type 0 rows also carry a check box for batch handling.
 */
public class GroupApplyAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {

    /**
     * Told after each toggleChecked whether every row is now checked, so a select-all control can
     * follow it.
     */
    public interface OnCheckedChangeListener {
        void onAllCheckedChange(boolean allChecked);
    }

    /**
     * Type 1 hides the check box on every row; any other value shows it.
     */
    private final int type;
    private final boolean singleGroup;
    /**
     * RecordsBean defines no equals, so membership is by object identity. Requests parsed anew
     * into the data match no entry here, even when they describe the same request.
     */
    private final Set<RecordsBean> checked = new HashSet<>();
    private OnCheckedChangeListener onAllCheckedChangeListener;

    public GroupApplyAdapter(@LayoutRes int layoutResId, int type, boolean singleGroup) {
        super(layoutResId);
        this.type = type;
        this.singleGroup = singleGroup;
        addChildClickViewIds(R.id.checkBox, R.id.item_group_apply_root, R.id.agree_btn, R.id.refuse_btn, R.id.avatar);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RecordsBean item) {
        // Status 0 shows agree and refuse. Any other status hides both buttons and shows the
        // status text, which reads as agreed for 1 and as refused for every other value.
        boolean pending = item.getBeStatus() == 0;
        holder.setText(R.id.name_tv, item.getBeInviteUserNickname())
                .setText(R.id.group_name_tv, item.getGroupName())
                .setGone(R.id.group_name_tv, singleGroup)
                .setGone(R.id.checkBox, type == 1)
                .setBackgroundResource(R.id.checkBox, checked.contains(item)
                        ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck)
                .setGone(R.id.agree_btn, !pending)
                .setGone(R.id.refuse_btn, !pending)
                .setGone(R.id.status_tv, pending)
                .setText(R.id.status_tv, item.getBeStatus() == 1 ? R.string.group_apply_agreed : R.string.group_apply_refused);
        ImageLoader.getInstance().load(item.getBeInviteUserAvatar()).placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar).circle(true).into(holder.getView(R.id.avatar));
    }

    public void setOnAllCheckedChangeListener(OnCheckedChangeListener listener) {
        onAllCheckedChangeListener = listener;
    }

    public void toggleChecked(int position) {
        RecordsBean item = getItem(position);
        // remove reports whether the item was there, so one call both unchecks a checked row and
        // tells us to add an unchecked one.
        if (!checked.remove(item)) {
            checked.add(item);
        }
        notifyItemChanged(position);
        if (onAllCheckedChangeListener != null) {
            // An empty list never counts as all checked. Example: with three rows and two checked
            // this reports false; checking the third makes it report true.
            onAllCheckedChangeListener.onAllCheckedChange(!getData().isEmpty() && checked.containsAll(getData()));
        }
    }

    public void checkAll() {
        // Redraws every row; unlike toggleChecked, it does not call the all-checked listener.
        checked.addAll(getData());
        notifyDataSetChanged();
    }

    public void uncheckAll() {
        checked.clear();
        notifyDataSetChanged();
    }

    /**
     * Walks the data rather than the set, so the result follows list order and leaves out checked
     * requests no longer in the list.
     */
    public List<RecordsBean> getCheckedItems() {
        List<RecordsBean> items = new ArrayList<>();
        for (RecordsBean item : getData()) {
            if (checked.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }
}
