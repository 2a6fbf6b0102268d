/*
 * Shows a paged list of group join applications for the current user, optionally limited to one
 * group, and lets the user agree to or refuse them one at a time or in batches. initData reads the
 * arguments, builds the adapter, finds the first conversation with dialog type 5, makes it the
 * current chat, sends a read receipt for its last message, then loads page 1. Row buttons and the
 * bottom bar both go through showConfirmDialog, whose confirm calls verifyApply. The reply is
 * parsed by ResultDeserializer and applied to the rows in handleVerifyResults. pageNumber is
 * shared by loadApplyList and handleListResult and advances only after a page has been handled.
 */
package com.eldara.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eldara.base.fragment.BaseFragment;
import com.eldara.base.http.HttpData;
import com.eldara.base.http.HttpExceptionHandler;
import com.eldara.base.view.custom.CustomPopup;
import com.eldara.base.view.custom.RecycleViewDivider;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.GroupApplyAdapter;
import com.eldara.im.chat.api.GroupApplyListApi;
import com.eldara.im.chat.api.GroupApplyListByUserIdApi;
import com.eldara.im.chat.api.GroupApplyVerifyApi;
import com.eldara.im.chat.databinding.FragmentGroupAidAllBinding;
import com.eldara.imsdk.contact.db.ContactDaoManager;
import com.eldara.imsdk.contact.model.GroupEntity;
import com.eldara.imsdk.db.greendao.ConversationEntity;
import com.eldara.imsdk.netty.model.MsgBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConversationManager;
import unnamed.DialogBuilder;
import unnamed.HttpHelper;
import unnamed.HttpObserver;
import unnamed.ImManager;
import unnamed.IntentFactory;
import unnamed.LifecycleHolder;
import unnamed.MessageCallback;
import unnamed.MessageManager;
import unnamed.ToastUtil;
import unnamed.UserManager;

public class GroupApplyListFragment extends BaseFragment<FragmentGroupAidAllBinding> {

    /**
     * Read once when the fragment instance is created. It is used for the conversation lookup, the
     * list and verify requests and the contact lookups; the two local lookups replace null with
     * "", while the requests receive it as is.
     */
    public String userUid = UserManager.getInstance().getUserInfo().getUserUid();

    public GroupApplyAdapter adapter;
    /**
     * pageNumber is the next page to request. Page 1 replaces the adapter's rows and any later
     * page appends to them.
     */
    public int pageSize = 15, pageNumber = 1;

    /**
     * Comes from the arguments and defaults to 1 when absent. Type 1 keeps the batch bar hidden
     * and sends setBeStatus(true) in the list request; any other value sends false and lets the
     * bar show.
     */
    public int type;
    /**
     * May be null or empty. The adapter only receives a flag telling whether it is non-empty,
     * while the list request receives the value itself.
     */
    public String groupId;

    /**
     * Mirrors the select-all checkbox. It is set by the adapter's all-checked listener and flipped
     * by toggleAllChecked.
     */
    public boolean allChecked;

