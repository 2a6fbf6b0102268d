/*
 * Exposes the two views of the group-notice list screen: a SmartRefreshLayout (a pull-to-refresh
 * container from that library) and a RecyclerView. inflate creates the unattached tree from the
 * layout, and bind finds both views once by id. The view at srl must be that library's widget, or
 * the assignment cast fails when bind runs.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** Hand-written binding of activity_group_notice_list. */
public final class ActivityGroupNoticeListBinding implements ViewBinding {

    private final View rootView;
    public final SmartRefreshLayout srl;
    public final RecyclerView rv;

    private ActivityGroupNoticeListBinding(View rootView) {
        this.rootView = rootView;
        srl = rootView.findViewById(R.id.srl);
        rv = rootView.findViewById(R.id.rv);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupNoticeListBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_group_notice_list, null, false));
    }

    @NonNull
    public static ActivityGroupNoticeListBinding bind(@NonNull View rootView) {
        return new ActivityGroupNoticeListBinding(rootView);
    }
}
