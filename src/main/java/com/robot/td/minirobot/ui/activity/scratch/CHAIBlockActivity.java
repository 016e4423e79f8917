/*
 * Adds to the block-programming screen a horizontal list of stored programs, which can be picked
 * by tapping, by a spoken sentence or by the facial emotion in a camera photo. The intent extra
 * "AI_TYPE" sets the mode: 0 creates the speech recognizer, 1 wires up the camera. loadBeans fills
 * beans from the database, seeding defaults on first use. Both recognition paths end in applyItem,
 * which loads the matched program into the workspace and marks it selected, then show a HUD and,
 * one second later, tell the web page to start the program. Saving from the page writes the
 * workspace back into the selected entry.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.cameraview.CameraView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.tools.utils.ResHelper;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.model.adapter.CHAIAdapter;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.CHAIBean;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizer;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizerAudioPathListener;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizerListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The activity registers itself as the recognizer's callback, so didStartRecord, didStopRecord and
 * didRecognize receive the events of each speech session.
 */
public class CHAIBlockActivity extends CHBlockActivity implements QCloudOneSentenceRecognizerListener {

    /**
     * Spinner shown while a sentence is being recorded or a photo is being processed; the photo
     * path treats its being GONE as "nothing pending".
     */
    @Bind(R.id.aiTip)
    public SpinKitView mAiTip;

    /**
     * Horizontal list of the current mode's entries; animateUnfold slides it down and back
     * together with the two buttons.
     */
    @Bind(R.id.aiList)
    public RecyclerView mAiList;
    @Bind(R.id.unfoldVerticalBtn)
    public ImageView mUnfoldBtn;
    /**
     * Preview that is only made visible while the operate button is held in face mode.
     */
    @Bind(R.id.camera)
    public CameraView mCameraView;

    /**
     * imageView and hud are created together the first time a recognition matches and are reused
     * after that; imageView is the HUD's custom view and takes the matched entry's icon.
     */
    public ImageView imageView;
    public KProgressHUD hud;

    /**
     * Only created in voice mode, and the touch handler uses it in that mode without a null check;
     * onDestroy releases it.
     */
    public QCloudOneSentenceRecognizer recognizer;
    /**
     * 0 for voice and 1 for face; read in initViews and checked by the lifecycle, the camera setup
     * and the touch handler.
     */
    public int aiType;

    /**
     * 按住进行语音或人脸识别的操作按钮
     */
    @Bind(R.id.operateBtn)
    public ImageView mOperateBtn;
    /**
     * Its selectedPosition names the entry that showSaveSuccess writes to, so it has to follow
     * every applyItem.
     */
    public CHAIAdapter adapter;

