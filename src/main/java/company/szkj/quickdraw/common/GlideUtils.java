/*
 * Loads images into ImageView widgets with Glide, either as-is, resized, or cropped to a circle
 * with a coloured border by GlideCircleTransform. It also builds image URLs with size and format
 * suffixes and an optional Base64 watermark text. A separate path downloads a remote file and
 * saves it to the phone album. That path runs downFileToPhone, then an AndroidDownloadManager
 * callback, then saveVideoToPhonePhotos, which saves on a background ThreadTask with a progress
 * dialog and reports the result in an alert or to a listener.
 */
package company.szkj.quickdraw.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.photopicker.ApplicationCache;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;

/**
 * Glide 加载图片工具类
 */
public class GlideUtils {

	/**
	 * Pixel bounds placed after "!/max/" by the URL suffix helpers below: 100 for thumbnails, 320
	 * middle, 500 normal and 1000 big.
	 */
	public static final int IMAGE_LOAD_100 = 100;
	public static final int IMAGE_LOAD_320 = 320;
	public static final int IMAGE_LOAD_500 = 500;
	public static final int IMAGE_LOAD_1000 = 1000;

	/**
	 * Shows default_loading_img until the request finishes; with no override, Glide sizes the
	 * decode to the target view.
	 */
	public static void LoadImage(Context mContext, String path, ImageView imageview) {
		Glide.with(mContext).load(path).placeholder(R.drawable.default_loading_img).into(imageview);
	}

	/**
	 * override makes Glide decode at width x height pixels instead of the view's measured size.
	 */
	public static void LoadImage(Context mContext, String path, ImageView imageview, int width, int height) {
		Glide.with(mContext).load(path).placeholder(R.drawable.default_loading_img).override(width, height).into(imageview);
	}

	/**
	 * Glide 加载圆形图片
	 *
	 * @param mContext  上下文
	 * @param path      图片路径
	 * @param imageview 加载控件
	 * @param width     宽高
	 */
	public static void LoadCircleImage(Context mContext, String path, ImageView imageview, int width) {
		// Uses a 1dp white border; override(width, width) sets the requested decode size, but
		// circleCrop takes the diameter from the decoded bitmap's shorter side.
		Glide.with(mContext)
				.load(path)
				.transform(new GlideCircleTransform(mContext, 1,
						mContext.getResources().getColor(R.color.white)))
				.override(width, width)
				.into(imageview);
	}

	/**
	 * Glide 加载黑色圆形图片
	 *
	 * @param mContext  上下文
	 * @param path      图片路径
	 * @param imageview 加载控件
	 * @param width     宽高
	 */
	public static void LoadCircleImageBlack(Context mContext, String path, ImageView imageview, int width) {
		// Same circle with a cool_black border, showing default_head_img_circle while the request
		// is pending.
		Glide.with(mContext)
				.load(path)
				.transform(new GlideCircleTransform(mContext, 1,
						mContext.getResources().getColor(R.color.cool_black)))
				.placeholder(R.drawable.default_head_img_circle)
				.override(width, width)
				.into(imageview)
				.onLoadFailed(mContext.getResources().getDrawable(R.drawable.default_head_img_circle));
	}

	/**
	 * Glide 加载黑色圆形图片
	 *
	 * @param mContext  上下文
	 * @param path      图片资源
	 * @param imageview 加载控件
	 * @param width     宽高
	 */
	public static void LoadCircleImageBlack(Context mContext, int path, ImageView imageview, int width) {
		// Resource-id overload of the black-bordered circle; it sets no placeholder.
		Glide.with(mContext)
				.load(path)
				.transform(new GlideCircleTransform(mContext, 1,
						mContext.getResources().getColor(R.color.cool_black)))
				.override(width, width)
				.into(imageview);
	}

	/**
	 * Glide 加载圆形图片
	 *
	 * @param mContext  上下文
	 * @param path      图片资源
	 * @param imageview 加载控件
	 * @param width     宽高
	 */
	public static void LoadCircleImage(Context mContext, int path, ImageView imageview, int width) {
		Glide.with(mContext)
				.load(path)
				.transform(new GlideCircleTransform(mContext, 1,
						mContext.getResources().getColor(R.color.white)))
				.override(width, width)
				.into(imageview);
	}

	/**
	 * Crops the decoded bitmap to a centred square, paints it as a disc and strokes a border ring
	 * just inside its edge.
	 */
	static class GlideCircleTransform extends BitmapTransformation {

		private Paint mBorderPaint;
		private float mBorderWidth;

		public GlideCircleTransform(Context context, int borderWidth, int borderColor) {
			// Converts the border width from dp to pixels with the system density; for example,
			// density 3.0 and borderWidth 1 give 3.0 px.
			mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;

			mBorderPaint = new Paint();
			mBorderPaint.setDither(true);
			mBorderPaint.setAntiAlias(true);
			mBorderPaint.setColor(borderColor);
			// STROKE draws only the ring, so the border does not fill over the picture.
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outW, int outH) {
			// outW and outH are not used; the output size follows the source bitmap's shorter
			// side.
			return circleCrop(pool, toTransform);
		}

		/**
		 * The border width and colour are part of the disk cache key.
		 */
		@Override
		public void updateDiskCacheKey(MessageDigest messageDigest) {
			messageDigest.update(("GlideCircleTransform" + mBorderWidth + mBorderPaint.getColor()).getBytes(CHARSET));
		}

		private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
			if (source == null) return null;

