/*
 * Draws a two-level list through two providers, section rows of view type 0 and target rows of
 * view type 1, chosen per item by getItemType. Selection lives in each SecondNode's own flag:
 * setNodeSelected writes it across the tree and the extra targets, getSelectedNodes gathers it,
 * and notifySelectionChanged must be called afterwards to redraw and report.
 */
package com.eldara.im.chat.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.imsdk.contact.bean.FirstNode;
import com.eldara.imsdk.contact.bean.SecondNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The forward target tree: sections (FirstNode) with targets (SecondNode) under them. Taps go to the NodeSelectListener; the selection is the set of selected targets of
 * every section and the extra targets, one per peer uid.
 */
public class ForwardNodeAdapter extends BaseNodeAdapter {

    public interface NodeSelectListener {
        void onSelectionChanged(List<SecondNode> selected);

        void onGroupClick(FirstNode node);

        void onChildClick(BaseNode node);
    }

    private final boolean singleSelect;
    /**
     * This must be set through setOnNodeSelectListener before any row is tapped, because the tap
     * handlers call it without a null check.
     */
    private NodeSelectListener listener;
    private List<SecondNode> extraNodes = new ArrayList<>();

    /** singleSelect: selecting a target unselects every other one. */
    public ForwardNodeAdapter(boolean singleSelect) {
        super(new ArrayList<>());
        this.singleSelect = singleSelect;
        addNodeProvider(new SectionProvider());
        addNodeProvider(new TargetProvider());
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        return data.get(position) instanceof FirstNode ? 0 : 1;
    }

    public void setOnNodeSelectListener(NodeSelectListener listener) {
        this.listener = listener;
    }

    /** Targets that count for the selection without being in the tree. */
    public void setExtraNodes(List<SecondNode> extraNodes) {
        this.extraNodes = extraNodes;
    }

    private List<SecondNode> allTargets() {
        List<SecondNode> targets = new ArrayList<>();
        for (BaseNode node : getData()) {
            // Targets are taken from each section's child list rather than from the visible rows,
            // so children of collapsed sections are included and expanded ones are not counted
            // twice.
            if (node instanceof FirstNode && node.getChildNode() != null) {
                for (BaseNode child : node.getChildNode()) {
                    targets.add((SecondNode) child);
                }
            }
        }
        // Extra targets come last, so the same peer may appear several times: in a section, in
        // several sections, or here.
        targets.addAll(extraNodes);
        return targets;
    }

    /** Selects or unselects every target equal to this one (the same peer uid), wherever it is listed. */
    public void setNodeSelected(SecondNode node, boolean selected) {
        // Every copy equal to node is set, so a peer listed in two sections shows the same state
        // in both.
        for (SecondNode target : allTargets()) {
            if (target.equals(node)) {
                target.setSelected(selected);
            } else if (selected && singleSelect) {
                // In single-select mode, selecting clears every other target, while unselecting
                // leaves the rest untouched; for example, with A selected, selecting B clears A.
                target.setSelected(false);
            }
        }
    }

    public List<SecondNode> getSelectedNodes() {
        // Equal targets collapse here, keeping the first copy in tree order, so a peer selected in
        // two sections and the extras comes back once.
        Set<SecondNode> selected = new LinkedHashSet<>();
        for (SecondNode target : allTargets()) {
            if (target.isSelected()) {
                selected.add(target);
            }
        }
        return new ArrayList<>(selected);
    }

    /** Redraws and tells the listener the selection. */
    public void notifySelectionChanged() {
        // This redraws all rows, including section check boxes, whose state comes from
        // FirstNode.isSelected and is not derived here from the children.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(getSelectedNodes());
        }
    }

    private class SectionProvider extends BaseNodeProvider {
        SectionProvider() {
            // Only the section's check box is a child-click view, so a tap elsewhere on the
            // section row never reaches onChildClick.
            addChildClickViewIds(R.id.section_check);
        }

        @Override
        public int getItemViewType() {
            return 0;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_forward_section;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
            FirstNode section = (FirstNode) item;
            holder.setText(R.id.section_title_tv, section.getTitle())
                    .setBackgroundResource(R.id.section_check, section.isSelected()
                            ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck);
        }

        @Override
        public void onChildClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode data, int position) {
            listener.onGroupClick((FirstNode) data);
        }
    }

    private class TargetProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_forward_target;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
            ForwardGroupPeasonAdapter.bindTarget(holder, (SecondNode) item);
        }

        @Override
        public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode data, int position) {
            // Any tap on a target row lands here and is passed on as the raw node for the listener
            // to cast.
            listener.onChildClick(data);
        }
    }
}
