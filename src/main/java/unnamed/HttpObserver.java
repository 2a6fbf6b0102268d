/*
 * Pairs a result handler with the LifecycleHolder that HttpHelper.request binds and checks. By
 * default, failures go to the shared exception handler.
 */
package unnamed;

import com.eldara.base.http.HttpExceptionHandler;

/** Receives one request's result on the main thread; T is the whole envelope, e.g. HttpData<X>. */
public abstract class HttpObserver<T> {

    final LifecycleHolder<?> holder;

    public HttpObserver(LifecycleHolder<?> holder) {
        this.holder = holder;
    }

    public abstract void onSucceed(T result);

    public void onFail(Exception e) {
        HttpExceptionHandler.resolveException(e);
    }
}
