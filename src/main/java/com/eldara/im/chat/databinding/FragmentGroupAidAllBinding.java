/*
 * Resolves the views of a fragment layout: a SmartRefreshLayout, a RecyclerView, and a bottom bar
 * holding a divider, a checkbox row, and refuse and agree buttons. inflate creates the tree with
 * no parent, so the caller decides where getRoot() goes. bind performs each lookup once and keeps
 * the result in a final field.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** Hand-written binding of fragment_group_aid_all. */
public final class FragmentGroupAidAllBinding implements ViewBinding {

    private final View rootView;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView rv;
    public final View bottomLl;
    public final View divider;
    public final View checkboxLl;
    /**
     * Kept as a plain View, so reading a checked state requires the caller to cast it.
     */
    public final View checkBox;
    public final View refuseBtn;
    public final View agreeBtn;

    private FragmentGroupAidAllBinding(View rootView) {
        this.rootView = rootView;
        // refreshLayout and checkBox use camel-case ids unlike the snake-case ids around them.
        // Each R.id name here must match the layout's id exactly as written.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        rv = rootView.findViewById(R.id.rv);
        bottomLl = rootView.findViewById(R.id.bottom_ll);
        divider = rootView.findViewById(R.id.divider);
        checkboxLl = rootView.findViewById(R.id.checkbox_ll);
        checkBox = rootView.findViewById(R.id.checkBox);
        refuseBtn = rootView.findViewById(R.id.refuse_btn);
        agreeBtn = rootView.findViewById(R.id.agree_btn);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGroupAidAllBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_group_aid_all, null, false));
    }

    @NonNull
    public static FragmentGroupAidAllBinding bind(@NonNull View rootView) {
        return new FragmentGroupAidAllBinding(rootView);
    }
}
