/*
 * Gives each fragment a view binding, found by reflection from its type argument and bound onto
 * the view inflated from getLayoutId(). Once that view exists, initData and then initListener run,
 * each once per created view.
 */
package com.eldara.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the module's fragments: the view is inflated from getLayoutId(), the binding of the
 * type argument is bound to it (its static bind(View)), then initData() and initListener() run.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {

    /**
     * Null until onViewCreated runs; it is set before initData.
     */
    public VB binding;

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initListener();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the direct superclass is read, so a fragment must extend BaseFragment<X> itself. X
        // must be a concrete binding class with a static bind(View).
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            binding = (VB) bindingClass.getMethod("bind", View.class).invoke(null, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot bind " + bindingClass, e);
        }
        initData();
        initListener();
    }

    public void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public String getStringById(@StringRes int resId) {
        // Needs the fragment attached to a context, as Fragment.getString does.
        return getString(resId);
    }
}
