/*
 * Banner image loader that prefers a bundled copy. For a string path, it takes the part after the
 * last slash and checks whether assets/images holds a file of that name. If so, Glide loads it
 * from the assets; otherwise Glide loads the path itself.
 */
package company.szkj.quickdraw.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        //Glide 加载图片简单用法
        if (path != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A non-String path throws ClassCastException, and a string without a slash is
            // skipped, so the view keeps whatever it showed. For example, icons/cat.png yields the
            // name cat.png.
            String icon = (String) path;
            if (!TextUtils.isEmpty(icon) && icon.contains("/")) {
                int index = icon.lastIndexOf("/");
                String iconName = icon.substring(index + 1);
                // assets
                if (isFileExists(context, "images", iconName)) {
                    Glide.with(context).load("file:///android_asset/images/" + iconName).into(imageView);
                } else {
                    Glide.with(context).load(icon).into(imageView);
                }
            }
        }
    }

    /**
     * Lists only the direct entries of the assets folder and matches the trimmed name exactly and
     * case-sensitively; a null context, an empty name or an IOException gives false.
     */
    private boolean isFileExists(Context context, String filePath, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        AssetManager am = context.getAssets();
        try {
            String[] names = am.list(filePath);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    System.out.println(fileName + "存在");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(fileName + "不存在");
            return false;
        }

        System.out.println(fileName + "不存在");
        return false;
    }
}
