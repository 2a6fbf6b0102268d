package unnamed;

import android.app.Dialog;
import android.content.Context;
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
        Object dialog = popup.getTag(R.id.popup_dialog);
        if (dialog instanceof Dialog) {
            ((Dialog) dialog).dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private boolean cancelable = true;
        private boolean keyboardAvoid = true;
        private boolean lightStatusBar;
        private boolean darkTheme;
        private boolean autoOpenKeyboard = true;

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

        public Dialog create(View popup) {
            Dialog dialog = new Dialog(context, darkTheme ? android.R.style.Theme_Material_Dialog
                    : android.R.style.Theme_Material_Light_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(popup);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            dialog.setCancelable(cancelable);
            if (lightStatusBar) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (!autoOpenKeyboard) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            if (!keyboardAvoid) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            popup.setTag(R.id.popup_dialog, dialog);
            return dialog;
        }
    }
}
