/*
 * Sets up each screen's view binding by reflection and makes its root the content view before any
 * subclass hook runs, then looks up the shared header's back icon once. It keeps at most one
 * loading dialog that the user cannot cancel, ties that dialog to the screen's life, and offers
 * small view helpers that subclasses call.
 */
package com.eldara.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the module's screens. The binding is inflated from the type argument (its static
 * inflate(LayoutInflater)), then initView() runs, then onEvent() unless initView finished the screen. Screens that include
 * layout_header get its back icon as mIvLeftBack and setTitle() shown in its title.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {

    /**
     * Set in onCreate before initView runs, so subclasses may use it from initView on.
     */
    public VB mBinding;
    /**
     * Null when the layout has no header_left_back_iv.
     */
    public View mIvLeftBack;
    /**
     * Null whenever no loading dialog is held.
     */
    private Dialog loadingDialog;

    public abstract void initView();

    public abstract void onEvent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = inflateBinding();
        setContentView(mBinding.getRoot());
        mIvLeftBack = findViewById(R.id.header_left_back_iv);
        initView();
        // a screen that finished itself in initView (its extras were unusable) wires no events
        if (!isFinishing()) {
            onEvent();
        }
    }

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        Type type = getClass().getGenericSuperclass();
        // Walks up past superclasses that are not generic. QrCodeActivity resolves through
        // HeaderOnlyActivity to BaseActivity<LayoutHeaderBinding> and so inflates
        // LayoutHeaderBinding.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        try {
            return (VB) bindingClass.getMethod("inflate", android.view.LayoutInflater.class)
                    .invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            // A binding class without a public static inflate(LayoutInflater) fails here, when the
            // screen is created.
            throw new IllegalStateException("cannot inflate " + bindingClass, e);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.header_title_tv);
        // Screens without the header still get the window title from the super call.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void showLoadingDialog(String text) {
        // Replaces any dialog already shown, so repeated calls never stack dialogs.
        hideDialog();
        loadingDialog = new Dialog(this);
        TextView content = new TextView(this);
        content.setPadding(48, 48, 48, 48);
        content.setText(text == null ? getString(R.string.loading) : text);
        loadingDialog.setContentView(content);
        // Back cannot close it; only hideDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so every later call starts from no
        // dialog.
        loadingDialog = null;
    }

    public void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void gone(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes, so no dialog outlives the screen.
        hideDialog();
        super.onDestroy();
    }
}
