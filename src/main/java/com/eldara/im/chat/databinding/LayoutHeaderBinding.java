/*
 * Binds a layout with no child views exposed. The binding only holds the root, which inflate
 * creates from layout_header with no parent and bind wraps as it is. getRoot is therefore the
 * binding's only way into the view tree.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of layout_header, the content of screens that show only a titled header. */
public final class LayoutHeaderBinding implements ViewBinding {

    private final View rootView;

    private LayoutHeaderBinding(View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.layout_header, null, false));
    }

    @NonNull
    public static LayoutHeaderBinding bind(@NonNull View rootView) {
        return new LayoutHeaderBinding(rootView);
    }
}
