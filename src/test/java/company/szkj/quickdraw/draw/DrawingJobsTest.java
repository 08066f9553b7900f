/*
 * Robolectric tests for the simple board DrawToolsActivity and the full editor DrawHighActivity.
 * Editor drafts live in the Room DraftDataBase, and their strokes JSON lives in SPUtils. Each test
 * instance registers itself on the default EventBus in setUp and unregisters in tearDown,
 * recording each EventMessageInfo type it receives. Helpers build touch strokes and pinches, poll
 * background work with idleUntil, and read the paints the board drew from the legacy shadow
 * canvas. The class runs in LEGACY graphics mode, which records canvas history. One test switches
 * to NATIVE so it can read real pixels.
 */
package company.szkj.quickdraw.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.SPUtils;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.SaveLocalDrawActivity;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.base.EventMessageInfo;
import company.szkj.quickdraw.database.DraftDataBase;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.draw.high.DBPath;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.quickdraw.draw.high.DrawHighInfo;
import company.szkj.quickdraw.draw.high.HighTuyaView;
import company.szkj.quickdraw.draw.high.TuyaPath;
import company.szkj.quickdraw.draw.normal.DrawToolsActivity;
import company.szkj.usersystem.LoginUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DrawingJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Types of the EventMessageInfo events posted during a test; saving a draft is expected to add
     * 11.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * Called on each post only while this instance is registered, that is, between setUp and
     * tearDown.
     */
    @Subscribe
    public void onEvent(EventMessageInfo info) {
        events.add(info.type);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBmob(tmp.newFolder("bmob"));
        // The database singleton outlives a test, so any instance left from an earlier test is
        // closed and cleared before drafts are added.
        DraftDataBase old = DraftDataBase.Companion.getINSTANCE();
        if (old != null) old.close();
        DraftDataBase.Companion.setINSTANCE(null);
        // Must be paired with the unregister in tearDown. Otherwise EventBus keeps earlier test
        // instances and their event lists.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        // Down, one move at the midpoint and up, all sharing down time t and 10 ms apart. For
        // example, (20,20) to (120,80) passes through (70,50). The looper is then idled so posted
        // work from the stroke runs.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms of sleep, about 5 s, then a last idle. The
        // assertion fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /**
     * IDs of the platform dialog's OK button, cancel button and message view.
     */
    private static final int OK = com.vellatec.platform.R.id.okView, CANCEL = com.vellatec.platform.R.id.cancleView,
            MESSAGE = com.vellatec.platform.R.id.platform_dialog_message;

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog latest() {
        // Idles first, so a dialog shown by posted work counts as the latest one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The board's paints in drawing order (the legacy canvas keeps its history). */
    private static List<Paint> paints(View board) {
        // Draws the board into a fresh bitmap of its own size, then reads the path paints the
        // shadow canvas recorded, one per path drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        List<Paint> list = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            list.add(shadowOf(canvas).getDrawnPathPaint(i));
        }
        return list;
    }

    @Test
    public void simpleBoardDrawsUndoesClearsAndSavesToTheGallery() throws Exception {
        DrawToolsActivity activity = Robolectric.buildActivity(DrawToolsActivity.class).setup().get();
        DrawView board = activity.findViewById(R.id.drawView);
        stroke(board, 20, 20, 120, 80);
        stroke(board, 30, 200, 90, 260);
        activity.findViewById(R.id.btn_back).performClick();
        // Two strokes and one undo leave a single path drawn.
        assertEquals(1, paints(board).size());

        // colour from the palette or a picture, size from its dialog, then the eraser (white paint)
        activity.findViewById(R.id.tvSelectColor).performClick();
        Dialog colour = latest();
        View palette = colour.findViewById(R.id.ivSureColorPalette);
        // A touch at the palette's left edge, halfway down, picks #FF0000.
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, palette.getHeight() / 2f, 0));
        assertEquals("#FF0000", text(colour, R.id.tvSureColorCurrent));
        // 从图片取色: the picked picture becomes the palette, a touch takes its colour there
        Thread.sleep(850); // the picker ignores a second open within 800 ms
        colour.findViewById(R.id.tvSureColorSelectImage).performClick();
        // The colour picker opens an activity from the picture selector library.
        assertTrue(TestSupport.nextStarted(activity).getComponent().getClassName().startsWith("com.luck.picture.lib."));
        File png = tmp.newFile("blue.png");
        // A 7 by 5 all-blue PNG is handed back as the picked picture's real path through the
        // selector's result listener.
        java.awt.image.BufferedImage blue = new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 7; x++) for (int y = 0; y < 5; y++) blue.setRGB(x, y, 0x0000FF);
        javax.imageio.ImageIO.write(blue, "png", png);
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/8");
        media.setRealPath(png.getPath());
        PictureSelectionConfig.listener.onResult(List.of(media));
        // A palette width of 7 shows that the picked picture itself became the palette bitmap.
        assertEquals(7, ((BitmapDrawable) ((ImageView) palette).getDrawable()).getBitmap().getWidth());
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, palette.getHeight() / 2f, 0));
        assertEquals("#0000FF", text(colour, R.id.tvSureColorCurrent));
        colour.findViewById(R.id.tvSureColorOk).performClick();
        activity.findViewById(R.id.tvPaintSize).performClick();
        Dialog size = latest();
        ((SeekBar) size.findViewById(R.id.seekBarPaintSize)).setProgress(39);
        size.findViewById(R.id.tvPaintSizeOk).performClick();
        stroke(board, 50, 50, 150, 150);
        activity.findViewById(R.id.tvEraser).performClick();
        stroke(board, 60, 60, 70, 70);
        List<Paint> p = paints(board);
        // Three paints remain: the first stroke left after the undo, the blue stroke and the
        // eraser's white stroke.
        assertEquals(3, p.size());
        assertEquals(Color.BLUE, p.get(1).getColor());
        assertEquals(40f, p.get(1).getStrokeWidth(), 0f);
        assertEquals(Color.WHITE, p.get(2).getColor());

        // clear asks first: cancel keeps the drawing, OK empties it and an empty save is refused
        activity.findViewById(R.id.btn_clear).performClick();
        latest().findViewById(CANCEL).performClick();
        assertEquals(3, paints(board).size());
        activity.findViewById(R.id.btn_clear).performClick();
        latest().findViewById(OK).performClick();
        // Only OK empties the board. Saving the empty board then shows an AlertDialog instead of
        // saving.
        assertTrue(board.isEmptyDraw());
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(latest() instanceof AlertDialog);

        // save: JPG in the cache folder, a copy in the gallery, then the success dialog
        stroke(board, 10, 10, 100, 100);
        activity.findViewById(R.id.btn_save).performClick();
        Dialog saving = latest();
        // The progress dialog closes once the background save finishes, and the success dialog
        // follows.
        idleUntil(() -> !saving.isShowing());
        assertEquals(activity.getString(R.string.save_success), text(latest(), MESSAGE));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The last insert into the gallery gives the MIME type and the display name, which is also
        // the name of the JPG in the cache path.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        File jpg = new File(BitmapReadUtils.getBitmapReadUtilsCachePath(), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(jpg.getName().endsWith(".jpg") && jpg.length() > 0);
    }

    private DraftLocalInfo newDraft(LoginUser user, int type, int res) {
        // System.nanoTime makes each draft's picture and strokes names distinct. The draft is
        // stored through the DAO before the editor opens.
        DraftLocalInfo draft = new DraftLocalInfo(user.getObjectId(), "d" + System.nanoTime() + ".png", "d" + System.nanoTime() + "_sp", 0, type, res);
        DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().addDraft(draft);
        return draft;
    }

    private DrawHighActivity openEditor(DraftLocalInfo draft, String photo) throws Exception {
        // The draft travels under draft_info. A photo path is added only when given, for drafts
        // drawn over a picture.
        Intent intent = new Intent(ApplicationLL.getContext(), DrawHighActivity.class).putExtra("draft_info", draft);
        if (photo != null) intent.putExtra("draw_as_other_file_path", photo);
        DrawHighActivity editor = Robolectric.buildActivity(DrawHighActivity.class, intent).setup().get();
        // The editor opens with a loading dialog, and tools are used only after it closes.
        Dialog loading = latest();
        idleUntil(() -> !loading.isShowing());
        return editor;
    }

    /** Two fingers on a row: the first at x 100, the second at x. */
    private static MotionEvent pinch(int action, float x) {
        // Pointer ids 0 and 1 lie on one row at y 0. With the first at x 100, the spread is x
        // minus 100.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[1].x = x;
        return MotionEvent.obtain(0, 0, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void highEditorToolsAutoSaveAndSaveDraftThenReopenRebuildsStrokes() throws Exception {
        LoginUser user = TestSupport.login("highuser", false);
        DraftLocalInfo draft = newDraft(user, 0, 0);
        DrawHighActivity editor = openEditor(draft, null);
        HighTuyaView tuya = editor.findViewById(R.id.tuya);
        SPUtils sp = editor.spUtils;

        // colour page, recent colours, width, alpha, eraser, canvas colour, rotate
        editor.findViewById(R.id.draw_imgBtn_paint_color).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = editor.findViewById(R.id.draw_pager_color);
        GridView grid = pager.getChildAt(0).findViewById(R.id.color_gv_color);
        // Item position 2 on the first colour page gives #A5000A, which also becomes the only
        // recent colour.
        grid.performItemClick(null, 2, 2);
        assertEquals("#A5000A", tuya.getPathColor());
        assertEquals("#A5000A", sp.getString("historyColors", ""));
        ((SeekBar) editor.findViewById(R.id.draw_seekbar_paint_width)).setProgress(150);
        // Progress 150 maps to a path width of 60.
        assertEquals(60f, tuya.getPathWidth(), 0f);
        SeekBar alpha = editor.findViewById(R.id.draw_seekbar_paint_alpha);
        // Half of the alpha bar's maximum gives alpha 127.
        alpha.setProgress(alpha.getMax() / 2);
        assertEquals(127, tuya.getPathAlpha());
        editor.findViewById(R.id.draw_imgBtn_mask).performClick();
        // Menu item 10 is saved as path effect 9, as the reopened first stroke shows.
        shadowOf((AlertDialog) latest()).clickOnItem(10); // 直线
        // This straight-line stroke starts at (36,72); the reopened draft must restore that exact
        // point.
        stroke(tuya, 36, 72, 180, 144);
        editor.findViewById(R.id.tvDrawEraser).performClick();
        assertEquals(1, tuya.getEraserType());
        stroke(tuya, 40, 40, 60, 60);
        // A second tap turns the eraser off again, so the following strokes draw normally.
        editor.findViewById(R.id.tvDrawEraser).performClick();
        editor.findViewById(R.id.tvDrawCanvasBgColor).performClick();
        // Confirming the canvas colour dialog without picking sets a black board.
        latest().findViewById(R.id.tvSureColorOk).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) editor.findViewById(R.id.draw_view_draw).getBackground()).getColor());
        editor.findViewById(R.id.tvDrawCanvasRotation).performClick();
        assertEquals(90f, editor.findViewById(R.id.drawParentRootLayout).getRotation(), 0f);
        // a pinch scales the board by the fingers' spread against its start: 100 → 150 → 200 px is 2x
        tuya.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN, 200));
        tuya.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 250));
        tuya.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
        tuya.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP, 300));
        assertEquals(2f, editor.findViewById(R.id.draw_view_draw).getScaleX(), 0.01f);

        // more colours: a picked picture becomes the palette, its colour joins the recent colours
        editor.findViewById(R.id.llMorePickerColor).performClick();
        Dialog more = latest();
        more.findViewById(R.id.tvSureColorSelectImage).performClick();
        File png = tmp.newFile("palette.png");
        // Image type 1 is TYPE_INT_RGB, and a new image is all black, so the palette colour is
        // #000000.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 5, 1), "png", png);
        // on Android 10+ the library hands back a content uri, and a file copy only when the picker asked for one
        assertTrue(PictureSelectionConfig.getInstance().isAndroidQTransform);
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/7");
        if (PictureSelectionConfig.getInstance().isAndroidQTransform) {
            media.setAndroidQToPath(png.getPath());
        }
        ArrayList<LocalMedia> picked = new ArrayList<>(List.of(media));
        // The selection is delivered as the result of the picker activity the editor started for a
        // result.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        ImageView palette = more.findViewById(R.id.ivSureColorPalette);
        assertEquals(7, ((BitmapDrawable) palette.getDrawable()).getBitmap().getWidth());
        more.findViewById(R.id.tvSureColorOk).performClick();
        // The new colour is put in front: #000000 comes before #A5000A.
        assertEquals("#000000,#A5000A", sp.getString("historyColors", ""));
        // Swatches are built when the colour page opens, so the denser screen is set first. It is
        // set back to mdpi afterwards because qualifiers persist for the rest of the test.
        RuntimeEnvironment.setQualifiers("+xxhdpi");
        editor.findViewById(R.id.draw_imgBtn_paint_color).performClick();
        ViewGroup recent = editor.findViewById(R.id.draw_ll_history_color);
        assertEquals(2, recent.getChildCount());
        // each recent swatch: its colour inside a white ring, ring and corners in pixels on a dense screen
        GradientDrawable ring = (GradientDrawable) recent.getChildAt(1).getBackground();
        ShadowGradientDrawable swatch = shadowOf(ring);
        assertEquals(Color.parseColor("#A5000A"), swatch.getLastSetColor());
        assertEquals(Color.WHITE, swatch.getStrokeColor());
        assertEquals(2, swatch.getStrokeWidth());
        // The corner radius is widthPixels / 12 * 2, using integer division.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels / 12 * 2, ring.getCornerRadius(), 0f);
        RuntimeEnvironment.setQualifiers("+mdpi");

        // auto-save writes the strokes JSON at every 15th stroke
        for (int i = 2; i < 14; i++) stroke(tuya, 10 + i, 300, 100 + i, 320);
        assertEquals("", sp.getString(draft.getDrawJsonSpName(), ""));
        stroke(tuya, 5, 5, 9, 9);
        Gson gson = new Gson();
        DrawHighInfo info = gson.fromJson(sp.getString(draft.getDrawJsonSpName(), ""), DrawHighInfo.class);
        assertEquals(15, gson.fromJson(info.getPaths(), DBPath[].class).length);
        // A 16th stroke followed by one undo leaves 15 paths and one redo path, which the reopened
        // editor must rebuild.
        stroke(tuya, 100, 400, 150, 450);
        editor.findViewById(R.id.draw_imgBtn_go_back).performClick();

        // save to drafts: thumbnail PNG + strokes JSON, drafts reload via EventBus, the editor closes
        editor.findViewById(R.id.tvDrawSubmit).performClick();
        Dialog close = latest();
        assertEquals(View.VISIBLE, close.findViewById(R.id.tvDraftCloseUpload).getVisibility());
        close.findViewById(R.id.tvDraftCloseDraft).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertTrue(events.contains(11));
        assertTrue(new File(BitmapReadUtils.getImageCachePathAll(draft.getDrawSavePath())).length() > 0);
        // The strokes are copied before reopening, so their stored points can be compared with the
        // rebuilt ones.
        List<DBPath> saved = new ArrayList<>(tuya.getDBPaths());

        // reopened from Room, the draft rebuilds the same strokes and the redo stack
        DraftLocalInfo stored = DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao()
                .queryDraftByUserID(user.getObjectId()).get(0);
        DrawHighActivity again = openEditor(stored, null);
        HighTuyaView tuya2 = again.findViewById(R.id.tuya);
        // Rebuilt from the stored JSON: 15 paths, one redo path, the first path's colour, width,
        // alpha, effect and first point, and the eraser type of the second path.
        assertEquals(15, tuya2.getPaths().size());
        assertEquals(1, tuya2.getUndoPaths().size());
        TuyaPath first = tuya2.getPaths().get(0);
        assertEquals("#A5000A", first.getPathColor());
        assertEquals(60f, first.getPathWidth(), 0f);
        assertEquals(127, first.getPathAlpha());
        assertEquals(9, first.getPathEffect());
        assertEquals(1, tuya2.getPaths().get(1).getEraserType());
        assertEquals(36f, first.getPoints().get(0).x, 0.01f);
        assertEquals(72f, first.getPoints().get(0).y, 0.01f);
        assertEquals(saved.get(14).getPoints().get(2)[1], tuya2.getDBPaths().get(14).getPoints().get(2)[1]);
        assertEquals(Color.BLACK, ((ColorDrawable) again.findViewById(R.id.draw_view_draw).getBackground()).getColor());
        // redo brings back the undone stroke
        again.findViewById(R.id.draw_imgBtn_restore).performClick();
        // Redo brings the 16th stroke back.
        assertEquals(16, tuya2.getPaths().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoRedoOrderAndTheCloseChoices() throws Exception {
        LoginUser user = TestSupport.login("orderuser", false);
        DrawHighActivity editor = openEditor(newDraft(user, 0, 0), null);
        HighTuyaView tuya = editor.findViewById(R.id.tuya);
        View undo = editor.findViewById(R.id.draw_imgBtn_go_back);
        View redo = editor.findViewById(R.id.draw_imgBtn_restore);
        undo.performClick();
        assertEquals("没有可以撤销的了", ShadowToast.getTextOfLatestToast());
        SeekBar alpha = editor.findViewById(R.id.draw_seekbar_paint_alpha);
        alpha.setProgress(alpha.getMax() / 2);
        // Three half-transparent strokes at x 10 to 20, 30 to 40 and 50 to 60, all at y 10 to 20.
        // Pixel (35,15) lies on the second one.
        for (int i = 0; i < 3; i++) stroke(tuya, 10 + 20 * i, 10, 20 + 20 * i, 20);
        // a half-transparent stroke keeps its colour through undo and redo
        int drawn = tuya.screenshot().getPixel(35, 15);
        assertEquals(127, Color.alpha(drawn), 1);
        List<TuyaPath> abc = new ArrayList<>(tuya.getPaths());
        undo.performClick();
        undo.performClick();
        assertEquals(abc.subList(0, 1), tuya.getPaths());
        // After two undos only the first stroke is left, and its pixel (15,15) matches the drawn
        // colour.
        assertEquals(drawn, tuya.screenshot().getPixel(15, 15));
        redo.performClick();
        // One redo restores the second stroke with the same colour, while the third stays on the
        // redo stack.
        assertEquals(abc.subList(0, 2), tuya.getPaths());
        assertEquals(drawn, tuya.screenshot().getPixel(35, 15));
        assertEquals(abc.subList(2, 3), tuya.getUndoPaths());
        // The stored path list stays in step with the drawn paths.
        assertEquals(tuya.getPaths().size(), tuya.getDBPaths().size());
        // a new stroke drops what could be redone
        stroke(tuya, 70, 70, 80, 80);
        assertTrue(tuya.getUndoPaths().isEmpty() && tuya.getDBUndoPaths().isEmpty());
        redo.performClick();
        assertEquals("没有可以恢复的了", ShadowToast.getTextOfLatestToast());

        // on a coloured board, a draft ending in an eraser stroke across the lines is saved and reopened
        for (int i = 0; i < 40; i++) stroke(tuya, 5 + i, 100, 50 + i, 150);
        editor.findViewById(R.id.tvDrawCanvasBgColor).performClick();
        Dialog colour = latest();
        View palette = colour.findViewById(R.id.ivSureColorPalette);
        // The palette's left edge at mid-height gives a colour that is neither white nor black.
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, palette.getHeight() / 2f, 0));
        colour.findViewById(R.id.tvSureColorOk).performClick();
        int board = ((ColorDrawable) editor.findViewById(R.id.draw_view_draw).getBackground()).getColor();
        assertTrue(board != Color.WHITE && board != Color.BLACK);
        editor.findViewById(R.id.tvDrawEraser).performClick();
        // An eraser stroke along y 125 from x 0 to 60 crosses the forty lines. It is the 44th
        // path, which the draft saves and the editor reopens with.
        stroke(tuya, 0, 125, 60, 125);
        editor.findViewById(R.id.tvDrawSubmit).performClick();
        latest().findViewById(R.id.tvDraftCloseDraft).performClick();
        ShadowLooper.idleMainLooper();
        DrawHighActivity again = openEditor(DraftDataBase.Companion.getDataBase(ApplicationLL.getContext())
                .getDraftDao().queryDraftByUserID(user.getObjectId()).get(0), null);

        // save locally (past the minimum strokes) asks, then hands the picture on: board colour on the erased trail
        again.onBackPressed();
        latest().findViewById(R.id.tvDraftCloseSaveLocal).performClick();
        latest().findViewById(OK).performClick();
        ShadowLooper.idleMainLooper();
        Intent local = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(SaveLocalDrawActivity.class.getName(), local.getComponent().getClassName());
        UploadDrawEntity entity = (UploadDrawEntity) local.getSerializableExtra("upload_draw_entity");
        // The entity counts all 44 paths.
        assertEquals(44, entity.drawPaintNumber);
        // On the erased trail at (30,125) the saved picture shows the board colour, not white.
        assertEquals(board, android.graphics.BitmapFactory.decodeFile(entity.filePath).getPixel(30, 125));
    }

    @Test
    public void basePictureFollowsTheDraftTypeAndNonVipSeesTheBanner() throws Exception {
        LoginUser user = TestSupport.login("baseuser", false);
        File photo = tmp.newFile("photo.png");
        // Type 3011 with a photo path shows the base picture layer; the photo file here is empty.
        DrawHighActivity overPhoto = openEditor(newDraft(user, 3011, 0), photo.getPath());
        assertEquals(View.VISIBLE, overPhoto.findViewById(R.id.ivDrawBaseBg).getVisibility());
        // photo and sample drafts are not new works: no upload choice on close
        stroke(overPhoto.findViewById(R.id.tuya), 10, 10, 30, 30);
        // After a stroke, closing a photo-based draft hides the upload choice.
        overPhoto.findViewById(R.id.tvDrawClose).performClick();
        assertEquals(View.GONE, latest().findViewById(R.id.tvDraftCloseUpload).getVisibility());

        // Type 3012 with a drawable id shows that drawable as the base picture.
        DrawHighActivity sample = openEditor(newDraft(user, 3012, R.drawable.jbh_05), null);
        ImageView base = sample.findViewById(R.id.ivDrawBaseBg);
        assertEquals(View.VISIBLE, base.getVisibility());
        assertEquals(R.drawable.jbh_05, shadowOf(base.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, sample.findViewById(R.id.drawParentBanner).getVisibility());

        // blank draft: no base picture; a non-VIP user past the usage threshold gets the banner
        user.useCounts = 5;
        DrawHighActivity blank = openEditor(newDraft(user, 0, 0), null);
        assertEquals(View.GONE, blank.findViewById(R.id.ivDrawBaseBg).getVisibility());
        assertEquals(View.VISIBLE, blank.findViewById(R.id.drawParentBanner).getVisibility());
        blank.findViewById(R.id.tvDrawClose).performClick(); // nothing drawn: it just closes
        assertTrue(blank.isFinishing());
        user.isVip = true;
        assertEquals(View.GONE, openEditor(newDraft(user, 0, 0), null).findViewById(R.id.drawParentBanner).getVisibility());
    }
}
