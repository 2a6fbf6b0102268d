/*
 * Gives screens that need only the header layout a title from titleRes() and closes them on the
 * back icon.
 */
package com.eldara.base.activity;

import com.eldara.im.chat.databinding.LayoutHeaderBinding;

/** A screen this module only navigates to: a header with its title, and back. */
public abstract class HeaderOnlyActivity extends BaseActivity<LayoutHeaderBinding> {

    protected abstract int titleRes();

    @Override
    public void initView() {
        setTitle(getString(titleRes()));
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, v -> finish());
    }
}
