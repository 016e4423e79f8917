// Stand-in for Tencent Cloud ASR's QCloudOneSentenceRecognizer (com.tencent.cloud.qcloudasrsdk, served by no Maven registry the build uses).
// A plain stand-in for a speech service: recognizeWithRecorder() records 16 kHz mono 16-bit PCM
// through the host's android.media.AudioRecord into a file in the cache dir;
// stopRecognizeWithRecorder() stops it and answers with the transcript handed in through
// setTranscript, wrapped in the service's JSON response form. Listener calls run on the main
// thread, in the order didStartRecord; then didStopRecord, callBackAudioPath, didRecognize.
package com.tencent.cloud.qcloudasrsdk.recognizer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class QCloudOneSentenceRecognizer {

    private static final String TAG = "QCloudOneSentence";
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    /** The service takes sentences of up to 60 s; recording stops adding audio after that. */
    private static final int MAX_BYTES = BYTES_PER_SECOND * 60;

    private static volatile String transcript;

    private final Context context;
    private final String appId;
    private final String secretId;
    private final String secretKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QCloudOneSentenceRecognizerListener callback;
    private QCloudOneSentenceRecognizerAudioPathListener audioPathListener;

    private int filterDirty;
    private int filterModal;
    private int filterPunc;
    private int convertNumMode = 1;
    private String hotwordId;

    private boolean released;
    private Recording recording;

    public QCloudOneSentenceRecognizer(Context context, String appId, String secretId, String secretKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    /** The test's way in: the text the next recognitions answer with (null or empty: no speech). */
    public static void setTranscript(String text) {
        transcript = text;
    }

    public void setCallback(QCloudOneSentenceRecognizerListener listener) {
        callback = listener;
    }

    public void setQCloudOneSentenceRecognizerAudioPathListener(QCloudOneSentenceRecognizerAudioPathListener listener) {
        audioPathListener = listener;
    }

    public void setDefaultParams(int filterDirty, int filterModal, int filterPunc, int convertNumMode, String hotwordId) {
        this.filterDirty = filterDirty;
        this.filterModal = filterModal;
        this.filterPunc = filterPunc;
        this.convertNumMode = convertNumMode;
        this.hotwordId = hotwordId;
    }

    /** Starts recording through the host; didStartRecord follows on the main thread. */
    public void recognizeWithRecorder() {
        if (released || recording != null) {
            return;
        }
        File file = new File(context.getCacheDir(), "qcloud_one_sentence_" + System.currentTimeMillis() + ".pcm");
        recording = new Recording(file);
        recording.begin();
        postToListener(new Runnable() {
            @Override
            public void run() {
                callback.didStartRecord();
            }
        });
    }

    /**
     * Stops recording; didStopRecord, callBackAudioPath (when a path listener is set) and
     * didRecognize follow on the main thread.
     */
    public void stopRecognizeWithRecorder() {
        final Recording current = recording;
        if (released || current == null) {
            return;
        }
        recording = null;
        current.end();
        final String text = transcript;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (callback != null) {
                    callback.didStopRecord();
                }
                if (audioPathListener != null) {
                    audioPathListener.callBackAudioPath(current.file.getAbsolutePath());
                }
                if (callback == null) {
                    return;
                }
                if (text == null || text.isEmpty()) {
                    callback.didRecognize(QCloudOneSentenceRecognizer.this, null, new Exception("no speech"));
                    return;
                }
                String response;
                try {
                    JSONObject result = new JSONObject();
                    result.put("Result", text);
                    result.put("AudioDuration", current.bytes * 1000L / BYTES_PER_SECOND);
                    result.put("RequestId", UUID.randomUUID().toString());
                    response = new JSONObject().put("Response", result).toString();
                } catch (JSONException e) {
                    callback.didRecognize(QCloudOneSentenceRecognizer.this, null, e);
                    return;
                }
                callback.didRecognize(QCloudOneSentenceRecognizer.this, response, null);
            }
        });
    }

    /** Stops any recording without answering; the recogniser makes no further calls. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (recording != null) {
            recording.end();
            recording = null;
        }
        callback = null;
        audioPathListener = null;
    }

    private void postToListener(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && callback != null) {
                    call.run();
                }
            }
        });
    }

    /** One recording: the host's AudioRecord read on a thread into a PCM file, paced to real time. */
    private static final class Recording implements Runnable {
        final File file;
        volatile boolean stopping;
        volatile long bytes;
        private AudioRecord audioRecord;
        private Thread thread;

        Recording(File file) {
            this.file = file;
        }

        void begin() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minBuffer, BYTES_PER_SECOND / 10);
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord not initialized");
                }
                audioRecord.startRecording();
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot record through the host; the audio file stays empty", e);
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
            }
            thread = new Thread(this, "QCloudOneSentenceRecorder");
            thread.start();
        }

        @Override
        public void run() {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (audioRecord == null) {
                    return;
                }
                byte[] buffer = new byte[BYTES_PER_SECOND / 20];
                long startedAt = System.nanoTime();
                while (!stopping && bytes < MAX_BYTES) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        Log.w(TAG, "AudioRecord.read failed: " + read);
                        break;
                    }
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        bytes += read;
                    }
                    // A host whose reads return at once is held to real time.
                    long aheadMs = bytes * 1000L / BYTES_PER_SECOND - (System.nanoTime() - startedAt) / 1000000L;
                    if (aheadMs > 0 || read == 0) {
                        Thread.sleep(Math.max(aheadMs, 10));
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + file, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.w(TAG, "cannot close " + file, e);
                    }
                }
            }
        }

        /** Stops the reads and waits for the file to be complete. */
        void end() {
            stopping = true;
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "AudioRecord.stop failed", e);
                }
                audioRecord.release();
                audioRecord = null;
            }
        }
    }
}
