/*
 * A section header of the target tree: its type, title and selected flag, with the nodes under it,
 * expanded or collapsed through the library's expand node.
 */
package com.eldara.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A section of the target tree: type 0 recent conversations, 1 a friend subset, 2 groups.
 */
public class FirstNode extends BaseExpandNode {

    private int type;
    private String title;
    private boolean selected;
    private boolean showChiled;
    /**
     * Null until setChildNode is called. getChildNode hands this same list to the tree, so changes
     * to the list change the section.
     */
    private List<BaseNode> childNode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowChiled(boolean showChiled) {
        this.showChiled = showChiled;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    public void setChildNode(List<BaseNode> childNode) {
        this.childNode = childNode;
    }
}
