/*
 * Lets a request check whether its bound owner is still alive. With no owner bound it always
 * counts as alive; otherwise it counts as alive until the lifecycle reaches DESTROYED, the only
 * state below INITIALIZED.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/** Holds the lifecycle owner that a request is bound to: no result is delivered once it is destroyed. */
public class LifecycleHolder<T extends LifecycleOwner> {

    private T owner;

    void bind(T owner) {
        this.owner = owner;
    }

    boolean isAlive() {
        return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED);
    }
}
