package hr.fer.ztel.ictaac.egalerija.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

/**
 * Represents a record/play/countdown button used in various application places
 * where record/play functionality is important.
 * <p>
 * {@link #setMediaPlayer(android.media.MediaPlayer)} and
 * {@link #setOutputPath(String)} methods can be used to configure
 * a recorder view.
 * </p>
 * <p>
 * {@link #stopProgressBars()} should be called in views containing this component to
 * avoid random handler callbacks when the view is not visible.
 * </p>
 */
public class RecorderView extends LinearLayout implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Represents an interface which must be implemented by classes
     * wishing to be notified upon completion of a recording session.
     */
    public interface OnRecordingCompleteListener {

        /**
         * Method that is called after the recording procedure is complete.
         *
         * @param recorderView RecorderView instance whose record session ended.
         * @param outputPath   Path to the file into which the recording was saved.
         */
        public void onRecordingComplete(RecorderView recorderView, String outputPath);
    }

    private enum State {
        IDLE, PLAYING, RECORDING, COUNTDOWN
    }

    /**
     * Duration of interval in milliseconds used to update a progress of
     * a visual indicator of play/record progress.
     */
    public static final int INTERVAL = 27;

    /**
     * Duration in milliseconds between {@link #startRecording()} and
     * {@link #stopRecording()} after which recording is stopped automatically.
     */
    public static final int RECORD_LIMIT = 10000;

    /**
     * The play button
     */
    private ProgressWheel mPlayButton;

    /**
     * The button that handles the recording
     */
    private ProgressWheel mRecordButton;

    /**
     * The recording microphone button
     */
    private ImageView mMicrophoneButton;

    private LinearLayout mPlayAndMicrophoneRow;

    /**
     * The media player used for playback
     */
    private MediaPlayer mMediaPlayer;

    /**
     * The media recorder used for recording audio
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Current state of the play button
     */
    private State mPlayState = State.IDLE;

    /**
     * Current state of the recording button
     */
    private State mRecordState = State.IDLE;

    /**
     * Current progress of the play progress bar
     */
    private int mPlayProgress = 0;

    /**
     * Current progress of the record progress bar
     */
    private int mRecordProgress = 0;

    /**
     * Listener called upon completion of recording procedure.
     */
    private OnRecordingCompleteListener mRecordingCompleteListener;

    /**
     * Instance of a context in which this recorder is used.
     */
    private Context mContext;

    /**
     * Handler used to update the play button's progress bar
     */
    private Handler mPlayProgressHandler = new Handler();

    /**
     * Handler used to update the record button's progress bar
     */
    private Handler mRecordProgressHandler = new Handler();

    /**
     * Handler used to limit the record duration to {@link #RECORD_LIMIT}
     * milliseconds
     */
    private Handler mTimerHandler;

    /**
     * Timeout callback
     */
    private RecorderTimeout mRecordTimeout = new RecorderTimeout();

    /**
     * Audio output path
     */
    private String mOutputPath;

    /**
     * Stop drawable for the recording button
     */
    private Drawable mRecordButtonStopDrawable;

    /**
     * Countdown drawable for the recording button
     */
    private Drawable mRecordButtonCountdownDrawable;

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RecorderView(Context context) {
        this(context, null);
    }

    /**
     * Updates play button's visibility to another value.
     *
     * @param visibility New visibility of play button.
     */
    public void setPlayButtonVisibility(int visibility) {
        mPlayButton.setVisibility(visibility);
    }

    /**
     * Initializes the view.
     */
    private void init() {
        // Inflate the view
        inflate(mContext, R.layout.recorder_view, this);

        // Set layout params
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.scale(150)));

        // Play Button
        mPlayButton = (ProgressWheel) findViewById(R.id.btn_play);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.scale(108), ScreenUtils.scale(106));
        params.rightMargin = ScreenUtils.scale(40);

        // Set text size and layout
        mPlayButton.setTextSize(ScreenUtils.scale(16));
        mPlayButton.setLayoutParams(params);

        // Set listener
        mPlayButton.setOnClickListener(this);

        // Customize the progress bar
        mPlayButton.setBarLength(ScreenUtils.scale(60));
        mPlayButton.setBarWidth(ScreenUtils.scale(11));
        mPlayButton.setRimWidth(ScreenUtils.scale(8));
        mPlayButton.setSpinSpeed(ScreenUtils.scale(3));

        // Record Button
        mRecordButton = (ProgressWheel) findViewById(R.id.btn_record);
        mRecordButton.setLayoutParams(new LinearLayout.LayoutParams(
                ScreenUtils.scale(108), ScreenUtils.scale(106)));

        // Set on click listener and text size
        mRecordButton.setOnClickListener(this);
        mRecordButton.setTextSize(ScreenUtils.scale(24));

        // Disable the record button
        mRecordButton.setEnabled(false);

        // Set customizations of the progress wheel
        mRecordButton.setBarLength(ScreenUtils.scale(60));
        mRecordButton.setBarWidth(ScreenUtils.scale(9));
        mRecordButton.setRimWidth(ScreenUtils.scale(8));
        mRecordButton.setSpinSpeed(ScreenUtils.scale(3));

        // Set the stop drawable which we will set later when we start
        // recording
        mRecordButtonStopDrawable = getResources().getDrawable(R.drawable.btn_stop);

        // Hold the reference to the countdown drawable for later use
        mRecordButtonCountdownDrawable = getResources().getDrawable(R.drawable.button_countdown);

        // Recording microphone button
        mMicrophoneButton = (ImageView) findViewById(R.id.btn_microphone);
        mMicrophoneButton.setLayoutParams(new LinearLayout.LayoutParams(
                ScreenUtils.scale(108), ScreenUtils.scale(106)));
        mMicrophoneButton.setOnClickListener(this);
        mPlayAndMicrophoneRow = (LinearLayout) findViewById(R.id.play_and_microphone_row);

        // Create the handler
        mTimerHandler = new Handler();
    }

    /**
     * Prepares this object for the recording procedure.
     */
    private void prepareRecorder() {
        // Any earlier recorder is expected to have been released in stopRecording. This only drops
        // the reference.
        mMediaRecorder = null;
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // output file, all before prepare().
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // mOutputPath must be set through setOutputPath before recording starts.
        mMediaRecorder.setOutputFile(mOutputPath);
    }

    /**
     * Sets this object's media player. Playback button will become
     * enabled as soon as a player is set. Player previously set
     * will be released.
     *
     * @param mediaPlayer Player to set for this recorder.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // The previous player is reset and released even when the new one is null. A null argument
        // leaves the play button's enabled state as it was.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mediaPlayer != null) {
            mMediaPlayer = mediaPlayer;
            // Completion routes to stopPlaying, which rewinds the player and returns mPlayState to
            // IDLE.
            mMediaPlayer.setOnCompletionListener(this);
            mPlayButton.setEnabled(true);
        }
    }

    /**
     * Sets the output path for the <code>MediaRecorder</code>
     *
     * @param path Output path for the <code>MediaRecorder</code>
     */
    public void setOutputPath(String path) {
        mOutputPath = path;
    }

    /**
     * Starts playing this recorder's audio file.
     */
    private void startPlaying() {
        // Start playing if player is not null and idle
        if (mMediaPlayer != null && mPlayState == State.IDLE) {

            // Reset progress
            mPlayButton.resetCount();
            mPlayProgress = 0;

            // We disable the microphone button while playing
            mMicrophoneButton.setEnabled(false);

            // Start playing
            try {
                // Only starts the player if it is not already playing; exceptions are logged and
                // the state still becomes PLAYING.
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Update state
            mPlayState = State.PLAYING;

            // Has to be called last - updates the progress every INTERVAL ms
            mPlayProgressHandler.postDelayed(mPlayProgressUpdater, INTERVAL);

            // Stop if playing
        } else if (mMediaPlayer != null && mPlayState == State.PLAYING) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }

    /**
     * Stops playing this recorder's audio file.
     */
    private void stopPlaying() {
        // First stop the progress if not already stopped, this will clean
        // the handler
        stopPlayButtonProgress();

        // Stop the player and rewind it
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // pause plus seekTo(0) keeps the player prepared, so the next start plays from the
                // beginning without another prepare.
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Enable the microphone button
        mMicrophoneButton.setEnabled(true);

        // We are now in idle state
        mPlayState = State.IDLE;
    }

    /**
     * Starts recording audio to a file under {@link #mOutputPath}.
     */
    private void startRecording() {
        // If already recording, do no more
        if (mRecordState == State.RECORDING) {
            Log.w(RecorderView.class.getSimpleName(),
                    "Recording already in progress, will not start recording.");
            return;
        }

        Log.d("LOOL", "startRecording metoda se pokrece()");
        // Disable the play button while the recording takes place
        mPlayButton.setEnabled(false);

        // Prepare and start recording
        prepareRecorder();
        mRecordButton.resetCount();
        mRecordProgress = 0;
        // A failure in prepare or start releases the recorder. The state still becomes RECORDING
        // and the timeout is still armed, so the session ends through stopRecording as usual, but
        // reports no recording.
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        // Set state to recording
        mRecordState = State.RECORDING;

        // Set the timeouts
        mTimerHandler.postDelayed(mRecordTimeout, RECORD_LIMIT);

        // Has to be called last - updates the progress every INTERVAL ms
        mRecordProgressHandler.postDelayed(mRecordProgressUpdater, INTERVAL);

        // Re-enable the record button after half a second to ensure the user
        // cannot press twice in succession
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordButton.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Stops recording and finishes the procedure of saving audio file
     * before stopping the procedure.
     */
    private void stopRecording() {
        // Disabled again here and re-enabled in fadeOutRecordButton, after the button is hidden.
        mRecordButton.setEnabled(false);
        // Cancel the timeout
        mTimerHandler.removeCallbacks(mRecordTimeout);

        // Stop the progress
        stopRecordButtonProgress();

        // Stop the recording in the media recorder
        boolean recorded = false;
        try {
            // stop() throws when nothing was recorded. The catch below keeps that from skipping
            // the UI reset, and the finally block still frees the recorder.
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                recorded = true;
            }
        } catch (Exception e) {
            // It may happen that the media recorder object is not in the recording state,
            // we don't need to throw an Exception since we still need to finish the procedure
            e.printStackTrace();
        } finally {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }

        // Fire the event only when a recording was saved
        if (recorded && mRecordingCompleteListener != null) {
            // The listener runs before the row is shown again, while mRecordState is still
            // RECORDING.
            mRecordingCompleteListener.onRecordingComplete(this, mOutputPath);
        }

        // Hide the record button and show the play and microphone row
        fadeOutRecordButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_microphone: {
                // If we are idle, start the countdown
                if (mRecordState == State.IDLE) {
                    Log.d("LOOL", "Navodno je stisnut BTN MICROPHONE, idemo pokrenut countdown,  stanje: " + mRecordState);
                    startCountdown();
                }
            }
            break;
            case R.id.btn_record: {
                // If we are about to start the recording, don't allow any interruption
                if (mRecordState == State.COUNTDOWN) {
                    return;
                } else if (mRecordState == State.RECORDING) {
                    // If we are recording, stop the procedure
                    stopRecording();
                } else {
                    Log.d("LOOL", "Stisnut je BTN RECORD, Start recording a stanje je: " + mRecordState);
                    startRecording();
                }
            }
            break;

            case R.id.btn_play: {
                // If idle, start playing
                if (mPlayState == State.IDLE) {
                    startPlaying();
                    // Otherwise, stop playing if playing
                } else if (mPlayState == State.PLAYING) {
                    stopPlaying();
                }
            }
            break;
        }
    }

    /**
     * Starts the countdown before actually starting the recording
     */
    private void startCountdown() {
        // COUNTDOWN makes clicks on btn_record return early until startRecording switches the
        // state to RECORDING.
        mRecordState = State.COUNTDOWN;
        mPlayButton.setEnabled(false);
        // Stays disabled until 500 ms after startRecording, so the first tap can only stop a
        // recording that has already started.
        mRecordButton.setEnabled(false);
        fadeInRecordButton();
    }

    /**
     * Sets the listener that will implement {@link hr.fer.ztel.ictaac.egalerija.components.RecorderView.OnRecordingCompleteListener}
     * and will handle the events when record session ends.
     *
     * @param listener Listener object that can be used to handle a record session completion.
     */
    public void setOnRecordingCompleteListener(OnRecordingCompleteListener listener) {
        mRecordingCompleteListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlaying();
    }

    private class RecorderTimeout implements Runnable {
        @Override
        public void run() {
            stopRecording();
        }
    }

    /**
     * Stops the play progress
     */
    private void stopPlayButtonProgress() {
        mPlayButton.stopSpinning();
        mPlayButton.resetCount();
        // 361 is one past the 360 guard in mPlayProgressUpdater, so no further increments happen
        // even if a pending update still runs.
        mPlayProgress = 361;
        mPlayProgressHandler.removeCallbacks(mPlayProgressUpdater);
    }

    /**
     * Stops the record button's progress
     */
    private void stopRecordButtonProgress() {
        // Stop the progress updates
        mRecordProgressHandler.removeCallbacks(mRecordProgressUpdater);
        mRecordButton.stopSpinning();
        mRecordButton.resetCount();
        // 361 is one past the 360 guard in mRecordProgressUpdater, so no further increments happen
        // even if a pending update still runs.
        mRecordProgress = 361;
    }

    /**
     * Stops the play and record button's progress
     */
    public void stopProgressBars() {
        stopPlayButtonProgress();
        stopRecordButtonProgress();
    }

    /**
     * Hides the play and microphone row and shows the record button
     */
    private void fadeInRecordButton() {
        mPlayAndMicrophoneRow.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE removes the row from layout once its fade to 0 ends. fadeOutRecordButton
                // restores both the alpha and the visibility.
                mPlayAndMicrophoneRow.setVisibility(GONE);
                // Alpha is zeroed before the button becomes visible, so it fades in rather than
                // flashing at full opacity.
                mRecordButton.setAlpha(0f);
                mRecordButton.setVisibility(VISIBLE);

                mRecordButton
                        .animate()
                        .alpha(1f)
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The timer starts only after both fades finish, so the countdown
                                // never begins while the row is still visible.
                                mRecordState = State.COUNTDOWN;

                                // Create a countdown timer
                                new CountDownTimer(5000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (millisUntilFinished < 2000) {
                                            mRecordButton.setBackgroundDrawable(mRecordButtonStopDrawable);
                                            Log.d("LOOL", "pokusat ce pokrenuti snimanje, stanje: " + mRecordState);
                                            startRecording();
                                            // A late tick can leave a second one below 2000, which
                                            // would start again a recording the user has stopped.
                                            cancel();
                                        } else {
                                            mRecordButton.setText(millisUntilFinished / 1000 - 1 + "");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                }.start();
                            }
                        });
            }
        });
    }

    /**
     * 1. Shows the playback button
     * 2. Hides the record button
     */
    private void fadeOutRecordButton() {

        // The state is idle because the button is about to be removed
        mRecordState = State.IDLE;

        // Make sure that we can play back the audio
        if (mPlayButton.getVisibility() == GONE) {
            // A host may have hidden the play button with setPlayButtonVisibility. It is shown
            // after the first recording so that recording can be played back.
            mPlayButton.setVisibility(VISIBLE);
        }

        // Enable the play button
        mPlayButton.setEnabled(true);

        // Change the drawable and hide the button
        mRecordButton.setBackgroundDrawable(mRecordButtonCountdownDrawable);
        mRecordButton.setVisibility(GONE);
        // The button is enabled while GONE; startCountdown disables it again before it reappears.
        mRecordButton.setEnabled(true);

        // Undoes the fade to alpha 0 from fadeInRecordButton; without this the row would stay
        // invisible.
        mPlayAndMicrophoneRow.setAlpha(1f);
        mPlayAndMicrophoneRow.setVisibility(VISIBLE);

    }

    /**
     * Runnable that will be run by handler for every play progress update.
     */
    Runnable mPlayProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // The guard allows 361 increments (0 to 360 inclusive). At INTERVAL 27 ms that is
            // about 9747 ms, so the wheel fills just before RECORD_LIMIT (10000 ms) stops the
            // recording.
            if (mPlayProgress <= 360) {
                mPlayButton.incrementProgress();
                mPlayProgress++;
            }

            // Reposts itself unconditionally, so updates continue until stopPlayButtonProgress
            // removes the callback; the progress guard only stops the increments.
            mPlayProgressHandler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * Runnable that will be run by handler for every record progress update.
     */
    Runnable mRecordProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mRecordProgress <= 360) {
                mRecordButton.incrementProgress();
                mRecordProgress++;
            }

            // Reposts itself unconditionally until stopRecordButtonProgress removes it; hosts call
            // stopProgressBars so this loop does not outlive the visible view.
            mRecordProgressHandler.postDelayed(this, INTERVAL);
        }
    };
}
