/*
 * Starts screens from one stored Context: the user centre, a web page and a full-screen picture
 * viewer. It also configures PictureSelector galleries for choosing a single image or video. The
 * request-code variants return results to the given Activity's onActivityResult with that code,
 * while selectedImageNew returns them through a callback. getGradientDrawable builds a rounded,
 * stroked background. Each IConstant key, such as LOGIN_USER_BEAN, is used without qualification
 * because the class implements that interface.
 */
package company.szkj.quickdraw.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.vellatec.platform.common.PicturesActivity;
import com.vellatec.platform.common.WebActivity;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.mine.UserCenterActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageJumpUtils implements IConstant {

    /**
     * Every startActivity call in this class goes through this context.
     */
    private Context context;

    private UserSystemUtils systemUtils;

    public PageJumpUtils(Context context) {
        this.context = context;
        systemUtils = new UserSystemUtils();
    }

    /**
     * 跳转到个人中心
     *
     * @param loginUser 用户对象
     */
    public void jumpToUserCenter(final LoginUser loginUser) {

        // When the login check fails, nothing is started.
        if (systemUtils.checkUserLoginStatus(context)) {

            // Calls checkIsVip when the target user has no objectId or is someone other than the
            // logged-in user; opening one's own profile skips the call.
            // ApplicationLL.instance.getLoginUser() must not be null here.
            if (TextUtils.isEmpty(loginUser.getObjectId())
                    || !loginUser.getObjectId().equals(ApplicationLL.instance.getLoginUser().getObjectId())) {
                systemUtils.checkIsVip();
            }
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra(LOGIN_USER_BEAN, loginUser);
            context.startActivity(intent);
        }
    }

    public void jumpToH5Web(String jumpUrl, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", jumpUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public void jumpToBigImage(List<String> imageUrlList) {
        Intent intent = new Intent(context, PicturesActivity.class);
        // The cast needs a List implementation that is Serializable at runtime; any other type
        // throws ClassCastException.
        intent.putExtra("pictures", (Serializable) imageUrlList);
        // Position 0 opens the viewer on the first picture.
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    public void jumpToBigImage(String imageUrl) {
        // Wraps the single URL in a one-element ArrayList, which is Serializable, so the cast
        // below succeeds.
        List<String> imageUrlList = new ArrayList<>();
        imageUrlList.add(imageUrl);
        Intent intent = new Intent(context, PicturesActivity.class);
        intent.putExtra("pictures", (Serializable) imageUrlList);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    /**
     * 选择图片跳转
     */
    public void selectedImage(Activity mActivity, int requestCode) {
        // Single image with no camera and a 4-column grid; the result reaches mActivity's
        // onActivityResult under requestCode. isAndroidQTransform(true) is set only in this
        // variant.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isAndroidQTransform(true)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 选择图片跳转
     */
    public void selectedImageNew(Activity mActivity, OnResultCallbackListener<LocalMedia> onResultCallbackListener) {
        // Same gallery settings as selectedImage, but the chosen media is delivered to
        // onResultCallbackListener rather than by request code.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(onResultCallbackListener);
    }

    /**
     * 选择图片跳转 带剪切
     */
    public void selectedImageToCut(Activity mActivity, int requestCode) {
        // Fixes the crop frame to a 1:1 square.
        selectedImageToCutWithRatio(mActivity, requestCode, 1, 1);
    }

    /**
     * 选择图片跳转 带剪切
     */
    public void selectedImageToCutWithRatio(Activity mActivity, int requestCode, int ratio_w, int ratio_h) {
        // Turns on cropping with a ratio_w:ratio_h frame; the other settings match selectedImage.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .enableCrop(true)
                .withAspectRatio(ratio_w, ratio_h)
                .isCamera(false)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 选择视频
     */
    public void selectedVideo(Activity mActivity, int requestCode) {
        // Video gallery with the same single-selection settings as the image pickers.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofVideo())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestCode);
    }

    /**
     * 根据参数得到一个圆角背景
     *
     * @param strokeWidth 边框宽度(px)
     * @param cornerRadii 圆角(px)
     * @param strokeColor 边框颜色
     * @param solidColor  背景色
     * @return GradientDrawable 圆角背景
     */
    public GradientDrawable getGradientDrawable(int strokeWidth, int cornerRadii,
                                                int strokeColor, int solidColor) {
        // Both values are pixels, as GradientDrawable's setters take them.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        drawable.setCornerRadius(cornerRadii);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

}
