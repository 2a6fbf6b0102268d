/*
 * Two entry points share one private send. request drives an HttpObserver tied to a lifecycle and
 * takes the reply type from the observer's subclass. post serves ImManager with separate success
 * and failure lambdas, and success gets only the data field. send builds the request, queues it on
 * one shared OkHttpClient and moves every outcome to the main looper. A reply body that is not a
 * JSON object counts as an error.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.eldara.base.http.HttpData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the app's server: every call is a JSON POST to the server URL from the settings
 * ("server_url", default this machine) with the signed-in uid in the "uid" header, and the reply
 * is an HttpData envelope. Results and failures are delivered on the main thread.
 */
public class HttpHelper {

    public static final String KEY_SERVER_URL = "server_url";
    static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";
    public static final int SUCCESS = 200;

    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves all calls, so its connections and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** A reply whose code is not SUCCESS. */
    public static class ResultException extends Exception {
        public final int code;

        public ResultException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The server's URL, from the settings. */
    static String serverUrl() {
        return UserManager.settings().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public interface Success<T> {
        void onSuccess(T data);
    }

    public interface Failure {
        void onFail(int code, String msg);
    }

    /** Sends a request class of the api package; its simple name is the server path under api/. */
    @SuppressWarnings("unchecked")
    public static <T> void request(LifecycleOwner owner, Object api, HttpObserver<T> observer) {
        ((LifecycleHolder<LifecycleOwner>) observer.holder).bind(owner);
        // Reads T from the observer's subclass. For example, new
        // HttpObserver<HttpData<User>>(holder) { } gives HttpData<User>. The observer must be a
        // subclass that names T directly.
        Type type = ((ParameterizedType) observer.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        send("api/" + api.getClass().getSimpleName(), api, reply -> {
            // A reply that arrives after the bound lifecycle has ended is dropped without any
            // callback.
            if (!observer.holder.isAlive()) {
                return;
            }
            HttpData<?> data = GSON.fromJson(reply, type);
            // Any code other than 200 becomes a ResultException with the server's code and msg,
            // and goes to onFail just like a network error.
            if (data.getCode() == SUCCESS) {
                observer.onSucceed((T) data);
            } else {
                observer.onFail(new ResultException(data.getCode(), data.getMsg()));
            }
        }, e -> {
            if (observer.holder.isAlive()) {
                observer.onFail(e);
            }
        });
    }

    /** Sends one ImManager call to im/{method}; data is read as dataType. Network failures give code -1. */
    public static <T> void post(String method, Object body, Type dataType, Success<T> success, Failure failure) {
        // Transport and parse errors both reach the error delivery and become code -1.
        // ImManager.forwardBatch relies on -1 to recognise a server that was not reached.
        send("im/" + method, body, reply -> {
            int code = reply.get("code").getAsInt();
            // Only the data field reaches success. For example, {"code":200,"data":[...]} read
            // with a List type gives the parsed list.
            if (code == SUCCESS) {
                success.onSuccess(GSON.fromJson(reply.get("data"), dataType));
            } else {
                // msg is optional in the envelope, so null is passed when it is absent.
                failure.onFail(code, reply.has("msg") ? reply.get("msg").getAsString() : null);
            }
        }, e -> failure.onFail(-1, e.getMessage()));
    }

    private interface Delivery<V> {
        void deliver(V value);
    }

    private static void send(String path, Object body, Delivery<JsonObject> onReply, Delivery<Exception> onError) {
        // The URL is read from the settings on every call, so a changed server_url applies from
        // the next request. The uid header needs a signed-in user. A null body is sent as JSON
        // null.
        Request request = new Request.Builder()
                .url(serverUrl() + path)
                .header("uid", UserManager.getInstance().getUserInfo().getUserUid())
                .post(RequestBody.create(JSON, GSON.toJson(body)))
                .build();
        // OkHttp calls back on its own threads. Posting to this handler keeps every delivery on
        // the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> onError.deliver(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole reply as a string. Invalid JSON, or JSON that is not an
                    // object, goes to onError.
                    JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    main.post(() -> onReply.deliver(reply));
                } catch (Exception e) {
                    main.post(() -> onError.deliver(e));
                } finally {
                    // Closes the response even when parsing throws, which frees the connection.
                    response.close();
                }
            }
        });
    }
}
