/*
 * Lists a group's notices page by page and sends each row action to the editor, the detail screen
 * or a delete request. Pull-to-refresh resets pageNumber to 1 and load-more increments it.
 * requestList then replaces or appends adapter rows, and it rolls pageNumber back if the page
 * fails. Every row action first re-fetches that notice through fetchThen, so a notice that is gone
 * is reported instead of acted on. Deletes here and on the detail screen post on the
 * "updateGroupNotice" channel, which this screen observes to reload from page 1.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldara.base.activity.BaseActivity;
import com.eldara.base.http.HttpData;
import com.eldara.base.view.custom.xdivider.builder.XLinearBuilder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.GroupNoticeListAdapter;
import com.eldara.im.chat.api.GroupNoticeListApi;
import com.eldara.im.chat.databinding.ActivityGroupNoticeListBinding;
import com.eldara.imsdk.db.greendao.GroupEntity.GroupNoticeDTO;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.function.Function;

import unnamed.UserManager;
import unnamed.ErrorMessageHelper;
import unnamed.MessageCallback;
import unnamed.HttpObserver;
import unnamed.ToastUtil;
import unnamed.ImManager;
import unnamed.LiveEventBus;
import unnamed.HttpHelper;
import unnamed.LifecycleHolder;
import unnamed.NoticeCallback;
import unnamed.RtlUtil;

public class GroupNoticeListActivity extends BaseActivity<ActivityGroupNoticeListBinding> {

    /**
     * The adapter is built in initAdapter from the rtl and canManage values, so both must be set
     * before it is created.
     */
    public GroupNoticeListAdapter adapter;
    public boolean rtl;

    /**
     * 是否允许新建群公告（groupRole != 0）。
     */
    public boolean canManage;
    public String chatId;
    public int groupRole;

    public TextView titleView;
    public TextView rightView;
    public ImageView backIcon;
    public View emptyView;

    /**
     * This 1-based page counter is shared by the refresh listener, requestList and its failure
     * rollback. pageSize stays fixed at 25 rows per request.
     */
    public int pageNumber = 1;
    public int pageSize = 25;

    public static void launch(Context context, String chatId, int groupRole) {
        Intent intent = new Intent(context, GroupNoticeListActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // Any nonzero role shows the create button and is handed to the adapter as canManage.
        canManage = groupRole != 0;

        // Order matters: bindViews sets rtl, which initAdapter passes to the adapter, and the
        // first page is requested only once the adapter exists to receive it.
        bindViews();
        initAdapter();
        requestList();
    }

    @Override
    public void onEvent() {

        click(backIcon, this::onBackClick);
        click(rightView, this::onRightClick);

        mBinding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes the next result replace the list instead of appending to
                // it.
                pageNumber = 1;
                requestList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNumber++;
                requestList();
            }
        });

        LiveEventBus.getInstance().getTypedChannel("updateGroupNotice", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // autoRefresh runs the onRefresh handler above, so any posted update reloads from
                // the first page.
                mBinding.srl.autoRefresh();
            }
        });
    }

    public final void bindViews() {
        // The header views sit in a layout inside the root and are looked up by id rather than
        // through the binding.
        backIcon = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        rightView = mBinding.getRoot().findViewById(R.id.header_right_tv);

        titleView.setText(getString(R.string.group_notice));
        rightView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        rightView.setText(R.string.chat_new_group_send);
        rightView.setEnabled(true);

        rtl = RtlUtil.isRtl(this);
    }

    public final void initAdapter() {
        adapter = new GroupNoticeListAdapter(rtl, canManage);
        mBinding.rv.setAdapter(adapter);
        // A color of 0 is a fully transparent ARGB value, so the decoration only adds spacing of
        // 10.0 between rows.
        mBinding.rv.addItemDecoration(
                new XLinearBuilder(this)
                        .setSpacing(10.0F)
                        .setColor(0)
                        .build()
        );
        adapter.setOnItemChildClickListener(this::onItemChildClick);

        // The empty view is inflated with no parent; the adapter shows it only while the list has
        // no rows.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_chat_hist_no_data, null);
        TextView emptyTextView = emptyView.findViewById(R.id.no_data_tv);
        emptyTextView.setText(StringUtils.getString(R.string.chat_group_notice_list_empty_layout));
        adapter.setEmptyView(emptyView);
    }

    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The listener's adapter parameter shadows the field, so the field is named explicitly.
        // getItemOrNull returns null for a position outside the data, which ends the click.
        GroupNoticeDTO noticeDTO = this.adapter.getItemOrNull(position);
        if (noticeDTO == null) {
            return;
        }

        if (view.getId() == R.id.bt_modify) {
            // Edit passes the freshly fetched notice, so the editor opens with the server's
            // current content rather than the row's.
            fetchThen(noticeDTO, this::onEditConfirmed);
        } else if (view.getId() == R.id.bt_delete) {
            // For delete and detail the fetch only confirms that the notice still exists. The row
            // item is what gets acted on, and the fetched copy is ignored.
            fetchThen(noticeDTO, fetched -> onDeleteConfirmed(noticeDTO, fetched));
        } else if (view.getId() == R.id.area) {
            fetchThen(noticeDTO, fetched -> onDetailConfirmed(noticeDTO, fetched));
        }
    }

    /**
     * 操作前先拉取最新的公告详情，成功后交给 next 处理；
     * 公告已被删除时提示并刷新列表。
     */
    public final void fetchThen(GroupNoticeDTO notice, Function<GroupNoticeDTO, Void> next) {
        // next returns Void so that methods such as onEditConfirmed fit Function, and each of them
        // returns null. The dialog is hidden on both outcomes before next runs or an error is
        // shown.
        showLoadingDialog("");
        ImManager.getInstance().getGroupNotice(chatId, notice.getNoticeId(), new NoticeCallback() {
            @Override
            public void onResult(GroupNoticeDTO noticeDTO) {
                hideDialog();
                next.apply(noticeDTO);
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                // 41034 is handled apart from other failures: a fixed string resource is shown and
                // srl.autoRefresh() is called, as for the "updateGroupNotice" event. Any other code shows
                // the mapped server message.
                if (41034 == code) {
                    ToastUtil.showToast(R.string.chat_group_notice_tips_delete);
                    mBinding.srl.autoRefresh();
                } else {
                    ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
                }
            }
        });
    }

    private Void onEditConfirmed(GroupNoticeDTO noticeDTO) {
        openEditor(noticeDTO);
        return null;
    }

    private Void onDeleteConfirmed(GroupNoticeDTO item, GroupNoticeDTO noticeDTO) {
        deleteNotice(item);
        return null;
    }

    private Void onDetailConfirmed(GroupNoticeDTO item, GroupNoticeDTO noticeDTO) {
        openDetail(item);
        return null;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRightClick(View v) {
        openEditor(null);
    }

    public final void openEditor(GroupNoticeDTO noticeDTO) {
        // A null notice means create mode: the editor gets empty JSON and id strings, as with the
        // header button.
        if (noticeDTO == null) {
            GroupNoticeActivity.startEditor(
                    this,
                    chatId,
                    groupRole,
                    "",
                    ""
            );
            return;
        }
        String noticeIdStr = noticeDTO.getNoticeId();
        // Editing sends the whole notice as Gson JSON plus its id, the same payload the detail
        // screen builds.
        String json = GsonUtils.getGson().toJson(noticeDTO);
        GroupNoticeActivity.startEditor(
                this,
                chatId,
                groupRole,
                json,
                noticeIdStr
        );
    }

    public final void openDetail(GroupNoticeDTO noticeDTO) {
        if (noticeDTO == null) {
            return;
        }
        // Only the id is passed; the detail screen loads the notice again by itself.
        GroupNoticeDetailActivity.launch(
                this,
                chatId,
                noticeDTO.getNoticeId(),
                groupRole
        );
    }

    public final void deleteNotice(GroupNoticeDTO noticeDTO) {
        if (noticeDTO == null) {
            return;
        }
        showLoadingDialog("");
        ImManager.getInstance().deleteGroupNotice(chatId, noticeDTO.getNoticeId(), new MessageCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                ToastUtil.showToast(getString(R.string.publish_delete_success));
                // No row is removed from the adapter here; the posted event makes this screen's
                // own observer refresh the list.
                LiveEventBus.getInstance().getChannel("updateGroupNotice").setValue(true);
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
            }
        });
    }


    public final void requestList() {
        // The request is built from the current pageNumber, so callers set it first. The user uid
        // comes from UserManager's current user info.
        GroupNoticeListApi api = new GroupNoticeListApi()
                .setGroupId(chatId)
                .setUserUid(UserManager.getInstance().getUserInfo().getUserUid())
                .setPageNumber(pageNumber)
                .setPageSize(pageSize);

        HttpHelper.request(this, api, new HttpObserver<HttpData<GroupNoticeListApi.Result>>(new LifecycleHolder<>()) {
            @Override
            public void onSucceed(HttpData<GroupNoticeListApi.Result> result) {
                // A null data payload leaves the adapter untouched and fails the page, as onFail does.
                if (result.getData() == null) {
                    onFail(null);
                } else {
                    // Page 1 replaces all rows. Later pages append, and invalidate the decorations
                    // so spacing is worked out again for the new rows.
                    if (pageNumber == 1) {
                        adapter.setList(result.getData().getRows());
                    } else {
                        adapter.addData(result.getData().getRows());
                        mBinding.rv.invalidateItemDecorations();
                    }
                    // finishRefresh is called for load-more too, so whichever indicator is running
                    // is ended.
                    mBinding.srl.finishRefresh();
                    // Example with pageSize 25 and total 60: page 2 gives 50 > 60, false, and page
                    // 3 gives 75 > 60, true. An exact multiple such as total 50 at page 2 gives 50
                    // > 50, false, so it takes the finishLoadMore() branch.
                    if (pageNumber * pageSize > result.getData().getTotal()) {
                        mBinding.srl.finishLoadMoreWithNoMoreData();
                    } else {
                        mBinding.srl.finishLoadMore();
                    }
                }
            }

            // A failed page is asked for again by the next load-more: pageNumber goes back to the
            // page last loaded.
            @Override
            public void onFail(Exception e) {
                // Passing null, as onSucceed does for an empty payload, skips super.onFail. The
                // call then only rolls the page back and ends both indicators as failed.
                if (e != null) {
                    super.onFail(e);
                }
                if (pageNumber > 1) {
                    pageNumber--;
                }
                mBinding.srl.finishRefresh(false);
                mBinding.srl.finishLoadMore(false);
            }
        });
    }
}
