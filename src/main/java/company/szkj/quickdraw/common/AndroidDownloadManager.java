/*
 * One-shot downloader for a single url. It reports onPrepare on the calling thread, copies the
 * source into fileName on a worker thread, and then posts onSuccess with the absolute path, or
 * onFailed, to the main thread. An http or https url is fetched with OkHttp. Any other string is
 * treated as a local file, either a file: uri or a plain path.
 */
package company.szkj.quickdraw.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把 url 指向的文件（网络地址，或本地路径 / file:// 地址）下载到应用下载目录下的 fileName，
 * 结束后在主线程通知监听。
 */
public class AndroidDownloadManager {

    private final Activity mActivity;
    private final String url;
    private final String fileName;
    /**
     * Read when each result is posted, not when download starts, so a listener set later still
     * receives the result.
     */
    private AndroidDownloadManagerListener listener;
    /**
     * Bound to the main looper, so the listener callbacks can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AndroidDownloadManager(Activity activity, String url, String fileName) {
        this.mActivity = activity;
        this.url = url;
        this.fileName = fileName;
    }

    public AndroidDownloadManager setListener(AndroidDownloadManagerListener listener) {
        this.listener = listener;
        return this;
    }

    public void download() {
        if (listener != null) {
            listener.onPrepare();
        }
        // External app storage can be unavailable, in which case the result is null; internal
        // files storage is used instead.
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mActivity.getFilesDir();
        }
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        final File target = new File(dir, fileName);
        // A new thread and a new OkHttpClient are created on every call, and nothing cancels the
        // work if the activity goes away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Request request = new Request.Builder().url(url).build();
                        try (Response response = new OkHttpClient().newCall(request).execute()) {
                            // A non-2xx status is turned into an exception, so it takes the same
                            // delete-and-fail path as a network error.
                            if (!response.isSuccessful() || response.body() == null) {
                                throw new IOException("download failed: http " + response.code());
                            }
                            copy(response.body().byteStream(), target);
                        }
                    } else {
                        // Only a file: url is parsed as a uri. Any other non-http string, relative
                        // or absolute, is opened as a path as it stands.
                        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
                        copy(new FileInputStream(path), target);
                    }
                    postSuccess(target.getAbsolutePath());
                } catch (final Exception e) {
                    // Removes a partly written file, so a failed download never leaves a truncated
                    // file under the target name.
                    target.delete();
                    postFailed(e);
                }
            }
        }).start();
    }

    private static void copy(InputStream in, File target) throws IOException {
        // Declaring the input in the try closes it together with the output, so copy takes
        // ownership of the stream it is given.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    private void postSuccess(final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(path);
                }
            }
        });
    }

    private void postFailed(final Throwable e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }
}