    /**
     * Holds the first conversation with dialog type 5, or null. When non-null, initData has made
     * it the current chat and onDestroy clears it again.
     */
    public ConversationEntity applyConversation = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_aid_all;
    }

    @Override
    public void initData() {
        // getArguments() is expected to be non-null, which holds when the fragment is built
        // through newInstance.
        groupId = getArguments().getString("groupId");
        type = getArguments().getInt("type", 1);
        // The third argument is true only when a groupId was given.
        adapter = new GroupApplyAdapter(R.layout.item_group_aid, type, !TextUtils.isEmpty(groupId));
        binding.rv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        binding.rv.setAdapter(adapter);

        // The view is inflated without a parent and its no-data text is hidden when present, so an
        // empty list shows the layout without that text.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        TextView noDataTv = view.findViewById(R.id.no_data_tv);
        if (noDataTv != null) {
            noDataTv.setVisibility(View.GONE);
        }
        adapter.setEmptyView(view);

        // For type 1 the bar is hidden from the start, and handleListResult never shows it again
        // for that type.
        if (type == 1) {
            binding.bottomLl.setVisibility(View.GONE);
            binding.divider.setVisibility(View.GONE);
        }

        // Mark the last message of the first conversation with dialog type 5 as read
        List<ConversationEntity> conversations = ConversationManager.getInstance().getConversations(userUid != null ? userUid : "");
        for (ConversationEntity conversation : conversations) {
            if (conversation.getDialogType() == 5) {
                applyConversation = conversation;
                break;
            }
        }

        MsgBean lastMessage = null;
        if (applyConversation != null) {
            // The conversation becomes the current chat before its last message is read, and it
            // stays current until onDestroy.
            ImManager.getInstance().setCurrentChat(applyConversation.getPeerUid());
            lastMessage = MessageManager.getInstance().getMessage(applyConversation.getPeerUid());
        }
        // A receipt is sent only when both the conversation and a stored last message exist.
        if (lastMessage != null) {
            markMessageRead(lastMessage.getsMsgId());
        }

        // The first load always uses pageNumber 1.
        loadApplyList();
    }

    /**
     * The conversation that initData set as the current chat stops being open with the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (applyConversation != null) {
            ImManager.getInstance().setCurrentChat(null);
        }
    }

    /**
     * Requires applyConversation to be non-null. initData only calls this after that check. The
     * receipt outcome is ignored in both callbacks.
     */
    public final void markMessageRead(String lastMessageId) {
        ImManager.getInstance().sendReadReceipt(lastMessageId, applyConversation.getPeerUid(), new MessageCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void initListener() {
        // Both bar buttons act on every checked row through verifySelected.
        setClickListener(binding.checkboxLl, this::onCheckboxClick);
        setClickListener(binding.refuseBtn, this::onRefuseClick);
        setClickListener(binding.agreeBtn, this::onAgreeClick);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The checkbox or a tap on the row toggles its check. Agree and refuse wrap the
                // single row in a one-element list and reuse the batch confirm dialog. The avatar
                // opens contact detail for beInviteUserId. The outer adapter field is used because
                // the parameter is wildcard-typed.
                int id = view.getId();
                if (id == R.id.checkBox || id == R.id.item_group_apply_root) {
                    GroupApplyListFragment.this.adapter.toggleChecked(position);
                } else if (id == R.id.agree_btn) {
                    List<GroupApplyListApi.Result.RecordsBean> items = new ArrayList<>();
                    items.add(GroupApplyListFragment.this.adapter.getItem(position));
                    showConfirmDialog(true, items);
                } else if (id == R.id.refuse_btn) {
                    List<GroupApplyListApi.Result.RecordsBean> items = new ArrayList<>();
                    items.add(GroupApplyListFragment.this.adapter.getItem(position));
                    showConfirmDialog(false, items);
                } else if (id == R.id.avatar) {
                    Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
                    intent.putExtra("userId", GroupApplyListFragment.this.adapter.getItem(position).getBeInviteUserId());
                    GroupApplyListFragment.this.startActivity(intent);
                }
            }
        });

        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh resets to page 1 so handleListResult replaces the list, while load more
                // keeps the page that the previous handleListResult already advanced to.
                pageNumber = 1;
                loadApplyList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadApplyList();
            }
        });

        // Keeps allChecked and the checkbox drawable in step whenever the adapter reports a
        // change, for example when the rows are checked one by one.
        adapter.setOnAllCheckedChangeListener(new GroupApplyAdapter.OnCheckedChangeListener() {
            @Override
            public void onAllCheckedChange(boolean allChecked) {
                GroupApplyListFragment.this.allChecked = allChecked;
                if (allChecked) {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                } else {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
                }
            }
        });
    }

    /**
     * Sends the agree or refuse flag, userUid as the verifier and the list of group and
     * application ids. Null data shows a failure toast; otherwise the data is parsed as a JSON
     * array of results and passed to handleVerifyResults. On failure the rows stay unchanged.
     */
    public final void verifyApply(boolean toAgree, List<GroupApplyVerifyApi.MemReq> items) {
        HttpHelper.request(this, new GroupApplyVerifyApi().setVerfiyStatus(toAgree).setVerfiyUserId(userUid).setMemreqParams(items), new HttpObserver<HttpData<JsonElement>>(new LifecycleHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<JsonElement> data) {
                        if (data.getData() == null) {
                            ToastUtil.showToast(getStringById(R.string.common_operate_fail));
                            return;
                        }
                        // A custom deserializer is needed because each result object keys its
                        // outcome by the application's own id rather than by a fixed field name.
                        Gson gson = new GsonBuilder().registerTypeAdapter(GroupApplyVerifyApi.Result.class, new ResultDeserializer()).create();
                        List<GroupApplyVerifyApi.Result> results = gson.fromJson(data.getData(), new TypeToken<ArrayList<GroupApplyVerifyApi.Result>>() {
                        }.getType());
                        handleVerifyResults(results);
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }
                }
        );
    }

    /**
     * For example, {"beStatus":"2","abc":true} yields beStatus "2", memreqUuid "abc" and result
     * true. When there is more than one key besides beStatus, each overwrites the previous one, so
     * the last key iterated wins. A missing beStatus is left unset.
     */
    public class ResultDeserializer implements JsonDeserializer<GroupApplyVerifyApi.Result> {
        @Override
        public GroupApplyVerifyApi.Result deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Each object holds "beStatus" plus entries of memreqUuid to result
            JsonObject jObject = json.getAsJsonObject();
            GroupApplyVerifyApi.Result result = new GroupApplyVerifyApi.Result();

            if (jObject.get("beStatus") != null) {
                result.setBeStatus(jObject.get("beStatus").getAsString());
            }

            for (Map.Entry<String, JsonElement> entry : jObject.entrySet()) {
                if (!entry.getKey().equals("beStatus")) {
                    result.setMemreqUuid(entry.getKey());
                    result.setResult(entry.getValue().getAsBoolean());
                }
            }

            return result;
        }
    }

    public final void handleVerifyResults(List<GroupApplyVerifyApi.Result> results) {
        // The loaded rows are indexed by memreqUuid. If two rows share an id, the later one
        // replaces the earlier one in the map.
        List<GroupApplyListApi.Result.RecordsBean> items = adapter.getData();

        Map<String, GroupApplyListApi.Result.RecordsBean> map = new HashMap<>();
        for (GroupApplyListApi.Result.RecordsBean item : items) {
            map.put(item.getMemreqUuid(), item);
        }

        // handle status change for each item
        for (GroupApplyVerifyApi.Result result : results) {
            GroupApplyListApi.Result.RecordsBean item = map.get(result.getMemreqUuid());
            // A row changes only when its result is true and it is currently loaded; false results
            // and unknown ids are skipped. The string beStatus is parsed to an int for the row.
            if (result.isResult() && item != null) {
                int pos = adapter.getItemPosition(item);
                item.setBeStatus(Integer.parseInt(result.getBeStatus()));
                adapter.notifyItemChanged(pos);
            }
        }

        // Every check is cleared after any parsed reply, even when no row changed.
        adapter.uncheckAll();
    }

    /**
     * Builds a confirm popup with an empty title and a message chosen by the action, and shows it
     * as non-cancelable. The records are captured and turned into requests only when the user
     * confirms.
     */
    public final void showConfirmDialog(boolean toAgree, List<GroupApplyListApi.Result.RecordsBean> recordsBeans) {
        CustomPopup confirmPop = new CustomPopup(getActivity(), "", getResources().getString(toAgree ? R.string.group_apply_agree_pop_content : R.string.group_apply_refuse_pop_content));
        new DialogBuilder.Builder(getActivity())
                .setCancelable(false)
                .create(confirmPop)
                .show();
        confirmPop.setOnConfirmClickListener(new CustomPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // Each record becomes a MemReq pair of its groupId and memreqUuid, in list order.
                List<GroupApplyVerifyApi.MemReq> memReqs = new ArrayList<>();
                for (GroupApplyListApi.Result.RecordsBean bean : recordsBeans) {
                    memReqs.add(new GroupApplyVerifyApi.MemReq(bean.getGroupId(), bean.getMemreqUuid()));
                }

                verifyApply(toAgree, memReqs);
            }
        });
    }

    /*
     Prefer the group name stored in the local contacts when the group is known locally,
     otherwise keep the name sent by the server.
    */
    public final void fillGroupNames(HttpData<GroupApplyListApi.Result> data, boolean fillNames) {
        // Each record costs one local contact lookup. With fillNames false, or no records, the
        // names from the server are kept.
        if (fillNames && data.getData().getRecords() != null) {
            for (GroupApplyListApi.Result.RecordsBean recordsBean : data.getData().getRecords()) {
                GroupEntity group = ContactDaoManager.getInstance().getGroup(userUid != null ? userUid : "", recordsBean.getGroupId());
                recordsBean.setGroupName(group == null ? recordsBean.getGroupName() : group.getGroupName());
            }
        }
    }

    /**
     * Page 1 with null data leaves the list untouched, and empty records replace the list with
     * nothing.
     */
    public final void handleListResult(HttpData<GroupApplyListApi.Result> data, boolean fillNames) {
        if (pageNumber == 1) {
            if (data.getData() != null) {
                fillGroupNames(data, fillNames);
                adapter.setList(data.getData().getRecords());
                // Only an empty first page hides the batch bar, and a first page with rows shows it
                // again for type 0. Later empty pages leave it as it is.
                if (data.getData().getRecords() == null || data.getData().getRecords().isEmpty()) {
                    binding.bottomLl.setVisibility(View.GONE);
                    binding.divider.setVisibility(View.GONE);
                } else if (type != 1) {
                    binding.bottomLl.setVisibility(View.VISIBLE);
                    binding.divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A later page with null data or null records adds no rows.
            if (data.getData() != null && data.getData().getRecords() != null) {
                fillGroupNames(data, fillNames);
                adapter.addData(data.getData().getRecords());
            }
        }
        // Both indicators are stopped, because either a refresh or a load-more may have started
        // this request.
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();

        // pageNumber still holds the page just loaded, so it only advances when more rows remain.
        // With pageSize 15 and total 40, pages 1 and 2 leave 15 and 30 below 40 and advance; page
        // 3 gives 45 >= 40, so finishLoadMoreWithNoMoreData() is called and pageNumber stays at 3. The callers have already
        // returned on null data, so getTotal() is read from a non-null result.
        if (pageNumber * pageSize >= data.getData().getTotal()) {
            binding.refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            pageNumber++;
            binding.refreshLayout.finishLoadMore();
        }
    }

    /**
     * Requests the current pageNumber with pageSize rows. On null data or failure it only stops
     * the indicators and leaves pageNumber unchanged, so the next attempt asks for the same page.
     * Local group names are always filled in from this path.
     */
    public final void loadApplyList() {
        HttpHelper.request(
                this,
                new GroupApplyListByUserIdApi()
                        .setUserUid(userUid)
                        .setBeStatus(type == 1)
                        .setGroupId(groupId)
                        .setPageNumber(pageNumber)
                        .setPageSize(pageSize),
                new HttpObserver<HttpData<GroupApplyListApi.Result>>(new LifecycleHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupApplyListApi.Result> data) {
                        if (data.getData() == null) {
                            finishRefresh();
                            return;
                        }
                        handleListResult(data, true);
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                        finishRefresh();
                    }
                }
        );
    }

    /**
     * Stops both the refresh and the load-more indicators without touching the list or pageNumber.
     */
    public final void finishRefresh() {
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    private void onCheckboxClick(View v) {
        toggleAllChecked();
    }

    /**
     * Flips the local flag first, then updates the drawable and checks or unchecks every row in
     * the adapter to match.
     */
    public final void toggleAllChecked() {
        allChecked = !allChecked;
        if (allChecked) {
            binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
            adapter.checkAll();
        } else {
            binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
            adapter.uncheckAll();
        }
    }

    private void onRefuseClick(View v) {
        verifySelected(false);
    }

    private void onAgreeClick(View v) {
        verifySelected(true);
    }

    /**
     * A null or empty selection shows a toast and opens no dialog.
     */
    public final void verifySelected(boolean toAgree) {
        List<GroupApplyListApi.Result.RecordsBean> checkedItems = adapter.getCheckedItems();
        if (checkedItems == null || checkedItems.isEmpty()) {
            ToastUtil.showToast(R.string.multi_mode_no_data_select);
            return;
        }

        showConfirmDialog(toAgree, checkedItems);
    }

    /**
     * Stores groupId, which may be null, and type under the keys that initData reads back. When no
     * type is stored, initData falls back to 1.
     */
    public static GroupApplyListFragment newInstance(String groupId, int type) {
        Bundle args = new Bundle();
        GroupApplyListFragment fragment = new GroupApplyListFragment();
        args.putInt("type", type);
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }
}
