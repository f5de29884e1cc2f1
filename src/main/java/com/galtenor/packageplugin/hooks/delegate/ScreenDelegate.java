package com.galtenor.packageplugin.hooks.delegate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries the screen recording state between the floating ball and its listeners. The recording
 * and the capture themselves are done by the master's ScreenActivity.
 */
public class ScreenDelegate {

    public static final int MSG_START_RECORD = 1;
    public static final int MSG_STOP_RECORD = 2;

    private static final ScreenDelegate INSTANCE = new ScreenDelegate();

    private final CopyOnWriteArrayList<OnRecordListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mRecording;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_RECORD) {
                mRecording = true;
                for (OnRecordListener listener : mListeners) {
                    listener.onStartRecord();
                }
            } else if (msg.what == MSG_STOP_RECORD) {
                for (OnRecordListener listener : mListeners) {
                    listener.onStopRecord();
                }
            }
        }
    };

    public static ScreenDelegate getInstance() {
        return INSTANCE;
    }

    public void addOnRecordListener(OnRecordListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void setRecording(boolean recording) {
        mRecording = recording;
    }

    public void sendMsg(Message message) {
        mHandler.sendMessage(message);
    }

    public interface OnRecordListener {
        void onStartRecord();

        void onStopRecord();

        void onResumeRecord();

        void onPauseRecord();

        void onRecordProgressChanged(int currentTime);
    }
}
