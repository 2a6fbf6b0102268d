/*
 * Builds an Android Dialog around a caller's view. Builder collects the options, create applies
 * them to a new Dialog and stores that Dialog in the view's popup_dialog tag, and the static
 * dismiss reads the tag back. A builder can create several dialogs, and each create tags the popup
 * with the newest one, so dismiss closes only the most recent. The popup must not already have a
 * parent view, since setContentView adds it to the dialog window.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eldara.im.chat.R;

/**
 * The project's own dialog host: shows a popup view in a plain Dialog. A popup closes the dialog
 * it is shown in with DialogBuilder.dismiss(popup).
 */
public class DialogBuilder {

    public static void dismiss(View popup) {
        // The tag is set by create and cleared on close when destroyOnDismiss is on; the
        // instanceof check makes a missing tag do nothing.
        Object dialog = popup.getTag(R.id.popup_dialog);
        if (dialog instanceof Dialog) {
            ((Dialog) dialog).dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults: the dialog closes on an outside touch and the back key, moves for the
         * keyboard, lets the keyboard open, and dims the screen.
         */
        private boolean dismissOnTouchOutside = true;
        private boolean cancelable = true;
        private boolean keyboardAvoid = true;
        private boolean lightStatusBar;
        private boolean darkTheme;
        private boolean autoOpenKeyboard = true;
        private boolean shadowBackground = true;
        private boolean statusBarShadow;
        private boolean destroyOnDismiss;
        private View attachView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** false: neither the back key nor a touch outside closes the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** false: the dialog stays where it is when the soft keyboard opens. */
        public Builder setKeyboardAvoid(boolean keyboardAvoid) {
            this.keyboardAvoid = keyboardAvoid;
            return this;
        }

        /** true: dark status bar icons while the dialog shows. */
        public Builder lightStatusBar(boolean lightStatusBar) {
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        /** true: the dialog uses the dark theme. */
        public Builder darkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        /** false: the soft keyboard stays closed while the dialog shows. */
        public Builder autoOpenKeyboard(boolean autoOpenKeyboard) {
            this.autoOpenKeyboard = autoOpenKeyboard;
            return this;
        }

        /** false: the screen behind is not dimmed. */
        public Builder shadowBackground(boolean shadowBackground) {
            this.shadowBackground = shadowBackground;
            return this;
        }

        /** true: the dim covers the status bar too. */
        public Builder statusBarShadow(boolean statusBarShadow) {
            this.statusBarShadow = statusBarShadow;
            return this;
        }

        /** true: the popup view is let go when the dialog closes, so it can't be shown again. */
        public Builder destroyOnDismiss(boolean destroyOnDismiss) {
            this.destroyOnDismiss = destroyOnDismiss;
            return this;
        }

        /** Shows the popup just below this view. */
        public Builder attachView(View view) {
            attachView = view;
            return this;
        }

        public Dialog create(View popup) {
            Dialog dialog = new Dialog(context, darkTheme ? android.R.style.Theme_Material_Dialog
                    : android.R.style.Theme_Material_Light_Dialog);
            // Must come before setContentView, because Android accepts window features only before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(popup);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            // Comes after setCanceledOnTouchOutside, which turns cancelable on when given true, so
            // a false cancelable still wins.
            dialog.setCancelable(cancelable);
            if (!shadowBackground) {
                // Dialog windows dim what is behind them by default; clearing the flag leaves it
                // at full brightness.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (statusBarShadow) {
                // Lets the window extend past the screen decorations, so the dim can reach under
                // the status bar.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            if (destroyOnDismiss) {
                // Clearing the tag on close makes a later dismiss(popup) a no-op instead of
                // touching a dialog that has already closed.
                dialog.setOnDismissListener(closed -> popup.setTag(R.id.popup_dialog, null));
            }
            if (attachView != null) {
                // Window x and y count from the top left because of the gravity set below; e.g. an
                // anchor at (40, 300) that is 96 high puts the popup at x 40, y 396.
                int[] at = new int[2];
                attachView.getLocationOnScreen(at);
                WindowManager.LayoutParams place = dialog.getWindow().getAttributes();
                place.gravity = Gravity.TOP | Gravity.START;
                place.x = at[0];
                place.y = at[1] + attachView.getHeight();
                dialog.getWindow().setAttributes(place);
            }
            if (lightStatusBar) {
                // setSystemUiVisibility replaces the whole flag set with this one flag.
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (!autoOpenKeyboard) {
                // Keeps the keyboard closed when the dialog window takes focus.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            if (!keyboardAvoid) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            // Set last, after all options, so dismiss(popup) finds this dialog even before it is
            // shown.
            popup.setTag(R.id.popup_dialog, dialog);
            return dialog;
        }
    }
}
