/*
 * Drives SaveLocalDrawActivity under Robolectric as a guest, a plain user, a VIP and a banned
 * user, and checks what each save or share button puts into the gallery and which dialog, toast or
 * activity follows. setUp writes a red 64 by 100 PNG into the bitmap cache, and open hands that
 * file to the activity the way the high editor does. click records how many gallery inserts the
 * shadow content resolver holds before a tap, polls until a non-progress dialog shows, and returns
 * the display names inserted after the tap. gallery reads a stored picture back, and dialogText
 * reads the shown answer.
 */
package company.szkj.quickdraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.widget.BadgeDrawable;

import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.draw.UploadDrawEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveLocalJobsTest {
    /**
     * JUnit creates this folder before each test and deletes it after, and freshBmob keeps Bmob's
     * tables inside it, so no test sees another test's rows.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File drawing;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBmob(tmp.newFolder("bmob"));
        // With ads off, the activity takes its no-ad path while the screens are checked.
        SystemConst.adIsOpen = false;
        // Each test starts logged out, and the tests that need a user call TestSupport.login
        // themselves.
        ApplicationLL.instance.setLoginUser(null);
        // the PNG the high editor saved, passed on as DrawHighActivity does
        drawing = new File(BitmapReadUtils.getBitmapReadUtilsCachePath(), "draw_u1_20260101.png");
        // The picture is solid red and written at full quality, and the VIP test later compares
        // the gallery copy with these exact file bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * strokes becomes the paint count the badge shows. setup runs create, start and resume, and
     * the looper is drained so posted work finishes before any view is read.
     */
    private SaveLocalDrawActivity open(int strokes) {
        UploadDrawEntity entity = new UploadDrawEntity();
        entity.filePath = drawing.getPath();
        entity.drawPaintNumber = strokes;
        Intent intent = new Intent(ApplicationLL.getContext(), SaveLocalDrawActivity.class);
        intent.putExtra("upload_draw_entity", entity);
        SaveLocalDrawActivity activity = Robolectric.buildActivity(SaveLocalDrawActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Clicks, waits for the background save, and returns the names that reached the gallery. */
    private List<String> click(SaveLocalDrawActivity activity, int id) throws InterruptedException {
        // Earlier dialogs are cleared so that answered only sees one raised by this click.
        ShadowDialog.reset();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Insert statements pile up across clicks on the same activity, so only those after this
        // index belong to this click.
        int before = resolver.getInsertStatements().size();
        activity.findViewById(id).performClick();
        // The save runs in the background, so this waits up to about 5 seconds (500 rounds of 10
        // ms) and runs main-looper tasks each round. When no dialog comes, as for a guest who only
        // gets a toast, the loop times out and the inserts found so far are returned.
        for (int i = 0; i < 500 && !answered(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs the callbacks posted during the last check.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        for (int i = before; i < inserts.size(); i++) {
            // Every insert must target the external images table, and anything else fails the
            // test.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(i).getUri());
            ContentValues values = inserts.get(i).getContentValues();
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        return names;
    }

    /** The bytes of a picture in the gallery (Robolectric's media provider). */
    private static byte[] gallery(String name) throws Exception {
        ContentResolver resolver = ApplicationLL.getContext().getContentResolver();
        // moveToFirst fails the assertion when no picture with that display name was stored.
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }

    /** A dialog other than the progress one is up. */
    private static boolean answered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog is told apart by its platform_progress_text view, so any other
        // showing dialog counts as the answer.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.platform_progress_text) == null;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // A system AlertDialog keeps its text in android.R.id.message. Otherwise the platform
        // dialog's title and message are joined with a bar, as in "Title|Body".
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            return message.getText().toString();
        }
        return ((TextView) dialog.findViewById(R.id.platform_dialog_title)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.platform_dialog_message)).getText();
    }

    @Test
    public void vipSavesWithoutWatermarkAndShares() throws Exception {
        TestSupport.login("vipSaver", true);
        SaveLocalDrawActivity activity = open(42);
        // The badge is checked by intrinsic width against one built with type 2 and the text for
        // 42 strokes, because the two drawables are separate objects.
        BadgeDrawable badge = (BadgeDrawable) activity.ivImagePaintNumber.getBackground();
        BadgeDrawable expected = new BadgeDrawable.Builder().type(2).text1("画画笔数:42").build();
        assertEquals(expected.getIntrinsicWidth(), badge.getIntrinsicWidth());

        List<String> saved = click(activity, R.id.tvSaveToPhotosNoWater);
        // A VIP save inserts one picture under the drawing's own file name, and its bytes equal
        // the file's, so nothing was drawn onto it.
        assertEquals(List.of(drawing.getName()), saved);
        assertArrayEquals(Files.readAllBytes(drawing.toPath()), gallery(drawing.getName()));
        assertTrue(dialogText().contains(activity.getString(R.string.save_success)));

        click(activity, R.id.tvSaveToPhotosShare);
        // Sharing starts a chooser that wraps an image send intent, and that intent's stream URI
        // ends with the drawing's file name.
        Intent chooser = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith(drawing.getName()));
    }

    @Test
    public void plainUserGetsTheWatermarkOnlyAndGuestsMustLogIn() throws Exception {
        // not logged in: every button asks for a login, nothing is saved
        SaveLocalDrawActivity guest = open(40);
        // A guest's click stores nothing, shows a toast asking for a login and starts the login
        // screen.
        assertTrue(click(guest, R.id.tvSaveToPhotosWater).isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录"));
        assertTrue(TestSupport.nextStarted(guest).getComponent().getClassName().endsWith("USLoginActivity"));

        TestSupport.login("plainSaver", false);
        SaveLocalDrawActivity activity = open(40);
        // no watermark-free copy and no share for a non-VIP user: the VIP offer instead
        assertTrue(click(activity, R.id.tvSaveToPhotosNoWater).isEmpty());
        // A non-VIP user gets the VIP offer dialog in place of the watermark-free save and the
        // share, and no activity starts.
        assertTrue(dialogText().startsWith("开通会员可以保存高清无水印"));
        assertTrue(click(activity, R.id.tvSaveToPhotosShare).isEmpty());
        assertTrue(dialogText().startsWith("开通会员可以直接分享"));
        assertNull(TestSupport.nextStarted(activity));

        // with the watermark: the shown area is rendered to a new PNG that goes to the gallery
        List<String> saved = click(activity, R.id.tvSaveToPhotosWater);
        // The watermarked copy is a new share_ PNG rendered from rlSaveLocalWaterImage, so its
        // size equals that view's laid-out size and not the 64 by 100 source.
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).startsWith("share_") && saved.get(0).endsWith(".png"));
        View area = activity.rlSaveLocalWaterImage;
        byte[] png = gallery(saved.get(0));
        Bitmap copy = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(area.getWidth(), copy.getWidth());
        assertEquals(area.getHeight(), copy.getHeight());
        assertTrue(dialogText().contains(activity.getString(R.string.save_success)));

        // a forbidden user is stopped before anything
        TestSupport.login("banned", false, true);
        // After a banned user logs in on the same activity, the click shows the forbid tip and
        // inserts nothing, so the ban is checked before any save.
        assertTrue(click(activity, R.id.tvSaveToPhotosWater).isEmpty());
        assertEquals(activity.getString(R.string.draw_content_user_forbid_tip), dialogText());
    }
}
