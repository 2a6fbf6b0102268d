/*
 * Marks a group notice read. On success it sets read status 1 on the activity's current group
 * notice; on failure it shows the mapped error toast.
 */
package com.eldara.im.chat.activity;

import com.eldara.imsdk.db.greendao.GroupEntity;

import unnamed.ErrorMessageHelper;
import unnamed.MessageCallback;
import unnamed.ToastUtil;

/**
 * 群公告 已读Callback
 */
public class GroupNoticeReadCallback implements MessageCallback {
    private final GroupChatActivity activity;

    public GroupNoticeReadCallback(GroupChatActivity activity) {
        this.activity = activity;
    }

    /**
     * 操作成功
     */
    @Override
    public void onSuccess() {
        // Reads the entity at callback time, not when the request was sent.
        GroupEntity groupEntity = activity.getGroupEntity();
        groupEntity.getGroupNotice().setReadStatus(1);
    }

    /**
     * 操作失败
     *
     * @param code   操作码
     * @param msg 错误
     */
    @Override
    public void onFail(int code, String msg) {
        ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
    }
}
