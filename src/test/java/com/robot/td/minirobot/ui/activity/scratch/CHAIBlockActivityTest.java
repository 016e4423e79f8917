package com.robot.td.minirobot.ui.activity.scratch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.CHAIBean;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.utils.ResUtils;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.ai.CHAIActivityTest.photoWritesFail;
import static com.robot.td.minirobot.ui.activity.scratch.WebBlockActivityTest.LoadingPage;
import static com.robot.td.minirobot.ui.activity.scratch.WebBlockActivityTest.count;
import static com.robot.td.minirobot.ui.activity.scratch.WebBlockActivityTest.opened;
import static com.robot.td.minirobot.ui.activity.scratch.WebBlockActivityTest.unpackEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AI block editor (CHAIBlockActivity): its command rows seeded in the database, a spoken
 * command (the recogniser stand-in answering with the transcript set here) or a detected
 * expression (the camera stand-in's frame, analysed by the stand-in server) loads its row's
 * program into the page and starts it there; the page's save stores the program in the selected
 * row. The page's script doesn't run here: the tests read the scripts the app sends to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = {WebBlockActivityTest.LoadingPage.class, WebBlockActivityTest.DeviceClock.class})
public class CHAIBlockActivityTest {

    private static final String START = "window.clickStartBtn()";

