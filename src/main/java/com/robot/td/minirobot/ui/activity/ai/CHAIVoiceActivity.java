/*
 * Push-to-talk speech recognition screen: holding the voice button records through the
 * one-sentence recognizer, releasing it stops recording, and the recognized text or the error is
 * shown in a message dialog. The recorder callbacks set and clear the recording flag, and the
 * touch handler reads that flag to decide whether a press may start recording or a release may
 * stop it. The spinner is visible from the start of recording until a result, an error or a failed
 * touch action hides it. The recognizer is created in onCreate and released in onDestroy.
 */
package com.robot.td.minirobot.ui.activity.ai;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizer;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizerAudioPathListener;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizerListener;

public class CHAIVoiceActivity extends BaseActivity implements QCloudOneSentenceRecognizerListener {
    public QCloudOneSentenceRecognizer recognizer;
    public ImageView voiceInputButton;

    public SpinKitView spinKitView;

    /**
     * Sets the flag that lets ACTION_UP call recognizer.stopRecognizeWithRecorder(), and shows the spinner. The spinner
     * stays until the result callback hides it.
     */
    @Override
    public void didStartRecord() {
        recording = true;
        Toast.makeText(this, "开始录音!", Toast.LENGTH_SHORT).show();
        spinKitView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the flag so the next ACTION_DOWN can start a new recording; the spinner is left up
     * because recognition is still pending.
     */
    @Override
    public void didStopRecord() {
        recording = false;
        Toast.makeText(this, "停止录音!", Toast.LENGTH_SHORT).show();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_ai_voice);

        voiceInputButton = findViewById(R.id.voiceInputBtn);
        spinKitView = findViewById(R.id.spin_kit);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The recognizer is built once per activity instance and released in onDestroy.
        if (recognizer == null) {
            recognizer = new QCloudOneSentenceRecognizer(this, "YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY");
            // Registers this activity to receive didStartRecord, didStopRecord and didRecognize.
            recognizer.setCallback(this);
        }

        // Returning true for every event consumes the gesture, which is what lets the button
        // receive the ACTION_UP that follows its ACTION_DOWN.
        voiceInputButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The flag is only set once didStartRecord fires, so it blocks a
                            // second start while a recording is running.
                            if (!recording) {
                                recognizer.setDefaultParams(0, 0, 0, 1, null);
                                recognizer.recognizeWithRecorder();
                                recognizer.setQCloudOneSentenceRecognizerAudioPathListener(new QCloudOneSentenceRecognizerAudioPathListener() {
                                    @Override
                                    public void callBackAudioPath(String pcmPath) {
                                        LogUtils.error("callBackAudioPath: audioPath=" + pcmPath);
                                    }
                                });
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release while the flag is still false does nothing.
                            if (recording) {
                                recognizer.stopRecognizeWithRecorder();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // As a failed recognition: the spinner goes, the error shows and the next
                    // press starts again.
                    recording = false;
                    spinKitView.setVisibility(View.GONE);
                    DialogUtils.showMessageDialog(CHAIVoiceActivity.this, e.getLocalizedMessage());
                }
                return true;
            }
        });

    }

    /**
     * Set by didStartRecord() and didStopRecord(), and cleared by the touch handler on a failure.
     */
    public boolean recording = false;

    /**
     * Frees the recognizer created in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recognizer != null)
            recognizer.release();
    }

    /**
     * Runs for both outcomes: the spinner is hidden first, then either the exception's message or
     * the recognized text is shown. The result is JSON whose Response field holds an object with a
     * Result field, and it is read in two steps: for {"Response":{"Result":"hello"}}, getString
     * returns the inner object as text, which is parsed again to give hello.
     */
    @Override
    public void didRecognize(QCloudOneSentenceRecognizer recognizer, String result, Exception e) {
        spinKitView.setVisibility(View.GONE);
        if (e != null) {
            DialogUtils.showMessageDialog(this, e.getLocalizedMessage());
        } else {
            // 显示识别结果
            JSONObject jsonObject = JSON.parseObject(result);
            DialogUtils.showMessageDialog(this, JSON.parseObject(jsonObject.getString("Response")).getString("Result"));
        }
    }
}
