/*
 * Turns a bitmap into a line drawing with OpenCV: greyscale, Canny edge detection, then inversion,
 * so edges become dark lines on a white background.
 */
package company.szkj.quickdraw.common;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageConvertUtils {
    public static Bitmap extractContours(Bitmap oldBitmap) {
        Mat src = new Mat();
        // Utils.bitmapToMat produces RGBA channel order.
        Utils.bitmapToMat(oldBitmap, src);
        Mat gray = new Mat();
        Mat edges = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGBA2GRAY);
        // Gradients below 100 are dropped and those above 200 are kept as edges; values in between
        // count only when connected to a strong edge.
        Imgproc.Canny(gray, edges, 100, 200);
        Mat invert = new Mat(edges.size(), edges.type());
        Core.bitwise_not(edges, invert);
        Bitmap bitmap = Bitmap.createBitmap(invert.cols(), invert.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(invert, bitmap);
        // The Mats hold native memory, so each one is released explicitly once the result bitmap
        // has been filled.
        src.release();
        gray.release();
        edges.release();
        invert.release();
        return bitmap;
    }
}
