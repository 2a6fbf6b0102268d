/*
 * Builds one image request per view: load returns a fresh ImageRequest, its chained setters record
 * the placeholder, error and circle choices, and into starts the work. into shows the placeholder
 * at once, then either shows the fallback image for an unparsable URL or enqueues an OkHttp call
 * on the one shared client. The reply is decoded on OkHttp's thread and passed to show on the main
 * thread. The view's tag is the shared state that lets show drop replies that no longer match the
 * view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image from its URL in the background and shows it: the placeholder while it loads, the
 * error image (else the placeholder) when the URL is empty or the load fails, optionally cut to a circle.
 */
public class ImageLoader {

    /**
     * One loader and one OkHttpClient serve every request, so all loads share the client's
     * connection pool and dispatcher.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(url);
    }

    public static class ImageRequest {
        private final String url;
        private int placeholder;
        private int error;
        private boolean circle;

        ImageRequest(String url) {
            this.url = url;
        }

        public ImageRequest placeholder(@DrawableRes int resId) {
            placeholder = resId;
            return this;
        }

        public ImageRequest error(@DrawableRes int resId) {
            error = resId;
            return this;
        }

        public ImageRequest circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public void into(ImageView view) {
            // the view remembers the last URL asked for, so a late reply for an older one is dropped
            view.setTag(url);
            view.setImageResource(placeholder);
            // An unset error image (0) falls back to the placeholder. This is done before the
            // parse check so that both failure paths use it.
            error = error != 0 ? error : placeholder;
            // A null URL, or one that HttpUrl.parse rejects by returning null, ends here with the
            // error image and no network call.
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                view.setImageResource(error);
                return;
            }
            // OkHttp runs callbacks on a worker thread, so every view change is posted to the main
            // looper.
            Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure takes the same main-thread path as a bad reply and shows
                    // the error image.
                    main.post(() -> show(view, null));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A non-2xx reply and undecodable bytes (decodeStream returns null) both
                        // reach show as null, which shows the error image.
                        Bitmap bitmap = response.isSuccessful()
                                ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                        main.post(() -> show(view, bitmap));
                    } finally {
                        // Closes the response whether decoding or posting threw.
                        response.close();
                    }
                }
            });
        }

        private void show(ImageView view, Bitmap bitmap) {
            // Skips the update when the view has since been given another URL. url is non-null
            // here because into returned early for null.
            if (!url.equals(view.getTag())) {
                return;
            }
            if (bitmap == null) {
                view.setImageResource(error);
            } else if (circle) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                drawable.setCircular(true);
                view.setImageDrawable(drawable);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
