/*
 * Hooks every global layout of the activity's window and compares the visible display frame with
 * the root view's height to detect the keyboard. The listener hears each change with the covered
 * height. release unhooks the layout listener and drops the listener.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

/** Tells when the soft keyboard opens or closes over a content view, and its height. */
public class KeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible, int height);

        int getOffset();
    }

    private final View decorView;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private KeyboardListener listener;
    private boolean visible;

    public KeyboardHelper(AppCompatActivity activity, View contentView) {
        decorView = activity.getWindow().getDecorView();
        layoutListener = () -> {
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            // Covered height minus the listener's offset. For example, a root of 2400 with a frame
            // bottom of 1500 and an offset of 0 gives 900 px.
            int height = decorView.getRootView().getHeight() - frame.bottom - (listener == null ? 0 : listener.getOffset());
            // Counts as open above 100 dp. At density 3 the bar is 300 px, so 900 px counts as
            // open.
            boolean nowVisible = height > contentView.getResources().getDisplayMetrics().density * 100;
            // The state advances only while a listener is set, so a change made with no listener
            // is reported at the first layout after one is set.
            if (nowVisible != visible && listener != null) {
                visible = nowVisible;
                listener.onKeyboardVisibilityChanged(visible, height);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void release() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listener = null;
    }
}
