/*
 * Voice recorder driven by the touch stream of one button. attach installs the touch listener:
 * press calls startRecord, movement toggles between RECORDING and TO_CANCEL, release or cancel
 * calls finishRecord. The touch handler, the timeout runnable and setState all share the state
 * field and the recorder, and all run on the main thread. setState keeps the popup hint, the
 * button label and the listener in step with the state. deattch removes the listener and discards
 * any recording in progress.
 */
package com.zentaria.appnews.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.appnews.R;
import com.zentaria.baselib.CLogUtil;

import java.io.File;

/**
 * Press-and-hold voice recorder bound to a button: recording starts on press, sliding up and
 * releasing cancels, releasing sends; a recording stops by itself after {@link #MAX_SECONDS}.
 */
public class AudioRecorderPanel {

    /**
     * Caps both the recording time and the seconds reported on success.
     */
    public static final int MAX_SECONDS = 60;
    /**
     * A recording shorter than this is deleted and reported as too short.
     */
    public static final int MIN_MILLIS = 1000;

    /**
     * TIMEOUT lasts only until finishRecord moves the state to IDLE in the same runnable.
     */
    public enum RecordState {
        RECORDING, TO_CANCEL, TIMEOUT, IDLE
    }

    public interface OnRecordListener {
        void onRecordStateChanged(RecordState state);

        void onRecordSuccess(String filePath, int seconds);

        void onRecordFail(String msg);
    }

    public final Context context;
    /**
     * Main-looper handler, so the timeout runs on the same thread as touch events and never races
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public OnRecordListener recordListener;
    public View rootView;
    public View button;
    /**
     * The original label, saved in attach and restored whenever the state leaves recording.
     */
    public CharSequence buttonText;
    public PopupWindow hintWindow;
    public TextView hintView;
    public MediaRecorder recorder;
    public File audioFile;
    /**
     * elapsedRealtime, so clock changes during a recording cannot skew its length.
     */
    public long startTime;
    public RecordState state = RecordState.IDLE;
    /**
     * A timeout keeps and sends the recording; the user's later release then finds the recorder
     * null and does nothing.
     */
    public final Runnable timeoutTask = () -> {
        setState(RecordState.TIMEOUT);
        finishRecord(false);
    };

    public AudioRecorderPanel(Context context) {
        this.context = context;
    }

