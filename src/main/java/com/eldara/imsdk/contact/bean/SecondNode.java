/*
 * One selectable target in the forward tree, filled by Gson from contact, group or conversation
 * JSON and carrying names, avatar, role and state flags. The display name comes from
 * getNickNameOrRemark, and the selected and enabled state live on the node itself. Identity rests
 * on peerUid alone, so sets and list lookups treat two nodes for the same uid as one target.
 */
package com.eldara.imsdk.contact.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * A target in the tree: a person (dialogType 0) or a group (1). Copied by field name from
 * contacts, contact groups (groupId) and conversations; two nodes are equal when their peer uid is.
 */
public class SecondNode extends BaseNode {

    /**
     * Gson reads either a peerUid or a groupId key into this field, so group JSON fills it too.
     */
    @SerializedName(value = "peerUid", alternate = "groupId")
    private String peerUid;
    private int dialogType;
    private String friendUserUID;
    private String userName;
    private String nickname;
    private String remarks;
    private String groupName;
    private String avatar;
    private int disableStatus;
    private String roleName;
    private String roleNameEn;
    private int type;
    private boolean selected;
    private boolean enabled;

    public SecondNode() {
    }

    public SecondNode(String peerUid) {
        this.peerUid = peerUid;
    }

    public String getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(String peerUid) {
        this.peerUid = peerUid;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getFriendUserUID() {
        return friendUserUID;
    }

    public void setFriendUserUID(String friendUserUID) {
        this.friendUserUID = friendUserUID;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAvatar() {
        return avatar;
    }

    /** The remark, else the nickname; a group's name for a group. */
    public String getNickNameOrRemark() {
        // Example: a group node returns groupName even when remarks is set. A person with empty
        // remarks returns nickname, since isEmpty treats null and empty alike.
        if (dialogType == 1) {
            return groupName;
        }
        return TextUtils.isEmpty(remarks) ? nickname : remarks;
    }

    /**
     * Only the value 1 counts as disabled; any other value, 0 by default, is enabled.
     */
    public boolean isStatusDisabled() {
        return disableStatus == 1;
    }

    public void setDisableStatus(int disableStatus) {
        this.disableStatus = disableStatus;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleNameEn(String roleNameEn) {
        this.roleNameEn = roleNameEn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A leaf: a target has no children in the tree.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // dialogType is ignored, so a person and a group with the same uid compare equal; two
        // nodes whose peerUid is null are equal too.
        return other instanceof SecondNode && Objects.equals(peerUid, ((SecondNode) other).peerUid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so the two stay consistent.
        return Objects.hashCode(peerUid);
    }
}
