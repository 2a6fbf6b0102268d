/*
 * Shows one group notice and, for members with a nonzero group role, offers edit and delete.
 * initView reads the launch extras, sets up the header and buttons, then loads the notice
 * asynchronously. bindNotice fills the views from the notice field, which stays null if loading
 * fails. Edit and delete do nothing until a notice has loaded. A successful delete posts true on
 * the "updateGroupNotice" channel, which the list screen observes to refresh itself, and then
 * closes this screen.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.eldara.base.activity.BaseActivity;
import com.eldara.im.chat.R;
import com.eldara.im.chat.databinding.ActivityGroupNoticeDetailBinding;
import com.eldara.imsdk.db.greendao.GroupEntity.GroupNoticeDTO;

import java.text.SimpleDateFormat;

import unnamed.ErrorMessageHelper;
import unnamed.MessageCallback;
import unnamed.ImageLoader;
import unnamed.ToastUtil;
import unnamed.NoticeContentFormatter;
import unnamed.ImManager;
import unnamed.LiveEventBus;
import unnamed.RtlUtil;
import unnamed.NoticeCallback;

public class GroupNoticeDetailActivity extends BaseActivity<ActivityGroupNoticeDetailBinding> {

    public boolean rtl;
    public boolean canManage;
    public String chatId;
    public String noticeId;
    public int groupRole;
    public GroupNoticeDTO notice;
    /**
     * The three extra keys must match those read in initView; a missing groupRole reads back as 0,
     * which turns management off.
     */
    public static void launch(Context context, String chatId, String noticeId, int groupRole) {
        Intent intent = new Intent(context, GroupNoticeDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        noticeId = getIntent().getStringExtra("noticeId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // Any nonzero role counts as a manager, so role 1 or 2 shows the buttons and role 0 hides
        // them.
        canManage = groupRole != 0;
        applyViewState();
        loadNotice();
    }

    @Override
    public void onEvent() {

        click(mBinding.btModify, this::onModifyClick);
        click(mBinding.btDelete, this::onDeleteClick);
    }

    private void onModifyClick(View view) {
        openEditNotice();
    }

    private void onDeleteClick(View view) {
        deleteNotice();
    }

    public final void applyViewState() {
        setTitle(getString(R.string.group_notice));
        // INVISIBLE rather than GONE keeps the buttons' space in the layout for non-managers.
        mBinding.btModify.setVisibility(canManage == false ? View.INVISIBLE : View.VISIBLE);
        mBinding.btDelete.setVisibility(canManage == false ? View.INVISIBLE : View.VISIBLE);
        rtl = RtlUtil.isRtl(this);
        if (rtl) {
            mBinding.tvTop.setBackgroundResource(R.drawable.bg_item_ac_group_notice_list_rv_top_rtl);
        } else {
            mBinding.tvTop.setBackgroundResource(R.drawable.bg_item_ac_group_notice_list_rv_top);
        }
    }

    public final void loadNotice() {
        showLoadingDialog("");
        ImManager.getInstance().getGroupNotice(chatId, noticeId, new NoticeCallback() {
            @Override
            public void onResult(GroupNoticeDTO noticeDTO) {
                hideDialog();
                notice = noticeDTO;
                bindNotice();
            }

            @Override
            public void onFail(int code, String msg) {
                // bindNotice still runs on failure with a null notice, so every field is reset:
                // name, time and avatar source become empty and the top badge is hidden.
                hideDialog();
                bindNotice();
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
            }
        });
    }

    public final void bindNotice() {
        mBinding.tvName.setText(notice == null ? "" : notice.getNoticeCreateNickName());
        mBinding.tvContent.setText(NoticeContentFormatter.format(notice));

        // millis2String treats createTime as epoch milliseconds and prints it with this pattern,
        // which uses 24-hour time with seconds.
        mBinding.tvTime.setText(notice == null
                ? ""
                : TimeUtils.millis2String(
                notice.getCreateTime(),
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        ));

        // Only topStatus 1 shows the pinned badge; any other value, or no notice, removes it with
        // GONE.
        mBinding.tvTop.setVisibility(
                notice != null && notice.getTopStatus() == 1
                        ? View.VISIBLE
                        : View.GONE
        );
        ImageLoader.getInstance()
                .load(notice == null ? "" : notice.getUserHeader())
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .circle(true)
                .into(mBinding.ivAvatar);
    }

    public final void openEditNotice() {
        if (notice == null) {
            return;
        }
        // The id handed to the editor comes from the loaded notice, not from the noticeId extra.
        String noticeIdStr = notice.getNoticeId();
        String json = GsonUtils.getGson().toJson(notice);
        GroupNoticeActivity.startEditor(
                this,
                chatId,
                groupRole,
                json,
                noticeIdStr
        );
    }

    public final void deleteNotice() {
        if (notice == null) {
            return;
        }
        showLoadingDialog("");
        // The delete request uses the noticeId extra; the null check above only makes sure a
        // notice loaded first.
        ImManager.getInstance().deleteGroupNotice(chatId, noticeId, new MessageCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                ToastUtil.showToast(getString(R.string.publish_delete_success));
                LiveEventBus.getInstance().getChannel("updateGroupNotice").setValue(true);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the screen stays open with its current content, so the user can try
                // again.
                hideDialog();
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
            }
        });
    }
}
