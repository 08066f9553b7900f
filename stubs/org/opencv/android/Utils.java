// Stands in for org.opencv.android.Utils (OpenCV Android SDK), which is Android-only:
// copies pixels between Bitmap and Mat through Bitmap.getPixels/setPixels and Mat.put/get.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * Bitmap转为CV_8UC4(RGBA)的Mat
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            data[i * 4] = (byte) (color >> 16);     // R
            data[i * 4 + 1] = (byte) (color >> 8);  // G
            data[i * 4 + 2] = (byte) color;         // B
            data[i * 4 + 3] = (byte) (color >>> 24); // A
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Mat(CV_8UC1灰度、CV_8UC3 RGB或CV_8UC4 RGBA)写入同样大小的Bitmap
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        // There is no check that the Bitmap matches the Mat's size, whereas OpenCV's version
        // throws when they differ.
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r, g, b, a;
            if (channels == 1) {
                r = g = b = data[i] & 0xff;
                a = 0xff;
            } else {
                r = data[i * channels] & 0xff;
                g = data[i * channels + 1] & 0xff;
                b = data[i * channels + 2] & 0xff;
                a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
