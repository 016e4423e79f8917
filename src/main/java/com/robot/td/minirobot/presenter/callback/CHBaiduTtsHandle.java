package com.robot.td.minirobot.presenter.callback;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speech for the block editor's "say" through the host's TextToSpeech engine. Text asked for
 * before the engine is ready is spoken once it is.
 */
public class CHBaiduTtsHandle implements TextToSpeech.OnInitListener {
    public TextToSpeech tts;
    public boolean ready;
    public String pending;

    public CHBaiduTtsHandle(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public synchronized void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready && pending != null) {
            speak(pending);
        }
        pending = null;
    }

    public synchronized void speak(String text) {
        if (!ready) {
            pending = text;
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, "say" + System.nanoTime());
    }

    public synchronized void stopSpeaking() {
        pending = null;
        if (ready) {
            tts.stop();
        }
    }

    public synchronized void release() {
        pending = null;
        ready = false;
        tts.shutdown();
    }
}
