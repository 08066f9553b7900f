// Stands in for cn.bmob.v3.listener.UploadFileListener (Bmob Android SDK): local replacement.
// Progress and the answer are posted to the main thread, as the SDK's answers arrive there.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {
    public abstract void done(BmobException e);

    /**
     * 上传进度，0-100
     */
    public void onProgress(Integer value) {
    }
}
