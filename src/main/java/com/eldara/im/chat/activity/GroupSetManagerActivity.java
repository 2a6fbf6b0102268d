/*
 * Shows the administrators of one group chat and starts the screens that change them. initView
 * reads chatId and groupRole from the intent, shows the owner-transfer row only for role 2 and
 * attaches the admin adapter. onEvent wires the clicks and calls loadAdmins, which fills adminList
 * from ImManager and passes it to the adapter through refreshAdminList. Tapping an admin sends a
 * single-id removal request. When the admin picker returns RESULT_OK under request code 104, or a
 * removal fails, the list is loaded again from the server.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.eldara.base.activity.BaseActivity;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.AdminAdapter;
import com.eldara.im.chat.databinding.ActivityGroupSetManagerBinding;
import com.eldara.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorMessageHelper;
import unnamed.GroupMemberCallback;
import unnamed.ImManager;
import unnamed.IntentFactory;
import unnamed.MessageCallback;
import unnamed.ToastUtil;

public class GroupSetManagerActivity extends BaseActivity<ActivityGroupSetManagerBinding> {

    /**
     * Read from the "groupRole" extra with a default of 0. Only the value 2 shows the
     * owner-transfer row.
     */
    public int groupRole;
    public String chatId;
    public AdminAdapter adminAdapter;
    public List<GroupMember> adminList = new ArrayList<>();


    /**
     * The extra keys written here must match the keys initView reads back.
     */
    public static void launch(Context context, String chatId, int groupRole) {
        Intent intent = new Intent(context, GroupSetManagerActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }


    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.groupChangeMasterLayout, this::openMasterPicker);
        click(mBinding.groupChangeAdminLayout, this::openAdminPicker);

        // loadAdmins uses chatId and adminAdapter, and both are set in initView.
        loadAdmins();
    }


    @Override
    public void initView() {
        setTitle(getString(R.string.group_manager_set_manager));
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);

        // For example, role 1 or a missing extra (0) hides the owner-transfer row, so only role 2
        // can open the owner picker.
        if (groupRole == 2) {
            mBinding.groupChangeMasterLayout.setVisibility(View.VISIBLE);
        } else {
            mBinding.groupChangeMasterLayout.setVisibility(View.GONE);
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mBinding.adminRv.setLayoutManager(layoutManager);
        adminAdapter = new AdminAdapter(this, R.layout.item_admin, new AdminAdapter.OnAdminClickListener() {

            @Override
            public void onAdminClick(String adminId) {
                // Visibility follows the adapter's current data, not the outcome of the removeAdmin
                // request below.
                updateAdminListVisibility();

                removeAdmin(adminId);
            }
        });
        mBinding.adminRv.setAdapter(adminAdapter);

    }


    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not reload, so the list keeps what it showed before.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                loadAdmins();
            }
        }
    }

    public final void loadAdmins() {
        // onFail is empty, so on a failed fetch the adapter keeps its previous rows.
        ImManager.getInstance().getGroupAdmins(chatId, new GroupMemberCallback() {
            @Override
            public void onSuccess(List<GroupMember> data) {
                adminList = data;
                refreshAdminList();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public final void refreshAdminList() {
        // An empty result empties the adapter too. Visibility is worked out from the adapter data.
        adminAdapter.setList(adminList);
        updateAdminListVisibility();
    }

    public final void updateAdminListVisibility() {
        // When rows are shown, the admin row above them gets top-only rounded corners so the two
        // join visually. With no rows it is fully rounded.
        if (adminAdapter.getData().size() > 0) {
            mBinding.groupAdminList.setVisibility(View.VISIBLE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_top_round_corner_12_white);
        } else {
            mBinding.groupAdminList.setVisibility(View.GONE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_round_corner_12_white);
        }

    }

    public final void removeAdmin(String adminId) {

        ArrayList<String> adminUidList = new ArrayList<>();
        adminUidList.add(adminId);
        // false is passed with a one-element id list for a removal. The failure path toasts the
        // mapped error and reloads, so the list again matches the server.
        ImManager.getInstance().setGroupAdmins(chatId, adminUidList, false, new MessageCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
                loadAdmins();
            }
        });

    }

    private void openMasterPicker(View v) {
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        // operateType 1 opens the picker for a new owner without awaiting a result. The admin
        // picker below uses 2 and request code 104, which onActivityResult checks.
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }

    private void openAdminPicker(View v) {
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 2);
        startActivityForResult(intent, 104);
    }
}
