/*
 * Records one audio note into a folder, or plays back an existing note, inside a full-screen
 * dialog whose buttons change meaning with a single State value. Before the dialog is shown, the
 * caller passes a File and a flag to setAudioFile. With the flag false, the File is the parent
 * folder and record() creates a new timestamped .3gp file in it; with the flag true, it is the
 * existing note, and the note's length is read and shown. Results leave through
 * AudioNoteDialogListener. While audio plays, a Handler reposts a runnable every 15 ms to update
 * the seek bar and the remaining time. Screen orientation stays locked until the view is
 * destroyed.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.tealium.library.Tealium;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioDialogFragment extends CreateBaseDialogFragment implements View.OnClickListener,
        MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Used both when asking for RECORD_AUDIO and when matching the reply in
     * onRequestPermissionsResult, which then starts recording.
     */
    private static final int RECORD_REQUEST_CODE = 101;

    private static final String TAG = AudioDialogFragment.class.getName();

    /**
     * The first four values belong to recording mode and are set through setRecordingState; the
     * last three belong to playback mode and are set through setPlayState. Because both modes
     * share one field, the click handler tells them apart by which value is current.
     */
    private enum State {
        RecordingIdle,
        RecordingRunning,
        RecordingDone,
        RecordingSaved,
        PlaybackIdle,
        PlaybackRunning,
        PlaybackPause,
    }

    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    private SeekBar songProgressBar;
    private TextView txtDuration;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; only
     * mAudioUpdateTimeTask is posted to it.
     */
    private Handler audio_handler = new Handler();

    private ImageButton audioPlayPauseButton;
    private ImageButton audioRecordButton;

    /**
     * Holds the parent folder before recording, the new .3gp file once record() runs, or the
     * existing note in playback mode; onError points it back at the parent folder.
     */
    private File audioFile;

    private AnimationDrawable recordingAnimation;

    /**
     * Chooses in onCreateView between the recording layout (false) and the playback layout (true).
     */
    private boolean isExists;

    private Button btn_cancel, saveButton;

    private AudioNoteDialogListener listener;

    private State state;

    /**
     * Captured by lockScreenOrientation and put back in onDestroyView.
     */
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * The context argument is not used; the file and the listener must be supplied through
     * setAudioFile and setListener.
     */
    public static AudioDialogFragment newInstance(Context context) {
        return new AudioDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file, flag and listener live only in fields that are not saved, so an instance
        // restored from saved state closes itself at once instead of running without them.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFont_boschsans_medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/boschsans_medium.ttf");

        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // make the activity Fullscreen
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // hide the navigation bar in sticky immersive mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        View view = inflater.inflate(R.layout.fragment_dialog_audio_note, container);
        audioRecordButton = (ImageButton) view.findViewById(R.id.ic_audio_record);
        audioRecordButton.setOnClickListener(this);

        audioPlayPauseButton = (ImageButton) view.findViewById(R.id.ic_audio_play);
        audioPlayPauseButton.setOnClickListener(this);

        saveButton = (Button) view.findViewById(R.id.save_audio);
        saveButton.setOnClickListener(this);

        songProgressBar = (SeekBar) view.findViewById(R.id.songProgressBar);
        songProgressBar.setOnSeekBarChangeListener(this);
        // MULTIPLY tints the existing progress drawable with the app blue rather than replacing
        // it.
        songProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.text_blue), PorterDuff.Mode.MULTIPLY);
        songProgressBar.setScaleY(1.2f);

        txtDuration = (TextView) view.findViewById(R.id.duration);

        btn_cancel = (Button) view.findViewById(R.id.cancel_audio);
        btn_cancel.setOnClickListener(this);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.play_layout);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Recreating the dialog on rotation would dismiss it (see onCreate), so the orientation
        // stays locked for as long as the view exists.
        lockScreenOrientation();
        // Gives the buttons their recording-mode labels first. If isExists is true but the file is
        // missing, the dialog stays in RecordingIdle with these labels, and the play layout keeps
        // its layout-defined visibility.
        setRecordingState(State.RecordingIdle);
        if (!isExists) {
            layout.setVisibility(View.INVISIBLE);
            audioRecordButton.setVisibility(View.VISIBLE);
            setRecordingState(State.RecordingIdle);
        } else {
            if ((audioFile != null) && audioFile.exists()) {

                layout.setVisibility(View.VISIBLE);
                audioRecordButton.setVisibility(View.GONE);
                setPlayState(State.PlaybackIdle);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {

                    Uri uri = Uri.parse(audioFile.getAbsolutePath());

                    mediaMetadataRetriever.setDataSource(getActivity(), uri);
                    // The duration is reported in milliseconds as text. For example, "65000" is
                    // parsed to 65000, and milliSecsToTimer turns it into "1:05".
                    String durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int duration = Integer.parseInt(durationString);
                    txtDuration.setText(getActivity().getString(R.string.space) + milliSecsToTimer(duration));

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return view;
    }

    /**
     * The request goes through the activity with RECORD_REQUEST_CODE; a granted reply that reaches
     * onRequestPermissionsResult starts record().
     */
    private void makeRequest() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.RECORD_AUDIO},
                RECORD_REQUEST_CODE);
    }

    /**
     * Shows an explanation first: OK starts the system permission request, and Cancel only closes
     * the explanation, leaving the state at RecordingIdle.
     */
    private void requestRecordPermission() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.request_record_permission);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                makeRequest();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RECORD_REQUEST_CODE: {
                // An empty or missing result array counts as a denial, the same as an explicit
                // refusal.
                if (grantResults == null || grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.record_permission_denied), Toast.LENGTH_SHORT).show();
                } else {
                    record();
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void record() {
        // The new file name is the current time in milliseconds plus ".3gp", resolved inside the
        // folder audioFile held; audioFile is then replaced by the new file.
        audioFile = new File(audioFile, System.currentTimeMillis() + ".3gp");
        startRecording(audioFile.getAbsolutePath());
    }

    @Override
    public void onClick(View view) {

        // The record button acts as a toggle. In RecordingIdle it starts recording, but only if
        // audioFile exists. In RecordingRunning it stops and moves to RecordingDone. In every
        // other state it does nothing.
        if (view == audioRecordButton) {
            Log.e("Audio dialo ", " onClick-- view " + view + " state " + state);
            if (state == State.RecordingIdle) {
                if ((audioFile != null) && audioFile.exists()) {

                    // Before API 23, permissions are granted at install time, so recording starts
                    // without a runtime check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestRecordPermission();
                        } else {
                            record();
                        }
                    } else {
                        record();
                    }
                }
            } else if (state == State.RecordingRunning) {
                stopRecording();
                setRecordingState(State.RecordingDone);
            }
        } else if (view == audioPlayPauseButton) {
            // Play cycles PlaybackIdle to PlaybackRunning, PlaybackRunning to PlaybackPause, and
            // PlaybackPause back to PlaybackRunning. The move to PlaybackRunning after a fresh
            // start happens only while the player is non-null, because startPlaying releases the
            // player on argument or state errors.
            if (audioFile.exists()) {
                if (state == State.PlaybackIdle) {
                    startPlaying(audioFile.getAbsolutePath());
                    if (player != null) {
                        setPlayState(State.PlaybackRunning);
                    }
                } else if (state == State.PlaybackRunning) {
                    audioPause();
                    setPlayState(State.PlaybackPause);
                } else if (state == State.PlaybackPause) {
                    audioResume();
                    setPlayState(State.PlaybackRunning);
                }
            }
        } else if (view == btn_cancel) {
            // In playback mode this button is labelled Delete and asks for confirmation. In
            // recording mode it is Cancel and closes the dialog straight away.
            if (state == State.PlaybackRunning || state == State.PlaybackIdle || state == State.PlaybackPause) {
                stopPlaying();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(getResources().getString(R.string.sure_you_want_to_delete) + " ?");

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onDeleteClick(AudioDialogFragment.this);
                            listener.onCancelClick();
                            dismiss();
                        }

                        // The deletion event is tracked whenever Yes is chosen, whether or not a
                        // listener is set.
                        Map<String, String> eventData = new HashMap<String, String>(1);
                        eventData.put("AUDIO_NOTE_DELETED", "AUDIO_NOTE_DELETED");
                        Tealium.getInstance("main").trackEvent("AUDIO_NOTE_DELETED", eventData);
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismiss();
                    }
                });

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {

                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
            }
        } else if (view == saveButton) {
            // Only a finished recording is handed over: the state becomes RecordingSaved, then
            // onDeleteClick is called before onSaveClick, which receives the new file. In playback
            // mode this button is OK and skips this block.
            if (state == State.RecordingDone) {
                if (listener != null) {
                    setRecordingState(State.RecordingSaved);

                    if (audioFile.getAbsolutePath() != null) {
                        listener.onDeleteClick(this);
                    }

                    listener.onSaveClick(this, audioFile);
                }
            }
            // Closing the dialog, calling onCancelClick and tracking AUDIO_NOTE_ADDED happen on
            // every press of this button, including OK in playback mode.
            dismiss();

            if (listener != null) {
                listener.onCancelClick();
            }

            Map<String, String> eventData = new HashMap<String, String>(1);
            eventData.put("AUDIO_NOTE_ADDED", "AUDIO_NOTE_ADDED");
            Tealium.getInstance("main").trackEvent("AUDIO_NOTE_ADDED", eventData);
        }
    }

    /**
     * Sets the button image, then stops and forgets the animation when the stop drawable is given,
     * or starts it when the recording drawable is given. That drawable has to be an
     * AnimationDrawable for the cast to succeed.
     */
    private void setRecordingAnimation(int resourceId) {
        if (audioRecordButton != null) {
            audioRecordButton.setImageResource(resourceId);

            if (recordingAnimation != null
                    && resourceId == R.drawable.ic_audio_record_stop) {
                recordingAnimation.stop();
                recordingAnimation = null;
            }

            if (recordingAnimation == null
                    && resourceId == R.drawable.ic_audio_recording) {
                recordingAnimation = (AnimationDrawable) audioRecordButton.getDrawable();
                if (recordingAnimation != null) {
                    recordingAnimation.start();
                }
            }
        }
    }

    /**
     * Records AMR narrow-band audio from the microphone into a 3GPP file. MediaRecorder needs the
     * source, then the format, then the output file, then the encoder, before prepare and start.
     * The maximum duration makes onInfo fire when the limit is reached.
     */
    private void startRecording(String path) {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(path);
        recorder.setMaxDuration(ConstantsUtils.AUDIO_NOTE_RECORD_MAX_DURATION);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOnErrorListener(this);
        recorder.setOnInfoListener(this);

        try {
            recorder.prepare();
            recorder.start();
            setRecordingState(State.RecordingRunning);

        } catch (IOException e) {
            recorder.release();
            recorder = null;
            setRecordingState(State.RecordingIdle);
            dismiss();
            Log.e(TAG, "Audio record error", e);
        }
    }

    /**
     * Stops only while the state is RecordingRunning. stop() throws a RuntimeException when no
     * valid audio was captured, so the error is logged and the recorder is still released in
     * finally.
     */
    private void stopRecording() {
        if (recorder != null) {
            if (state == State.RecordingRunning) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    recorder.release();
                    recorder = null;
                }

            }
        }
    }

    /**
     * Tracks the play event, then prepares a new player synchronously and starts it. It resets the
     * seek bar to a 0 to 100 percent scale, shows the total length and starts the 15 ms update
     * loop. Argument or state errors release the player; an IOException shows a toast and leaves
     * the player field set.
     */
    private void startPlaying(String path) {
        Map<String, String> eventData = new HashMap<String, String>(1);
        eventData.put("AUDIO_NOTE_PLAYED", "AUDIO_NOTE_PLAYED");
        Tealium.getInstance("main").trackEvent("AUDIO_NOTE_PLAYED", eventData);

        player = new MediaPlayer();
        try {
            player.setOnCompletionListener(this);
            player.setDataSource(path);
            player.prepare();
            player.start();

            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);

            long duration = player.getDuration();
            txtDuration.setText(getActivity().getString(R.string.space) + milliSecsToTimer(duration));
            progressBarUpdate();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " IllegalArgumentException ", e);
            stopPlaying();
        } catch (IllegalStateException ex) {
            Log.e(TAG, " IllegalStateException ", ex);
            stopPlaying();
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.audio_playback_error, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Audio playback error", e);
        }
    }

    /**
     * After release the field is null, which ends mAudioUpdateTimeTask on its next run and makes
     * audioPause and audioResume do nothing.
     */
    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void audioPause() {
        if (player != null) {
            player.pause();
        }
    }

    private void audioResume() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Deletes the file only in a recording state and only when it exists. When called from
     * onError, audioFile points at the partly written recording.
     */
    private void cancel() {
        if ((state == State.RecordingDone) || (state == State.RecordingIdle) || (state == State.RecordingRunning)) {
            if ((audioFile != null) && audioFile.exists()) {
                audioFile.delete();
            }
        }
    }

    /**
     * API 18 and later lock whatever orientation is current. Older versions choose sensor
     * landscape or sensor portrait from the current configuration, which still allows a 180-degree
     * turn.
     */
    private void lockScreenOrientation() {
        previousOrientation = getActivity().getRequestedOrientation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of playback, the bar shows 100% and a placeholder text for 100 ms. The
        // delayed task then shows the total length again, resets the bar and releases the player.
        // It must read player.getDuration() before stopPlaying clears the field.
        setPlayState(State.PlaybackIdle);
        songProgressBar.setProgress(100);
        txtDuration.setText(getActivity().getString(R.string.text_duration));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtDuration.setText(getActivity().getString(R.string.space) + milliSecsToTimer(player.getDuration()));
                songProgressBar.setProgress(0);
                stopPlaying();
            }
        }, 100);
    }

    /**
     * A recorder error frees the recorder and deletes the partial file. audioFile goes back to the
     * parent folder so the next record() builds a fresh name there, and the state returns to idle.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        cancel();
        audioFile = audioFile.getParentFile();
        setRecordingState(State.RecordingIdle);
        Toast.makeText(getActivity(), R.string.audio_record_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching the duration or file-size limit is handled like the user pressing stop.
        if ((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                || (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
            stopRecording();
            setRecordingState(State.RecordingDone);
        }
    }

    /**
     * Only RecordingDone enables the save button, and only RecordingRunning shows the animated
     * recording drawable. RecordingSaved matches no branch, so the labels stay as they were and
     * the default drawable is set.
     */
    private void setRecordingState(State state) {
        this.state = state;

        int drawable = R.drawable.ic_audio_record_default;

        if (this.state == State.RecordingIdle) {
            btn_cancel.setText(R.string.cancel);
            saveButton.setText(R.string.done);
            saveButton.setEnabled(false);
        } else if (this.state == State.RecordingRunning) {
            btn_cancel.setText(R.string.cancel);
            saveButton.setText(R.string.done);
            saveButton.setEnabled(false);
            drawable = R.drawable.ic_audio_recording;
        } else if (this.state == State.RecordingDone) {
            btn_cancel.setText(R.string.cancel);
            saveButton.setText(R.string.done);
            saveButton.setEnabled(true);
        }

        setRecordingAnimation(drawable);
    }

    /**
     * All three playback states label the buttons Delete and OK and enable save; only the play
     * button icon differs, showing pause while audio runs.
     */
    private void setPlayState(State state) {
        this.state = state;

        if (this.state == State.PlaybackIdle) {
            audioPlayPauseButton.setImageResource(R.drawable.ic_audio_play_active);
            btn_cancel.setText(R.string.delete);
            saveButton.setText(R.string.ok);
            saveButton.setEnabled(true);
        } else if (this.state == State.PlaybackRunning) {
            audioPlayPauseButton.setImageResource(R.drawable.ic_audio_pause);
            btn_cancel.setText(R.string.delete);
            saveButton.setText(R.string.ok);
            saveButton.setEnabled(true);
        } else if (this.state == State.PlaybackPause) {
            audioPlayPauseButton.setImageResource(R.drawable.ic_audio_play_active);
            btn_cancel.setText(R.string.delete);
            saveButton.setText(R.string.ok);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Leaving the screen mid-recording finishes the recording as RecordingDone so it can still be
     * saved; mid-playback it pauses and keeps the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null) {
            stopRecording();
            setRecordingState(State.RecordingDone);
        }

        if (player != null) {
            audioPause();
            setPlayState(State.PlaybackPause);
        }
    }

    /**
     * Releases the player and restores the orientation captured when the view was built, before
     * the view goes away.
     */
    @Override
    public void onDestroyView() {
        stopPlaying();
        getActivity().setRequestedOrientation(previousOrientation);
        super.onDestroyView();
    }

    public interface AudioNoteDialogListener {
        void onSaveClick(AudioDialogFragment dialog, File audio_file);

        void onDeleteClick(AudioDialogFragment dialog);

        void onCancelClick();
    }

    /**
     * Must be called before the dialog's view is created, because onCreateView reads both values
     * to choose a layout and load the duration.
     */
    public void setAudioFile(File file, boolean isExists) {
        this.isExists = isExists;
        audioFile = file;
    }

    /**
     * Clamps to the maximum recording length. Seconds are rounded up while minutes and hours are
     * floored, and the hours part appears only when non-zero. For example, 61200 ms gives
     * ceil(61.2) = 62, 62 % 60 = 2 seconds and 1 minute, so the result is "1:02".
     */
    private String milliSecsToTimer(long milliSecs) {

        if (milliSecs > ConstantsUtils.AUDIO_NOTE_RECORD_MAX_DURATION) {
            milliSecs = ConstantsUtils.AUDIO_NOTE_RECORD_MAX_DURATION;
        }

        int seconds = (int) (Math.ceil((double) milliSecs / 1000) % 60);
        int minutes = (int) (milliSecs / 60000 % 60);
        int hours = (int) (milliSecs / 3600000 % 24);

        String finalTimerString = "";
        String secondsString = "";

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    private void progressBarUpdate() {
        // The first update runs 15 ms from now; mAudioUpdateTimeTask then reposts itself.
        audio_handler.postDelayed(mAudioUpdateTimeTask, 15);

    }

    /**
     * Shows the time remaining (total minus position) and the percentage played. It reposts itself
     * every 15 ms while a player exists and stops once player is null.
     */
    private Runnable mAudioUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {

                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();

                txtDuration.setText(" " + milliSecsToTimer(totalDuration - currentDuration));

                int progress = getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);

                audio_handler.postDelayed(this, 15);
            }
        }
    };

    /**
     * The fraction is truncated to an integer percent; for example, 3000 ms of 12000 ms gives
     * 25.0, which becomes 25.
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        double percentage = (((double) currentDuration) / totalDuration) * 100;

        return Double.valueOf(percentage).intValue();
    }

    /**
     * Left empty: a seek is applied only when the touch is released, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the update loop while the thumb is dragged, so the loop does not move the thumb
        // back under the user's finger.
        audio_handler.removeCallbacks(mAudioUpdateTimeTask);
    }

    /**
     * When the thumb is released, the percentage is turned into milliseconds and the player seeks
     * there. The loop is restarted either way; with no player it ends on its first run.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        audio_handler.removeCallbacks(mAudioUpdateTimeTask);

        if (player != null) {
            int totalDuration = player.getDuration();

            int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
            player.seekTo(currentPosition);
        }

        progressBarUpdate();
    }

    /**
     * The total is truncated to whole seconds before scaling, so the result is always a whole
     * number of seconds in ms. For example, 50% of 12345 ms gives 12 s, then 6.0, then 6000 ms.
     */
    private int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    public AudioNoteDialogListener getListener() {
        return listener;
    }

    /**
     * Without a listener, a finished recording is never handed over, though saving still closes
     * the dialog.
     */
    public void setListener(AudioNoteDialogListener listener) {
        this.listener = listener;
    }
}