    public void setRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attach(View rootView, View button) {
        this.rootView = rootView;
        this.button = button;
        // Only a TextView button gets its label changed while recording.
        if (button instanceof TextView) {
            buttonText = ((TextView) button).getText();
        }
        button.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecord();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == RecordState.RECORDING || state == RecordState.TO_CANCEL) {
                        // getY is relative to the button's top, so negative means above it; with a
                        // 120px button, y=-150 gives TO_CANCEL and y=-80 gives RECORDING.
                        setState(event.getY() < -v.getHeight() ? RecordState.TO_CANCEL : RecordState.RECORDING);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    finishRecord(state == RecordState.TO_CANCEL);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    finishRecord(true);
                    break;
                default:
                    break;
            }
            // Consuming every event keeps MOVE and UP arriving for the rest of the gesture.
            return true;
        });
    }

    public void deattch() {
        if (button != null) {
            button.setOnTouchListener(null);
        }
        // Cancels rather than sends, so a recording in progress when the panel is detached is
        // deleted without a callback.
        finishRecord(true);
        button = null;
        rootView = null;
    }

    public final void startRecord() {
        // Only IDLE can start a recording, so a second press during one is ignored.
        if (state != RecordState.IDLE) {
            return;
        }
        File dir = new File(context.getExternalFilesDir("wfc"), "audio");
        // The result of mkdirs is not checked; a folder that can't be made surfaces as a prepare
        // or start failure below.
        dir.mkdirs();
        // The millisecond timestamp gives each recording its own file name.
        audioFile = new File(dir, "audio_" + System.currentTimeMillis() + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            CLogUtil.log("AudioRecorderPanel", "start failed " + e.getMessage());
            // Releases the recorder and deletes the partial file; the state stays IDLE, so the
            // next press can try again.
            releaseRecorder();
            audioFile.delete();
            if (recordListener != null) {
                recordListener.onRecordFail(context.getString(R.string.news_record_fail));
            }
            return;
        }
        // Start time and timeout are set only after recording really started.
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(timeoutTask, MAX_SECONDS * 1000L);
        setState(RecordState.RECORDING);
    }

    public final void finishRecord(boolean cancel) {
        // A null recorder means nothing is recording, which makes repeated finishes (release after
        // a timeout, deattch when idle) do nothing.
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        // Measured before stop so the stop call's own delay is not counted.
        long millis = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws when no valid audio was captured, such as a stop right
            // after start; that case is reported as a failure below.
            recorder.stop();
        } catch (Exception e) {
            stopped = false;
        }
        // Released before the state changes, so listeners told IDLE never see a live recorder.
        releaseRecorder();
        setState(RecordState.IDLE);
        if (cancel) {
            // A cancel deletes the file silently, with no failure callback.
            audioFile.delete();
            return;
        }
        // A clean stop under one second reports too short, e.g. 700 ms; a failed stop reports a
        // general failure at any length.
        if (!stopped || millis < MIN_MILLIS) {
            audioFile.delete();
            if (recordListener != null) {
                recordListener.onRecordFail(context.getString(stopped ? R.string.news_record_too_short : R.string.news_record_fail));
            }
            return;
        }
        // Rounds to the nearest second and caps it: 1499 ms gives 1, 1500 ms gives 2, and a
        // timeout firing at 60600 ms gives 61, capped to 60.
        int seconds = (int) Math.min(MAX_SECONDS, (millis + 500) / 1000);
        if (recordListener != null) {
            recordListener.onRecordSuccess(audioFile.getAbsolutePath(), seconds);
        }
    }

    public final void releaseRecorder() {
        if (recorder != null) {
            // Nulled after release so finishRecord's guard sees that nothing is recording.
            recorder.release();
            recorder = null;
        }
    }

    public final void setState(RecordState newState) {
        // Repeated MOVE events in the same zone return here, so the UI is not redone and the
        // listener is not notified again.
        if (state == newState) {
            return;
        }
        state = newState;
        // The hint invites sliding up while recording and warns of cancel once in the cancel zone.
        int text = newState == RecordState.TO_CANCEL ? R.string.news_release_to_cancel : R.string.news_slide_up_to_cancel;
        if (newState == RecordState.RECORDING || newState == RecordState.TO_CANCEL) {
            showHint(context.getString(text));
            if (button instanceof TextView) {
                ((TextView) button).setText(newState == RecordState.TO_CANCEL ? R.string.news_release_to_cancel : R.string.news_release_to_send);
            }
        } else {
            // TIMEOUT and IDLE both dismiss the hint and restore the saved label.
            if (hintWindow != null) {
                hintWindow.dismiss();
            }
            if (button instanceof TextView && buttonText != null) {
                ((TextView) button).setText(buttonText);
            }
        }
        if (recordListener != null) {
            // Called after the UI changes, once per real state change.
            recordListener.onRecordStateChanged(newState);
        }
    }

    public final void showHint(String text) {
        // A popup needs an attached window, so before attach, after deattch, or before the root
        // has a window token, no hint appears.
        if (rootView == null || rootView.getWindowToken() == null) {
            return;
        }
        // Built once on first use and reused for every later hint.
        if (hintWindow == null) {
            hintView = new TextView(context);
            hintView.setTextColor(Color.WHITE);
            hintView.setBackgroundColor(Color.argb(200, 33, 33, 33));
            // 16dp in pixels; at density 3 this is 48px.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            hintView.setPadding(padding, padding, padding, padding);
            hintWindow = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        hintView.setText(text);
        // state is already set to the new value by setState, so the background turns red exactly
        // in TO_CANCEL.
        hintView.setBackgroundColor(state == RecordState.TO_CANCEL ? Color.argb(220, 198, 40, 40) : Color.argb(200, 33, 33, 33));
        // Shown once; later calls only update its text and color.
        if (!hintWindow.isShowing()) {
            hintWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }
}
