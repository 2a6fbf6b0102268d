/*
 * Stand-in for androidx.viewbinding.ViewBinding (the AAR androidx.databinding:viewbinding is not
 * served by this machine's registry). Same single member, so the hand-written bindings implement it.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
