/*
 * Drives the picture-to-line-art screen end to end under Robolectric. Each test logs a user in and
 * opens the activity, then hands it a generated PNG through the picture selector's static result
 * listener. It waits for the background extraction to close its progress dialog and reads the
 * private toLinePath field to find the output. The first test checks the output's size and where
 * its dark pixels fall, then saves as a VIP. The second covers the plain user, who is first
 * offered the VIP page or a reward video. Every wait polls by sleeping and idling the main looper,
 * because extraction, image loading and saving finish off the main thread.
 */
package company.szkj.quickdraw.ui.linedraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.common.SystemConst;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * 图片转线稿：选图 → OpenCV 提取线条 → 显示并存为 PNG → 存相册（VIP）或看激励视频后保存。
 */
@RunWith(RobolectricTestRunner.class)
public class LineArtJobsTest {
    /**
     * JUnit makes a new folder for each test, so the Bmob data folder and the generated picture
     * never carry over from another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBmob(tmp.newFolder("bmob"));
        // adIsOpen is a static flag that outlives a single test, so it is set again before every
        // test here.
        SystemConst.adIsOpen = false;
    }

    /** 首页"图片快速成线"磁贴打开它时不带参数 */
    private ImageToLineActivity open() {
        // The Intent carries no extras, as when the home tile opens the screen; setup() takes the
        // activity to resumed, and the looper idle below then runs whatever its start posted.
        ImageToLineActivity activity = Robolectric.buildActivity(ImageToLineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageToLineActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** 白底上一个黑色实心方块（相机/相册里的一张普通 PNG） */
    private File picture() throws Exception {
        // The image is 120x100 and white, with a black 60x60 square covering x 30..89 and y
        // 20..79, so its left and right edges sit at x=30 and x=90, which the line check looks
        // for.
        BufferedImage image = new BufferedImage(120, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 100);
        g.setColor(java.awt.Color.BLACK);
        g.fillRect(30, 20, 60, 60);
        g.dispose();
        File file = tmp.newFile("cat.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** 点"选择图片"，选择器把选中的图片交回（Android Q 起 path 是 content 地址，realPath 是文件） */
    private String pickAndConvert(ImageToLineActivity activity, File picture) throws Exception {
        Thread.sleep(850); // 选择器把 800 毫秒内的再次点击当作连点忽略
        activity.findViewById(R.id.tvImagePathOpen).performClick();
        Intent picker = TestSupport.nextStarted(activity);
        // Only the package prefix is checked, so any activity of the picture selector library
        // passes.
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/7");
        media.setRealPath(picture.getPath());
        media.setMimeType("image/png");
        // The result goes straight to the listener held statically by the selector config, as if
        // the user picked one image; the content URI is only a string here, and the file at
        // realPath is the only readable copy of the picture.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        // 提取在后台进行，完成后关闭"正在进行线稿提取"提示
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
        // that work posted back from the background thread can run and dismiss the dialog.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // If extraction has not finished within the polling window, the test fails here instead of
        // reading the field.
        assertFalse(progress.isShowing());
        // toLinePath is private, so reflection reads the path where the activity wrote the line
        // PNG.
        Field field = ImageToLineActivity.class.getDeclaredField("toLinePath");
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    /** 等后台保存结束、结果提示弹出 */
    private static void awaitAnswer() throws InterruptedException {
        // Tries up to 500 times at 10 ms and returns once the newest dialog is showing and has a
        // standard message view; on timeout it simply returns, leaving the caller's assertion to
        // fail.
        for (int i = 0; i < 500; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(android.R.id.message) != null) {
                return;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Assumes the newest dialog exists and has an android.R.id.message view; otherwise this throws
     * a NullPointerException.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** 存进相册的图片名（媒体库收到的插入） */
    private static List<String> galleryNames() {
        // Every insert recorded by the shadow content resolver is listed, duplicates included,
        // which is why callers compare against an exact one-item list.
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert
                : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            names.add(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        return names;
    }

    @Test
    public void aPickedPictureBecomesItsLinesAsPngAndAVipSavesItToTheGallery() throws Exception {
        // The second argument is true here and false for the plain user in the next test; this
        // user can therefore save straight to the gallery at the end.
        TestSupport.login("liner", true);
        ImageToLineActivity activity = open();
        String path = pickAndConvert(activity, picture());

        assertTrue(path.endsWith(".png"));
        Bitmap lines = BitmapFactory.decodeFile(path);
        // The line image keeps the input's 120x100 size.
        assertEquals(120, lines.getWidth());
        assertEquals(100, lines.getHeight());
        // 方块的边成了深色线条，方块内部与背景都是白色
        int left = 0, right = 0;
        // Scans row y=50, which crosses the square. Any pixel whose red is below 128 counts as
        // dark and must lie within 2 pixels of x=30 or x=90. left and right count the dark pixels
        // on either side of the midpoint x=60.
        for (int x = 0; x < 120; x++) {
            if (Color.red(lines.getPixel(x, 50)) < 128) {
                assertTrue("line at " + x, Math.abs(x - 30) <= 2 || Math.abs(x - 90) <= 2);
                if (x < 60) left++; else right++;
            }
        }
        // Both edges must give at least one dark pixel, so an all-white result fails here.
        assertTrue(left > 0 && right > 0);
        // (60,50) lies inside the square and (5,5) lies in the background; both must be exactly
        // white, so the solid fill must not survive as dark.
        assertEquals(Color.WHITE, lines.getPixel(60, 50));
        assertEquals(Color.WHITE, lines.getPixel(5, 5));
        // Glide 在后台解码后回到主线程显示
        ImageView shown = activity.findViewById(R.id.ivImage);
        // Gives the image loader up to 300 rounds of 10 ms to set a drawable on ivImage.
        for (int i = 0; i < 300 && shown.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(shown.getDrawable());

        activity.findViewById(R.id.tvToolsSave).performClick();
        awaitAnswer();
        // The alert text is the app's message for a successful save to the phone gallery.
        assertEquals("已成功保存到手机相册!", alertText());
        // Exactly one gallery insert, whose display name is the file name of the PNG written by
        // the extraction.
        assertEquals(List.of(new File(path).getName()), galleryNames());
    }

    @Test
    public void aPlainUserSavesAfterTheRewardVideoOrIsOfferedVip() throws Exception {
        TestSupport.login("plainliner", false);
        ImageToLineActivity activity = open();
        // 非会员不能截屏
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Saving before any picture is chosen only shows an alert asking for a picture to be
        // picked first.
        activity.findViewById(R.id.tvToolsSave).performClick();
        assertEquals("请先选择提取线稿的图片!", alertText());

        String path = pickAndConvert(activity, picture());
        activity.findViewById(R.id.tvToolsSave).performClick();
        // For a plain user, saving opens the get-a-chance dialog instead of saving; its text must
        // equal the vip_service_open_tip string.
        Dialog chance = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.vip_service_open_tip),
                ((TextView) chance.findViewById(R.id.tvGetChanceContent)).getText().toString());
        // 激励视频已加载，"看视频"可选
        assertEquals(View.VISIBLE, chance.findViewById(R.id.tvGetChanceVideo).getVisibility());
        // Picking VIP starts PayToVipActivity and saves nothing, which the empty gallery list
        // confirms.
        chance.findViewById(R.id.tvGetChanceVip).performClick();
        assertEquals(PayToVipActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(galleryNames().isEmpty());

        activity.findViewById(R.id.tvToolsSave).performClick();
        // Saving again reopens the offer, and this time the video option is taken; the idle lets
        // the reward's completion run before the background save is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGetChanceVideo).performClick();
        ShadowLooper.idleMainLooper();
        awaitAnswer();
        assertEquals("已成功保存到手机相册!", alertText());
        // After the video path the same single gallery insert appears as in the VIP test.
        assertEquals(List.of(new File(path).getName()), galleryNames());
    }
}