    public ActivityController<CHAIBlockActivity> controller;
    public CHAIBlockActivity editor;

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    public void setUp() throws IOException {
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
        BluetoothReciverService.instance = null;
        LoadingPage.scripts.clear();
        unpackEditor(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        QCloudOneSentenceRecognizer.setTranscript(null);
        close();
        if (BluetoothReciverService.instance != null) {
            BluetoothReciverService.instance.stop();
            BluetoothReciverService.instance.disconnect();
        }
    }

    // ---- helpers ----

    /** Opens the editor in a mode and waits out the page load and the 1.5 s before the rows come. */
    public CHAIBlockActivity open(int aiType) {
        controller = Robolectric.buildActivity(CHAIBlockActivity.class, new Intent().putExtra("AI_TYPE", aiType)).setup();
        editor = controller.get();
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull("the rows come once the page is loaded", editor.adapter);
        return editor;
    }

    public void close() throws InterruptedException {
        if (controller != null) {
            Thread loop = editor.webBlockPresenter != null ? editor.webBlockPresenter.thread : null;
            controller.pause().stop().destroy();
            if (loop != null) {
                loop.join(2000);
            }
            controller = null;
        }
    }

    /** The row names the list shows, in order: a name with no room in its tile is not shown. */
    public List<String> shownRows() {
        RecyclerView list = editor.mAiList;
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.modelName);
            if (name.getHeight() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    public static List<String> names(int... ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) {
            names.add(ResUtils.getString(id));
        }
        return names;
    }

    public void touchOperate(int action) {
        dispatchOperate(action);
        ShadowLooper.idleMainLooper();
    }

    /** The touch alone: what the app posts to the main looper has not run yet. */
    public void dispatchOperate(int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        editor.mOperateBtn.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The program of a row as stored. */
    public static String program(int aiType, int row) {
        return DBUtils3_0.queryChaiByType(aiType).get(row).getProgram();
    }

    /** Index of the last script sent to the page that starts with prefix, -1 when none. */
    public static int lastIndexOf(String prefix) {
        synchronized (LoadingPage.scripts) {
            for (int i = LoadingPage.scripts.size() - 1; i >= 0; i--) {
                if (LoadingPage.scripts.get(i).startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** After the one-second display of the chosen command, the page's start runs that row's program. */
    public void assertRunsRow(int aiType, int row) {
        assertEquals(row, editor.adapter.selectedPosition);
        assertEquals(0, count(START));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, count(START));
        assertEquals(program(aiType, row), opened());
        assertTrue(lastIndexOf("window.FileHelper.Open(") < lastIndexOf(START));
    }

    // ---- job 4: the AI blocks ----

    @Test
    public void seededRowsAreListedAndTheFirstIsOpened() throws Exception {
        open(0);
        assertEquals(5, DBUtils3_0.queryChaiByType(0).size());
        assertEquals(names(R.string.AI_Order_Up, R.string.AI_Order_Down, R.string.AI_Order_Left,
                R.string.AI_Order_Right, R.string.AI_Order_Stop), shownRows());
        assertEquals(program(0, 0), opened());
        assertTrue(opened().startsWith("%3Cxml"));
        close();

        open(1);
        assertEquals(7, DBUtils3_0.queryChaiByType(1).size());
        assertEquals(names(R.string.AI_Order_Face_0, R.string.AI_Order_Face_1, R.string.AI_Order_Face_2,
                R.string.AI_Order_Face_3, R.string.AI_Order_Face_4, R.string.AI_Order_Face_5,
                R.string.AI_Order_Face_6), shownRows());
        assertEquals(program(1, 0), opened());
        // The voice rows are seeded once only.
        assertEquals(5, DBUtils3_0.queryChaiByType(0).size());
    }

    @Test
    public void spokenCommandRunsItsRow() {
        open(0);
        QCloudOneSentenceRecognizer.setTranscript("please turn left now");
        touchOperate(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, editor.mAiTip.getVisibility());
        touchOperate(MotionEvent.ACTION_UP);
        assertEquals(View.GONE, editor.mAiTip.getVisibility());
        assertRunsRow(0, 2);
    }

    @Test
    public void unknownCommandIsOnlyShown() {
        open(0);
        QCloudOneSentenceRecognizer.setTranscript("sing a song");
        touchOperate(MotionEvent.ACTION_DOWN);
        touchOperate(MotionEvent.ACTION_UP);
        assertEquals("sing a song", ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.adapter.selectedPosition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, count(START));
    }

    @Test
    public void recognitionErrorIsShown() {
        open(0);
        editor.didRecognize(editor.recognizer, "{\"Response\":{\"Error\":{\"Code\":\"FailedOperation\",\"Message\":\"no audio\"},\"RequestId\":\"1\"}}", null);
        ShadowLooper.idleMainLooper();
        assertEquals("no audio", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Left half black, right half grey 164: the stand-in's contrast is 82, Emotion Type
     * floor(82 / 128 * 7) = 4, the fifth expression.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detectedExpressionRunsItsRow() throws Exception {
        open(1);
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        int[] grey = new int[200 * 300];
        Arrays.fill(grey, Color.rgb(164, 164, 164));
        frame.setPixels(grey, 0, 200, 200, 0, 200, 300);
        editor.mCameraView.setFrame(frame);

        // Held: the camera shows; released: the picture is taken and the wait shows.
        touchOperate(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, editor.mCameraView.getVisibility());
        // Checked before the looper runs: the stand-in server's answer may already be waiting there.
        dispatchOperate(MotionEvent.ACTION_UP);
        assertEquals(View.GONE, editor.mCameraView.getVisibility());
        assertEquals(View.VISIBLE, editor.mAiTip.getVisibility());

        Await.until(() -> editor.mAiTip.getVisibility() == View.GONE);
        assertRunsRow(1, 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThatCannotBeWrittenRunsNoRow() throws Exception {
        detectedExpressionRunsItsRow();

        // Its photo is still on the storage; a photo of another face can't be written over it.
        photoWritesFail(editor);
        editor.mCameraView.setFrame(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        touchOperate(MotionEvent.ACTION_DOWN);
        touchOperate(MotionEvent.ACTION_UP);
        Await.until(() -> editor.mAiTip.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, count(START));
        assertEquals(ResUtils.getString(R.string.base_request_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void editedProgramIsSavedIntoTheChosenRow() throws Exception {
        open(0);
        String right = program(0, 3);
        shownRows();
        editor.mAiList.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, editor.adapter.selectedPosition);
        assertEquals(right, opened());

        final String edited = "<xml><code>motor 1 80</code></xml>";
        final CHAIBlockActivity.JsInterface page = (CHAIBlockActivity.JsInterface)
                shadowOf((WebView) editor.tbsWebView.getView()).getJavascriptInterface("jsCallJavaInterface");
        Thread bridge = new Thread(() -> page.onSaveCode(edited), "JavaBridge");
        bridge.start();
        bridge.join(5000);
        ShadowLooper.idleMainLooper();

        assertEquals(ResUtils.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        List<CHAIBean> rows = DBUtils3_0.queryChaiByType(0);
        assertEquals(5, rows.size());
        assertEquals(edited, rows.get(3).getProgram());
        assertTrue(rows.get(2).getProgram().startsWith("%3Cxml"));
    }
}
