/*
 * Sends POST requests on OkHttp's background threads and delivers each outcome on the main thread.
 * onFailure and non-2xx responses become error, and 2xx bodies become success. All instances share
 * one static OkHttpClient but each has its own Handler and listener. The listener is read only
 * when the posted Runnable runs, so it can be set after post, and a null listener at that moment
 * drops the result.
 */
package company.szkj.quickdraw.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 请求工具：请求在后台执行，结果回到主线程交给 OKHttpGetListener。
 * 监听可以在 post 之后再设置，回调时取当时设置的监听。
 */
public class OKHttpUtils {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for all instances, so its connection pool and threads are reused rather than
     * created per request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OKHttpGetListener onOKHttpGetListener;

    public void post(String url, RequestBody requestBody) {
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.getMessage() can be null, and that null is passed on as the error text.
                sendError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check so error responses are consumed
                    // too; a missing body becomes an empty string.
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        sendSuccess(body);
                    } else {
                        // A non-2xx status such as 404 reports "http 404" and drops the body text.
                        sendError("http " + response.code());
                    }
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }

    private void sendSuccess(final String result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onOKHttpGetListener != null) {
                    onOKHttpGetListener.success(result);
                }
            }
        });
    }

    private void sendError(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onOKHttpGetListener != null) {
                    onOKHttpGetListener.error(error);
                }
            }
        });
    }

    public void setOnOKHttpGetListener(OKHttpGetListener onOKHttpGetListener) {
        this.onOKHttpGetListener = onOKHttpGetListener;
    }

    public interface OKHttpGetListener {
        void success(String result);

        void error(String error);
    }
}