    /**
     * Entries of the current mode in list order; their positions are the indexes used by the
     * adapter, by applyItem and by both recognition paths.
     */
    public List<CHAIBean> beans;
    /**
     * Set by didStartRecord() and cleared by didStopRecord(). Touch handling checks it so a press
     * during an active session does not start another, and a release does nothing until
     * didStartRecord() has fired.
     */
    public boolean recording = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            recognizer.release();
        }
    }

    @Override
    public void onPause() {
        if (mCameraView != null && aiType == 1)
            mCameraView.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCameraView != null && aiType == 1)
            mCameraView.start();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without the extra, the mode falls back to 0, which is voice.
        if (getIntent() != null) {
            aiType = getIntent().getIntExtra("AI_TYPE", 0);
        }

        // The null check keeps a repeated initViews from creating a second recognizer.
        if (recognizer == null && aiType == 0) {
            recognizer = new QCloudOneSentenceRecognizer(this, "YOUR_APP_ID", "YOUR_SECRET_ID",
                    "YOUR_SECRET_KEY");
            recognizer.setCallback(this);
        }

        if (mCameraView != null && aiType == 1) {
            // The callback is added once and handles every photo taken with takePicture in the
            // touch handler.
            mCameraView.addCallback(new CameraView.Callback() {

                @Override
                public void onPictureTaken(CameraView cameraView, final byte[] data) {
                    super.onPictureTaken(cameraView, data);
                    // 缩放到500像素宽后保存，再上传识别表情
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
                    // The copy is 500 pixels wide with the height scaled to keep the aspect ratio;
                    // a 4000×3000 photo gives 500×3000/4000 = 375. The multiplication comes before
                    // the integer division, so little precision is lost.
                    Bitmap scaled = Bitmap.createBitmap(500,
                            500*bitmap.getHeight()/bitmap.getWidth(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(scaled);
                    // A null source rectangle takes the whole decoded bitmap and stretches it into
                    // the scaled bitmap's full bounds.
                    canvas.drawBitmap(bitmap,null,new Rect(0,0,scaled.getWidth(),scaled.getHeight()),null);
                    OutputStream outputStream = null;
                    // True once the whole photo is written; only then is it uploaded.
                    boolean written = false;
                    // The same file name is written on every capture, so each photo replaces the
                    // last one.
                    File file = new File(Environment.getExternalStorageDirectory(), "face_picture.jpeg");
                    try {
                        outputStream = getContentResolver().openOutputStream(Uri.fromFile(file));
                        if(outputStream != null){
                            // compress reports whether the whole image was written; a false result
                            // leaves written false, and the upload is skipped.
                            written = scaled.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                    } catch (IOException e) {
                        // An open failure is logged; written stays false, so the finally block
                        // reports an error.
                        Log.e("android", "Cannot open file: " + file, e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The upload is in finally, so it runs after the stream is closed. A photo
                        // that was not written is not uploaded: no previous capture is sent in its
                        // place, and the failure is shown as an upload's.
                        if (!written) {
                            // Hiding the spinner puts the photo path back to idle, so the next
                            // press can show the camera again.
                            mAiTip.setVisibility(View.GONE);
                            showErrorDialog(null);
                        } else {
                            // The JPEG is sent as the multipart part "FileBody"; one of the two
                            // callbacks hides the spinner again.
                            CHOkHttpHelper.getInstance().uploadFile(CHOkHttpHelper.detectFaceAttributesUrl, "FileBody",
                                    CHOkHttpHelper.imageJpegType, file, new CHBaseCallback() {
                                        @Override
                                        public void onFailure(IOException e) {
                                            mAiTip.setVisibility(View.GONE);
                                            showErrorDialog(null);
                                        }

                                        @Override
                                        public void onSuccess(String body) {
                                            mAiTip.setVisibility(View.GONE);
                                            LogUtils.error("===" + body);
                                            JSONObject json = JSON.parseObject
                                                    (body);
                                            // A successful answer has the form success, entity,
                                            // Emotion, Type; Type is an integer index into the
                                            // face entries.
                                            if (json.getBooleanValue("success")) {
                                                JSONObject entity = json.getJSONObject("entity");
                                                JSONObject emotion = entity.getJSONObject("Emotion");
                                                int type = emotion.getIntValue("Type");
                                                // The server's Type is used directly as a list
                                                // position: Type 3 picks the fourth entry, which on
                                                // a freshly seeded list is the one named
                                                // AI_Order_Face_3.
                                                final CHAIBean bean = beans.get(type);
                                                final String text = ResUtils.getString(ResHelper.getStringRes
                                                        (CHAIBlockActivity.this, bean.getName()));
                                                // The program is loaded and selected before the HUD
                                                // appears, so the start triggered a second later
                                                // runs the matched program.
                                                applyItem(type);
                                                // The HUD is built on first use; later matches only
                                                // change its icon and label.
                                                if (hud == null) {
                                                    imageView = new ImageView(CHAIBlockActivity.this);
                                                    KProgressHUD progressHUD = KProgressHUD.create(CHAIBlockActivity.this);
                                                    progressHUD.setCustomView(imageView);
                                                    hud = progressHUD;
                                                }
                                                imageView.setBackgroundResource(ResHelper.getBitmapRes
                                                        (CHAIBlockActivity.this, bean.getIcon()));

                                                hud.setLabel(text);
                                                hud.show();

                                                // After one second, the page's start button is
                                                // clicked through JavaScript and the HUD is closed.
                                                mainHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tbsWebView.callJsFunction("window.clickStartBtn");
                                                        hud.dismiss();
                                                    }
                                                }, 1000);
                                            } else {
                                                // When success is false, a fixed message is shown
                                                // and nothing is selected.
                                                DialogUtils.showMessageDialog(CHAIBlockActivity.this,
                                                        "\u6ca1\u6709\u8bc6\u522b\u5230\u4eba\u8138");
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        super.initData();

        // Each tap flips the button's selected state; selected slides the list down out of view,
        // and unselected brings it back.
        mUnfoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnfoldBtn.setSelected(!mUnfoldBtn.isSelected());
                animateUnfold(mUnfoldBtn.isSelected());
            }
        });

        // Pressing and releasing the button drives both modes: voice records while held, and face
        // shows the preview while held and takes the photo on release.
        mOperateBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (aiType == 0) {
                            if (!recording) {
                                // Parameters are set before every session, and the recorder starts
                                // at once; didStartRecord sets recording when the session has
                                // begun.
                                recognizer.setDefaultParams(0, 0, 0, 1, null);
                                recognizer.recognizeWithRecorder();
                                // This listener is attached after recording starts and only logs
                                // where the audio file was saved.
                                recognizer.setQCloudOneSentenceRecognizerAudioPathListener(new QCloudOneSentenceRecognizerAudioPathListener() {
                                    @Override
                                    public void callBackAudioPath(final String audioPath) {
                                        LogUtils.error("callBackAudioPath: audioPath=" + audioPath);
                                    }
                                });
                            }
                        } else {
                            // While the spinner is visible, a photo is still being processed, so
                            // the press does not reopen the camera.
                            if (mAiTip.getVisibility() == View.GONE) {
                                if (mCameraView != null)
                                    mCameraView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (aiType == 0) {
                            if (recording) {
                                recognizer.stopRecognizeWithRecorder();
                            }
                        } else {
                            if (mAiTip.getVisibility() == View.GONE) {
                                if (mCameraView != null) {
                                    // The photo is taken, the preview hidden and the spinner
                                    // shown; the spinner stays until the upload or write result
                                    // hides it, so presses in between are ignored.
                                    mCameraView.takePicture();
                                    mCameraView.setVisibility(View.GONE);
                                    mAiTip.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener takes every event; consuming ACTION_DOWN is what makes the matching
                // ACTION_UP arrive here.
                return true;
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // Pages in the web view reach JsInterface under the name "jsCallJavaInterface".
        tbsWebView.addJavascriptInterface(new JsInterface(), "jsCallJavaInterface");
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        mAiList.setVisibility(View.VISIBLE);
        mUnfoldBtn.setVisibility(View.VISIBLE);
        if (getIntent() != null) {
            // The extra is read again into a local variable, with the same default of 0 as in
            // initViews.
            int aiType = getIntent().getIntExtra("AI_TYPE", 0);
            beans = loadBeans(aiType);
            adapter = new CHAIAdapter(this, beans, R.layout.ch_item_ai);
            mAiList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mAiList.setLayoutManager(layoutManager);
            // Item spacing is 2% of the screen width, truncated to int; on a 1080-pixel-wide
            // screen that gives 21 pixels.
            mAiList.addItemDecoration(new RVItemDecoration((int) (Global.getScreenWidth() * 0.02), 0, 0, 0));

            //条目点击事件
            adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);
                    // Tapping the entry that is already selected does nothing, so edits in the
                    // workspace are not replaced by a reload.
                    if (adapter.selectedPosition != position) {
                        applyItem(position);
                    }
                }
            });

            // The first entry's program is loaded on entry; this needs at least one entry, which
            // seeding provides for types 0 and 1.
            loadWorkspace(beans.get(0).getProgram());
        }
    }

    /**
     * Loads the entry's stored program, then moves the selection and redraws the list, so the
     * highlight and later saves both follow the loaded program.
     */
    public final void applyItem(int position) {
        loadWorkspace(beans.get(position).getProgram());
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSaveSuccess() {
        // The workspace XML kept in savedCodeXml is stored in the selected entry and written to
        // the database before the parent reports success.
        CHAIBean bean = beans.get(adapter.selectedPosition);
        bean.setProgram(savedCodeXml);
        DBUtils3_0.updateChai(bean);
        super.showSaveSuccess();
    }

    public final void animateUnfold(boolean show) {
        // Distance that all three views slide down: a 200-pixel list with a 60-pixel button gives
        // 200 − 30 = 170, which leaves half the button showing.
        float y = mAiList.getHeight() - mUnfoldBtn.getHeight() / 2.0f;
        if (show) {
            // Hiding moves the list and both buttons down together over 300 ms and turns the
            // unfold button upside down; the branch below reverses each animation.
            ObjectAnimator.ofFloat(mAiList, "translationY", 0, y).setDuration(300).start();
            ObjectAnimator.ofFloat(mUnfoldBtn, "translationY", 0, y).setDuration(300).start();
            ObjectAnimator.ofFloat(mOperateBtn, "translationY", 0, y).setDuration(300).start();
            ObjectAnimator.ofFloat(mUnfoldBtn, "rotation", 0, -180).setDuration(300).start();
        } else {
            ObjectAnimator.ofFloat(mAiList, "translationY", y, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(mUnfoldBtn, "translationY", y, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(mOperateBtn, "translationY", y, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(mUnfoldBtn, "rotation", -180, 0).setDuration(300).start();
        }
    }

    public final List<CHAIBean> loadBeans(int type) {
        // The operate button shows a voice icon for type 0 and a face icon for any other type.
        mOperateBtn.setImageResource(type == 0 ? R.drawable.icon_voice_input : R.drawable
                .icon_face_input);
        List<CHAIBean> beans = DBUtils3_0.queryChaiByType(type);
        // Defaults are only inserted when the database holds no entries of this type, so saved
        // edits survive later visits.
        if (beans.size() == 0) {
            if (type == 0) {
                // Voice mode gets five entries, each a fixed encoded program; the name is a string
                // resource name whose text didRecognize looks for in the spoken result.
                CHAIBean bean = new CHAIBean(null, type, "icon_up", "AI_Order_Up", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22pGN)0~8%3B%403XA%3BJ%259UMQf%22%20x%3D%22-626%22%20y%3D%22109%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22-OKH8%23Zwl)ALxWGGU.fF%22%3E%3Cfield%20name%3D%22PORT%22%3Eport1%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eanticlockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22VqllP%7CeU%2B9G%24.j.nr%7B75%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22NF%60GvwtxSK.tsp%3D5P*wB%22%3E%3Cfield%20name%3D%22PORT%22%3Eport2%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eclockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22bE1ILU-%5D%7BIzM%25wJexVFj%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_down", "AI_Order_Down", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22pGN)0~8%3B%403XA%3BJ%259UMQf%22%20x%3D%22-626%22%20y%3D%22109%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22-OKH8%23Zwl)ALxWGGU.fF%22%3E%3Cfield%20name%3D%22PORT%22%3Eport1%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eclockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22VqllP%7CeU%2B9G%24.j.nr%7B75%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22NF%60GvwtxSK.tsp%3D5P*wB%22%3E%3Cfield%20name%3D%22PORT%22%3Eport2%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eanticlockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22bE1ILU-%5D%7BIzM%25wJexVFj%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_left", "AI_Order_Left", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22pGN)0~8%3B%403XA%3BJ%259UMQf%22%20x%3D%22-626%22%20y%3D%22109%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22-OKH8%23Zwl)ALxWGGU.fF%22%3E%3Cfield%20name%3D%22PORT%22%3Eport1%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eclockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22VqllP%7CeU%2B9G%24.j.nr%7B75%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22NF%60GvwtxSK.tsp%3D5P*wB%22%3E%3Cfield%20name%3D%22PORT%22%3Eport2%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eclockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22bE1ILU-%5D%7BIzM%25wJexVFj%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_right", "AI_Order_Right", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22pGN)0~8%3B%403XA%3BJ%259UMQf%22%20x%3D%22-626%22%20y%3D%22109%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22-OKH8%23Zwl)ALxWGGU.fF%22%3E%3Cfield%20name%3D%22PORT%22%3Eport1%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eanticlockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22VqllP%7CeU%2B9G%24.j.nr%7B75%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_setmotorspeed%22%20id%3D%22NF%60GvwtxSK.tsp%3D5P*wB%22%3E%3Cfield%20name%3D%22PORT%22%3Eport2%3C%2Ffield%3E%3Cfield%20name%3D%22DIRECTION%22%3Eanticlockwise%3C%2Ffield%3E%3Cvalue%20name%3D%22SPEED%22%3E%3Cshadow%20type%3D%22math_number%22%20id%3D%22bE1ILU-%5D%7BIzM%25wJexVFj%22%3E%3Cfield%20name%3D%22NUM%22%3E6%3C%2Ffield%3E%3C%2Fshadow%3E%3C%2Fvalue%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_stop", "AI_Order_Stop", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-494%22%20y%3D%22103%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_move_stopmotor%22%20id%3D%22Qc-YrIfi%7Bb%25yC%5EWH)s-5%22%3E%3Cfield%20name%3D%22PORT%22%3Eall%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);
            } else if (type == 1) {
                CHAIBean bean = new CHAIBean(null, type, "icon_face_0", "AI_Order_Face_0", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E1%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_face_1", "AI_Order_Face_1", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E2%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_face_2", "AI_Order_Face_2", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E3%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_face_3", "AI_Order_Face_3", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E4%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_face_4", "AI_Order_Face_4", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E5%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_face_5", "AI_Order_Face_5", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E6%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);

                bean = new CHAIBean(null, type, "icon_face_6", "AI_Order_Face_6", "%3Cxml%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F1999%2Fxhtml%22%3E%3Cvariables%3E%3Cvariable%20type%3D%22%22%20id%3D%22%60jEk%404%7Ci%5B%23Fk%3F(8x)AV.-my%20variable%22%20islocal%3D%22false%22%20iscloud%3D%22false%22%3E%E6%88%91%E7%9A%84%E5%8F%98%E9%87%8F%3C%2Fvariable%3E%3C%2Fvariables%3E%3Cblock%20type%3D%22event_whenflagclicked%22%20id%3D%22e%5D~%2F%3DI!Q%2CUUIk6%3Dheyv5%22%20x%3D%22-648%22%20y%3D%22108%22%3E%3Cnext%3E%3Cblock%20type%3D%22tudao_show_setledcolor%22%20id%3D%22%7Bzd%3D%2FEg2re6ayjg%234uwh%22%3E%3Cfield%20name%3D%22LED%22%3Eall%3C%2Ffield%3E%3Cfield%20name%3D%22COLOR%22%3E7%3C%2Ffield%3E%3C%2Fblock%3E%3C%2Fnext%3E%3C%2Fblock%3E%3C%2Fxml%3E");
                DBUtils3_0.insertChai(bean);
            }
            // The list is read again, so what is returned is what the database holds, the same
            // rows that showSaveSuccess later updates.
            beans = DBUtils3_0.queryChaiByType(type);
        }
        return beans;
    }

    @Override
    public void didStartRecord() {
        recording = true;
        // The spinner shows from the moment recording really starts until didRecognize hides it.
        mAiTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void didStopRecord() {
        recording = false;
    }

    @Override
    public void didRecognize(QCloudOneSentenceRecognizer recognizer, String result, Exception e) {
        // The spinner is hidden first so that every outcome below leaves the screen idle.
        mAiTip.setVisibility(View.GONE);
        if (e != null) {
            DialogUtils.showMessageDialog(this, e.getLocalizedMessage());
        } else {
            // Response is read as text and parsed again to reach its fields.
            String res = JSON.parseObject(result).getString("Response");
            JSONObject json = JSON.parseObject(res);
            res = json.getString("Result");
            // A failed request answers with Error (its Code and Message) instead of Result.
            if (res == null) {
                DialogUtils.showMessageDialog(this, json.getJSONObject("Error").getString("Message"));
                return;
            }
            // Entries are tried in list order, and the first one whose localized name appears
            // anywhere in the sentence wins; a sentence containing the names of entries 2 and 4
            // selects entry 2.
            for (int i = 0; i < beans.size(); i++) {
                CHAIBean bean = beans.get(i);
                // The entry's name is a string resource name, so the matched text is the string
                // for the current locale.
                String actual = ResUtils.getString(ResHelper.getStringRes(this, bean.getName()));
                if (res.contains(actual)) {
                    applyItem(i);
                    if (hud == null) {
                        imageView = new ImageView(CHAIBlockActivity.this);
                        KProgressHUD progressHUD = KProgressHUD.create(CHAIBlockActivity.this);
                        progressHUD.setCustomView(imageView);
                        hud = progressHUD;
                    }
                    imageView.setBackgroundResource(ResHelper.getBitmapRes(this, bean.getIcon()));

                    hud.setLabel(actual);
                    hud.show();

                    // As in the photo path, the program is started through the page one second
                    // after the HUD appears.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tbsWebView.callJsFunction("window.clickStartBtn");
                            hud.dismiss();
                        }
                    }, 1000);

                    return;
                }
            }
            // When no entry's name appears in the sentence, the recognized text is only shown as a
            // toast and the selection stays the same.
            Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bridge object registered in initWindow; it adds the database write to the parent's save
     * handling.
     */
    public class JsInterface extends BlockInterface {

        public JsInterface() {
            super();
        }

        @JavascriptInterface
        @Override
        public void onSaveCode(String code) {
            // The parent's handling runs first, and showSaveSuccess then reads savedCodeXml and
            // writes it into the selected entry.
            super.onSaveCode(code);
            showSaveSuccess();
        }
    }
}
