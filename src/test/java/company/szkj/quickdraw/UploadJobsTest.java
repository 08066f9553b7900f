/*
 * Tests the upload path from DrawHighActivity through UploadDrawEditActivity into Bmob's local
 * replacement, whose tables are JSON files in a temporary folder. openEditor opens the editor on a
 * draft and waits for its load dialog to close. strokes draws with synthetic touches, chooseUpload
 * taps submit and then the upload choice, and rows reads a table back as a JSON array. The tests
 * check the stored DrawInfo row and file, the daily quota for non-VIP users, the refusals on the
 * upload screen, and that an approved drawing shows in the newest feed and its detail.
 */
package company.szkj.quickdraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.MoneyUtils;
import com.vellatec.platform.utils.SPUtils;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.base.PtrAdRecyclerView;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.draw.UploadDrawEntity;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.quickdraw.rankinglist.NewestRankingListActivity;
import company.szkj.usersystem.LoginUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 上传画作：从高级画板的"上传云端"到 UploadDrawEditActivity，文件进 Bmob 文件库，DrawInfo 行指向它。
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Tables are read from this folder as table name plus .json, and uploaded files are stored
     * under it.
     */
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // These statics are set again before each test. Online drawing is on, ads are off, and
        // isDrawNew starts true so the first test can check that a successful upload clears it.
        ApplicationLL.instance.setLoginUser(null);
        SystemConst.adIsOpen = false;
        SystemConst.isOpenOnlineDraw = true;
        SystemConst.isDrawNew = true;
    }

    /** 高级画板，按首页"手绘"磁贴传入的草稿打开 */
    private DrawHighActivity openEditor(LoginUser user) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawHighActivity.class);
        // The draft belongs to the logged-in user's objectId, and its numeric fields are passed as
        // zero.
        intent.putExtra("draft_info", new DraftLocalInfo(user.getObjectId(), "20260101120000.png", "20260101120000_sp", 0, 0, 0));
        DrawHighActivity editor = Robolectric.buildActivity(DrawHighActivity.class, intent).setup().get();
        // 画板在后台线程里载入草稿，载入提示关闭后才能画
        Dialog loading = ShadowDialog.getLatestDialog();
        // This waits up to about 5 seconds for the loading dialog to close, and the assertFalse
        // below fails the test if it never does.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(loading.isShowing());
        return editor;
    }

    /**
     * Each stroke is a down, one move and an up on the tuya view, shifted 4 pixels lower each time
     * (y = 20, 24, 28 and on). After UPLOAD_DRAW_LIMIT strokes, the entity later carries that same
     * count.
     */
    private static void strokes(Activity editor, int count) {
        View tuya = editor.findViewById(R.id.tuya);
        for (int i = 0; i < count; i++) {
            long t = SystemClock.uptimeMillis();
            float y = 20 + i * 4;
            tuya.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            tuya.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y + 2, 0));
            tuya.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, y + 3, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** 点"提交" → 关闭弹窗里选"上传云端" */
    private static void chooseUpload(Activity editor) {
        editor.findViewById(R.id.tvDrawSubmit).performClick();
        // The submit tap opens the close dialog, and the upload choice is tapped inside it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDraftCloseUpload).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Platform dialogs keep their text in platform_dialog_message, and system AlertDialogs
        // fall back to android.R.id.message.
        TextView message = dialog.findViewById(com.vellatec.platform.R.id.platform_dialog_message);
        if (message == null) {
            message = dialog.findViewById(android.R.id.message);
        }
        return message.getText().toString();
    }

    private static void clickOk() {
        ShadowDialog.getLatestDialog().findViewById(com.vellatec.platform.R.id.okView).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A table that has not been written yet reads as an empty array, so DrawInfo counts 0 before
     * any upload.
     */
    private JsonArray rows(String table) throws Exception {
        File f = new File(bmob, table + ".json");
        return f.exists() ? JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray() : new JsonArray();
    }

    @Test
    public void uploadFromTheEditorStoresTheFileAndAWaitingRowThenTheEditorCloses() throws Exception {
        LoginUser user = TestSupport.login("painter", false);
        DrawHighActivity editor = openEditor(user);
        // Exactly the stroke limit is drawn, the smallest count the editor accepts.
        strokes(editor, IConstant.UPLOAD_DRAW_LIMIT);

        chooseUpload(editor);
        // The editor first shows a confirmation tip, and only its OK starts the upload screen.
        assertEquals(editor.getString(R.string.upload_draw_tip), latestDialogText());
        clickOk();
        Intent next = TestSupport.nextStarted(editor);
        assertEquals(UploadDrawEditActivity.class.getName(), next.getComponent().getClassName());
        // The entity carries the stroke count and the path of the PNG the editor saved.
        UploadDrawEntity entity = (UploadDrawEntity) next.getSerializableExtra("upload_draw_entity");
        assertEquals(IConstant.UPLOAD_DRAW_LIMIT, entity.drawPaintNumber);
        assertTrue(new File(entity.filePath).isFile());

        UploadDrawEditActivity upload = TestSupport.launch(next);
        ((EditText) upload.findViewById(R.id.etDrawContent)).setText("祝福祖国国庆快乐");
        upload.findViewById(R.id.tvSaveToNet).performClick();
        ShadowLooper.idleMainLooper();

        JsonArray draws = rows("DrawInfo");
        assertEquals(1, draws.size());
        JsonObject row = draws.get(0).getAsJsonObject();
        // The row is stored with isShow 0, the text typed, the user's objectId and the stroke
        // count.
        assertEquals(0, row.get("isShow").getAsInt());
        assertEquals("祝福祖国国庆快乐", row.get("descript").getAsString());
        assertEquals(user.getObjectId(), row.get("userID").getAsString());
        assertEquals(IConstant.UPLOAD_DRAW_LIMIT, row.get("paintCounts").getAsInt());
        // 行指向文件库里的文件，内容就是画板保存的图片
        String url = row.get("imageUrl").getAsString();
        // imageUrl is a file URI into the Bmob folder, so its path is read as a local file and
        // compared byte for byte with the editor's PNG.
        File stored = new File(android.net.Uri.parse(url).getPath());
        assertTrue(stored.isFile());
        assertTrue(stored.getPath().startsWith(bmob.getPath()));
        assertArrayEquals(Files.readAllBytes(new File(entity.filePath).toPath()), Files.readAllBytes(stored.toPath()));
        // 经验 +1
        assertEquals(1f, rows("_User").get(0).getAsJsonObject().get("experience").getAsFloat(), 0.001);
        // One successful upload adds 1 to the user's experience and clears isDrawNew.
        assertFalse(SystemConst.isDrawNew);
        assertEquals("上传作品文件成功,我们会尽快审核...", latestDialogText());
        Dialog success = ShadowDialog.getLatestDialog();

        // 同一界面只能上传一次
        ((EditText) upload.findViewById(R.id.etDrawContent)).setText("再来一次");
        // A second send from the same screen is refused with the limit message and adds no row.
        upload.findViewById(R.id.tvSaveToNet).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("单幅作品上传已经达到上限，请重新再画一幅吧!", latestDialogText());
        assertEquals(1, rows("DrawInfo").size());
        ShadowDialog.getLatestDialog().dismiss();

        // 确认成功提示：上传页带 RESULT_OK 关闭，画板随之关闭
        success.findViewById(com.vellatec.platform.R.id.okView).performClick();
        // The success dialog was kept aside because later dialogs replaced the latest one. Its OK
        // finishes the upload screen with RESULT_OK, and passing that result to the editor
        // finishes the editor as well.
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        shadowOf(editor).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());

        // once passed, the drawing's own picture shows in a feed tile and in its detail
        Files.writeString(new File(bmob, "DrawInfo.json").toPath(), draws.toString().replace("\"isShow\":0", "\"isShow\":1"));
        // Approval is simulated by rewriting isShow 0 to 1 in the table file before
        // NewestRankingListActivity loads its rows.
        Bitmap drawn = android.graphics.BitmapFactory.decodeFile(stored.getPath());
        NewestRankingListActivity newest = Robolectric.buildActivity(NewestRankingListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView feed = ((PtrAdRecyclerView) newest.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        View tile = laidOut(feed).getChildAt(0).findViewById(R.id.item_iv_image);
        assertShows(drawn, (ImageView) tile);
        tile.performClick();
        DrawDetailActivity detail = TestSupport.launch(TestSupport.nextStarted(newest));
        RecyclerView comments = ((PtrRecyclerView) detail.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        assertShows(drawn, laidOut(comments).getChildAt(0).findViewById(R.id.ivDrawDetail));
    }

    /**
     * RecyclerView lays out no items until it is measured and laid out, and an exact 1080 by 4000
     * box leaves room for the first item.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Glide, decoding in the background, puts the drawing (scaled, not the placeholder shape) into the view. */
    private static void assertShows(Bitmap drawn, ImageView view) throws InterruptedException {
        // Glide's placeholder is a different drawable type, so this waits up to about 3 seconds
        // for a BitmapDrawable.
        for (int i = 0; i < 300 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The shown bitmap must keep the drawing's aspect ratio within one pixel. For example, a
        // 100 by 160 drawing shown 200 wide must be about 320 high.
        assertEquals(drawn.getHeight() * shown.getWidth() / (float) drawn.getWidth(), shown.getHeight(), 1f);
    }

    @Test
    public void theEditorAsksForEnoughStrokesAndKeepsTheDailyQuotaForNonVipUsers() throws Exception {
        LoginUser user = TestSupport.login("quota", false);
        DrawHighActivity editor = openEditor(user);
        // One stroke short of the limit, the editor shows must_update_draw_limit and starts
        // nothing.
        strokes(editor, IConstant.UPLOAD_DRAW_LIMIT - 1);
        chooseUpload(editor);
        assertEquals(editor.getString(R.string.must_update_draw_limit), latestDialogText());
        assertNull(TestSupport.nextStarted(editor));

        // 够了笔数：每天两次，确认时扣一次
        strokes(editor, 1);
        // Two confirmations in one day each open the upload screen, and the counter stored under
        // today's number plus _upload drops from its default of 2 to 0.
        for (int i = 0; i < 2; i++) {
            chooseUpload(editor);
            clickOk();
            assertEquals(UploadDrawEditActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());
        }
        assertEquals(0, new SPUtils(editor, "kh_draw").getInt(MoneyUtils.getCurTimeInt() + "_upload", 2));
        chooseUpload(editor);
        // The third attempt that day shows upload_is_not_time, and its OK opens PayToVipActivity.
        assertEquals(editor.getString(R.string.upload_is_not_time), latestDialogText());
        clickOk();
        assertEquals(PayToVipActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());

        // VIP 不受每日次数限制
        user.isVip = true;
        // With isVip turned on for the user object that login returned, the next upload skips the
        // quota and shows the normal tip.
        chooseUpload(editor);
        assertEquals(editor.getString(R.string.upload_draw_tip), latestDialogText());
        clickOk();
        assertEquals(UploadDrawEditActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());
    }

    @Test
    public void theUploadScreenRefusesForbiddenUsersEmptyOrSensitiveTextAndAMissingFile() throws Exception {
        // A banned user is logged in first, so the first send stops at the forbid tip.
        TestSupport.login("banned", false, true);
        File png = new File(BitmapReadUtils.getBitmapReadUtilsCachePath(), "draw_test.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadDrawEntity entity = new UploadDrawEntity();
        entity.filePath = png.getPath();
        entity.drawPaintNumber = 40;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDrawEditActivity.class);
        intent.putExtra("upload_draw_entity", entity);
        UploadDrawEditActivity upload = TestSupport.launch(intent);
        EditText content = upload.findViewById(R.id.etDrawContent);
        View send = upload.findViewById(R.id.tvSaveToNet);

        content.setText("一只猫");
        send.performClick();
        assertEquals(upload.getString(R.string.draw_content_user_forbid_tip), latestDialogText());
        // The login is then swapped to a permitted user on the same screen, so the later checks
        // reach the text rules.
        TestSupport.login("writer", false);

        // Text of spaces alone counts as empty and brings back the describe-your-work prompt.
        content.setText("   ");
        send.performClick();
        assertEquals("描述一下你的这幅作品（例如：祝福祖国国庆快乐!）", latestDialogText());

        content.setText("加我微信看更多");
        // Text with a sensitive word is refused with a toast instead of a dialog.
        send.performClick();
        assertEquals("请不要输入敏感词汇,请修改后再次提交!", ShadowToast.getTextOfLatestToast());

        // the file goes up but its row is not stored: a failure, no point, and it can be sent again
        File table = new File(bmob, "DrawInfo.json");
        // A directory placed where the DrawInfo table file belongs makes the row write fail after
        // the file upload. The toast reports the failure, experience stays 0, and deleting the
        // directory restores the table.
        assertTrue(table.mkdir());
        content.setText("一只猫");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("上传文件失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, ApplicationLL.instance.getLoginUser().experience, 0f);
        assertTrue(table.delete());

        // With the PNG deleted, the send toasts that the file is missing, no row is stored and the
        // screen stays open.
        assertTrue(png.delete());
        content.setText("一只猫");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("上传文件不存在!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("DrawInfo").size());
        assertFalse(upload.isFinishing());
    }
}