			// Half the border width is taken off the shorter side and the result is truncated: a
			// 200x300 source with a 3px border gives (int)(200 - 1.5) = 198.
			int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (mBorderWidth / 2));
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			// Centred square crop; for the 200x300 example x = (200 - 198) / 2 = 1 and y = (300 -
			// 198) / 2 = 51.
			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
			// Reuses a pooled bitmap of the exact size when Glide has one, and otherwise allocates
			// a new one.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// The CLAMP shader maps the square onto the canvas, so drawing a circle paints only
			// the disc and leaves the corners alone.
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);

			if (mBorderPaint != null) {
				// The ring is centred half a stroke inside the edge so that all of it stays in the
				// bitmap; with r = 99 and width 3, the radius is 97.5 and the stroke covers 96 to
				// 99.
				float borderRadius = r - mBorderWidth / 2;
				canvas.drawCircle(r, r, borderRadius, mBorderPaint);
			}
			return result;
		}
	}


	/**
	 * 同步获取远程图片并输出尺寸
	 */
	public void savePicture(Context mContext, final String fileName, String url) {
		// submit() with no size requests the original dimensions, and get() blocks the calling
		// thread until the load finishes or fails.
		FutureTarget<Bitmap> futureTarget = Glide.with(mContext)
				.asBitmap()
				.load(url).submit();

		try {
			// On failure, get() throws ExecutionException, which is only printed; nothing is
			// returned to the caller.
			Bitmap bitmap = futureTarget.get();
			Log.d("===============", bitmap.getWidth() + " x " + bitmap.getHeight());
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


	}

	/**
	 * 下载远程视频或者图片
	 */
	public void savePicture(final Activity mActivity, String url) {
		downFileToPhone(mActivity, url);
	}

	public void downFileToPhone(final Activity mActivity, String url) {
		// The millisecond timestamp gives each download a distinct name unless two calls fall in
		// the same millisecond.
		String fileName = "draw_" + System.currentTimeMillis() + ".jpg";
		AndroidDownloadManager downloadManager = new AndroidDownloadManager(mActivity,
				url, fileName);
		downloadManager.setListener(new AndroidDownloadManagerListener() {
			@Override
			public void onPrepare() {
				Log.d(IConstant.APP_TAG, "onPrepare");
			}

			@Override
			public void onSuccess(String filePath) {
				Log.d(IConstant.APP_TAG, "onSuccess >>>>" + filePath);

				// The listener is null, so the save outcome is shown to the user as an alert
				// dialog.
				saveVideoToPhonePhotos(mActivity, filePath, null);
			}

			@Override
			public void onFailed(Throwable e) {
				// A failed download is only logged; the user sees no message.
				Log.e(IConstant.APP_TAG, "onFailed", e);
			}
		}).download();
	}

	/**
	 * 保存视频到相册
	 */
	public static void saveVideoToPhonePhotos(final Activity mActivity, String path, OnLoadDataListener onLoadDataListener) {
		// ThreadTask runs onStart (opens the dialog), then onDoInBackground off the main thread,
		// then onResult (closes the dialog), in that order.
		class DoTask extends ThreadTask<Boolean> {
			@Override
			public void onStart() {
				super.onStart();
				LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在保存...");
			}

			@Override
			public Boolean onDoInBackground() {
				// The Boolean returned here is the value onResult receives.
				return ApplicationCache.saveToPhotoPath(mActivity, path);
			}

			@Override
			public void onResult(Boolean result) {
				super.onResult(result);
				LProgressLoadingDialog.closeDialog();
				// A listener receives loadSuccess only when the save succeeded; otherwise the
				// result shows as an alert.
				if (onLoadDataListener != null && result) {
					onLoadDataListener.loadSuccess();
				} else {
					AlertUtil.showDialogAlert(mActivity, result ? "已成功保存到手机相册!" : "保存失败！");
				}
			}
		}
		new DoTask().execute();
	}


	/**
	 * 缩略图
	 */
	public static String getImageSuffixSmall(String imageUrl) {
		// URLs containing "qlogo" come back unchanged; any other value, including an empty one,
		// gets the suffix: "a.png" becomes "a.png!/max/100/format/webp".
		String small;
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("qlogo")) {
			small = imageUrl;
		} else {
			small = imageUrl + "!/max/" + IMAGE_LOAD_100 + "/format/webp";
		}
		return small;
	}

	/**
	 * 中等图片
	 */
	public static String getImageSuffixMiddle(String imageUrl) {
		// Same pattern with a 320 bound.
		String middle = imageUrl + "!/max/" + IMAGE_LOAD_320 + "/format/webp";
		return middle;
	}

	public static String getImageSuffixNormal(String imageUrl) {
		String normal = imageUrl + "!/max/" + IMAGE_LOAD_500 + "/format/webp";
		return normal;
	}

	/**
	 * 大图
	 */
	public static String getImageSuffixBig(String imageUrl) {
		// Uses a 1000 bound with jpg output instead of webp.
		String big = imageUrl + "!/max/" + IMAGE_LOAD_1000 + "/format/jpg";
		return big;
	}

	/**
	 * 加水印大图
	 */
	public static String getImageSuffixBig(String imageUrl, String waterWord) {
		// The watermark text is appended Base64-encoded after "/watermark/text/".
		String big = imageUrl + "!/max/" + IMAGE_LOAD_1000 + "/format/jpg/watermark/text/" + getBase64String(waterWord);
		return big;
	}

	public static String getBase64String(String str) {
		String reStr = "";
		try {
			// URL_SAFE replaces '+' and '/' with '-' and '_', and NO_WRAP omits line breaks, so
			// the text fits in one URL path segment.
			reStr = Base64.encodeToString(str.getBytes("utf-8"), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If UTF-8 encoding throws, a fixed pre-encoded string is returned in place of the
			// caller's text.
			reStr = "57O757uf6Ziy55uX5rC05Y2w";
		}
		return reStr;
	}

}
