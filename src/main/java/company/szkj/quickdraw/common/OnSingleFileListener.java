/*
 * Adapts PictureSelector's list result to a single-path callback. It takes only the first item and
 * picks the most usable path in this order: the cropped path, the Android Q copy path, the real
 * path, then the raw path. A cancelled selection and an empty path both end with no callback.
 */
package company.szkj.quickdraw.common;

import android.os.Build;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * 单张图片选择回调：把选中的第一张图片的路径交给 OnSelectedFile，取消选择时不回调。
 */
public abstract class OnSingleFileListener implements OnResultCallbackListener<LocalMedia> {

    public abstract void OnSelectedFile(String path);

    @Override
    public void onResult(List<LocalMedia> result) {
        // A null or empty list, or a null first item, gives no callback.
        if (result == null || result.isEmpty() || result.get(0) == null) {
            return;
        }
        LocalMedia media = result.get(0);
        // 与 DrawHighActivity 取路径的方式一致：裁剪图优先，Android Q 及以上用 AndroidQToPath
        String path;
        // A cropped image always wins, even when a copy path or a real path exists.
        if (media.isCut()) {
            path = media.getCutPath();
        } else if (Build.VERSION.SDK_INT > 28 && !TextUtils.isEmpty(media.getAndroidQToPath())) {
            path = media.getAndroidQToPath();
        } else if (!TextUtils.isEmpty(media.getRealPath())) {
            path = media.getRealPath();
        } else {
            path = media.getPath();
        }
        // Subclasses are never called with an empty path, so they do not need to check for one.
        if (!TextUtils.isEmpty(path)) {
            OnSelectedFile(path);
        }
    }

    @Override
    public void onCancel() {
    }
}
