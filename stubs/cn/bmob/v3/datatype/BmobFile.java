// Stands in for cn.bmob.v3.datatype.BmobFile (Bmob Android SDK, file store): local replacement.
// An upload copies the file into <bmob folder>/files/ and its URL is a file:// URL of the copy
// ending in "?", which Glide, Uri and java.net.URL can open: an image-processing suffix that the
// app appends (e.g. "!/max/500/format/webp") lands in the query, so the same file opens.
package cn.bmob.v3.datatype;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
    private String url;
    private transient File localFile;

    public BmobFile() {
    }

    public BmobFile(File file) {
        this.localFile = file;
    }

    /**
     * 上传后文件的完整地址
     */
    public String getFileUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 把文件复制进文件库，先报进度，最后 done(null)
     */
    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                if (localFile == null || !localFile.isFile()) {
                    throw new BmobException(9008, "file does not exist: " + localFile);
                }
                File dir = BmobStore.filesDir();
                dir.mkdirs();
                File dest = new File(dir, BmobStore.newObjectId() + "_" + localFile.getName());
                long total = localFile.length();
                long copied = 0;
                int last = -1;
                try (InputStream in = new FileInputStream(localFile); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        copied += n;
                        int percent = (int) (copied * 100 / total);
                        if (percent != last) {
                            postProgress(listener, percent);
                            last = percent;
                        }
                    }
                } catch (IOException e) {
                    dest.delete();
                    throw new BmobException(9003, "upload file error: " + e.getMessage());
                }
                // For an empty file the loop never runs, so nothing divides by the zero length and
                // only the final 100 is posted.
                if (last != 100) {
                    postProgress(listener, 100);
                }
                url = Uri.fromFile(dest) + "?";
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    /**
     * 删除文件库里 url 指向的文件
     */
    public void delete(final UpdateListener listener) {
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                File file = null;
                if (url != null && url.startsWith("file:")) {
                    file = new File(Uri.parse(url).getPath());
                } else if (url != null && url.startsWith("/")) {
                    file = new File(url);
                }
                File dir = BmobStore.filesDir();
                // Only a file directly inside the local file store is deleted; any URL outside it,
                // such as an SDK http URL, fails with code 151.
                if (file == null || !dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())
                        || !file.isFile() || !file.delete()) {
                    throw new BmobException(151, "file not found in the file store: " + url);
                }
            } catch (IOException e) {
                error = new BmobException(151, "delete file error: " + e.getMessage());
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(e);
                }
            }
        });
    }

    private static void postProgress(final UploadFileListener listener, final int percent) {
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }
}
