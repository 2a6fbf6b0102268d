/*
 * Provides the views of a group-management screen: the views with ids for changing the master and
 * the admins, the admin list area, and the admin RecyclerView. The private constructor performs
 * every lookup. Callers get an instance only through bind, for a view they already have, or
 * through inflate, which builds the layout unattached first. getRoot hands back that same root for
 * the caller to attach.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of activity_group_set_manager (no binding generator in this build). */
public final class ActivityGroupSetManagerBinding implements ViewBinding {

    private final View rootView;
    public final View groupChangeMasterLayout;
    public final View groupChangeAdminLayout;
    public final View groupAdminList;
    public final RecyclerView adminRv;

    private ActivityGroupSetManagerBinding(View rootView) {
        this.rootView = rootView;
        groupChangeMasterLayout = rootView.findViewById(R.id.group_change_master_layout);
        groupChangeAdminLayout = rootView.findViewById(R.id.group_change_admin_layout);
        groupAdminList = rootView.findViewById(R.id.group_admin_list);
        adminRv = rootView.findViewById(R.id.admin_rv);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupSetManagerBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_group_set_manager, null, false));
    }

    @NonNull
    public static ActivityGroupSetManagerBinding bind(@NonNull View rootView) {
        return new ActivityGroupSetManagerBinding(rootView);
    }
}
