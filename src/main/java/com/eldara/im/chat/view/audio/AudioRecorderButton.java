/*
 * Turns a press on the button into a voice recording: a down touch starts a MediaRecorder writing
 * to a new cache file, moves toggle the cancel state, and up or cancel stops it. The file path
 * then goes to the RecordListener, or the file is deleted. While recording, a self-reposting
 * runnable updates the length text and pulses the icon once a second. recorder is non-null only
 * between a successful start and the following finish, and both the move handling and finish check
 * it.
 */
package com.eldara.im.chat.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.eldara.im.chat.R;

import java.io.File;
import java.io.IOException;

/**
 * Hold to record a voice message. Sliding up more than CANCEL_DISTANCE_DP arms cancelling, and
 * releasing then drops the recording; a recording under MIN_LENGTH_MS is dropped as too short.
 * States told to the StateListener: 2 recording, 3 recording after a slide back, 4 armed to cancel,
 * 5 back to normal.
 */
public class AudioRecorderButton extends AppCompatButton {

    public interface RecordListener {
        void onRecordStart();

        void onRecordAborted(boolean audioTooShort);

        void onRecordFinished(String audioPath);

        void onRecordError();
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    private static final long MIN_LENGTH_MS = 1000;
    private static final int CANCEL_DISTANCE_DP = 50;

    private RecordListener recordListener;
    private StateListener stateListener;
    private TextView voiceLength;
    private VoicePlayingIcon voiceImage;
    private MediaRecorder recorder;
    private File file;
    private long startedAt;
    private boolean cancelArmed;
    /**
     * Reposts itself every second until finish removes it. The count is whole seconds since
     * startedAt, so 3500 ms shows 3 and dims the icon to half alpha; even seconds show it fully
     * opaque.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.uptimeMillis() - startedAt) / 1000;
            if (voiceLength != null) {
                voiceLength.setText(getResources().getString(R.string.audio_length, String.valueOf(seconds)));
            }
            if (voiceImage != null) {
                voiceImage.setAlpha(seconds % 2 == 0 ? 1f : 0.5f);
            }
            postDelayed(this, 1000);
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(RecordListener listener) {
        recordListener = listener;
    }

    public void setChangeStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setVoiceLength(TextView voiceLength) {
        this.voiceLength = voiceLength;
    }

    /** The icon shown beside the length while recording; it pulses every second. */
    public void setVoiceImage(VoicePlayingIcon voiceImage) {
        this.voiceImage = voiceImage;
    }

    private void state(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view receiving the moves and the up of the
        // same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the view's top, so it goes negative only above the button; at
                // density 3 the threshold is -150 px. The state is reported only when it flips,
                // and only while recording.
                boolean armed = event.getY() < -CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (recorder != null && armed != cancelArmed) {
                    cancelArmed = armed;
                    state(armed ? 4 : 3);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finish(event.getAction() == MotionEvent.ACTION_CANCEL);
                break;
            default:
                break;
        }
        return true;
    }

    private void start() {
        // Each press gets a fresh name from the wall-clock millis, so an earlier recording's file
        // is not overwritten.
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs these setters in this order (source, format, encoder, file) before
        // prepare and start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            recordListener.onRecordError();
            return;
        }
        // The clock starts only after recording has begun; both the tick and the length check use
        // it.
        startedAt = SystemClock.uptimeMillis();
        cancelArmed = false;
        post(tick);
        recordListener.onRecordStart();
        state(2);
    }

    private void finish(boolean cancelled) {
        if (recorder == null) {
            return;
        }
        // The tick is stopped first so the length text no longer changes.
        removeCallbacks(tick);
        try {
            // stop throws when no data was written, as when the button is released right away;
            // catching it lets release still run.
            recorder.stop();
        } catch (RuntimeException stoppedTooEarly) {
            // nothing usable was recorded
        }
        recorder.release();
        recorder = null;
        state(5);
        // Measured after stopping. A release at 800 ms with no slide deletes the file and reports
        // onRecordAborted(true); a slide-cancel or a system cancel reports false whatever the
        // length.
        boolean tooShort = SystemClock.uptimeMillis() - startedAt < MIN_LENGTH_MS;
        if (cancelled || cancelArmed || tooShort) {
            file.delete();
            recordListener.onRecordAborted(tooShort && !cancelled && !cancelArmed);
        } else {
            recordListener.onRecordFinished(file.getPath());
        }
    }
}
