/*
 * Exercises the note screen's audio dialog in two flows: asking for the microphone permission
 * before recording, and recording, saving, replaying and deleting an audio note. Each test accepts
 * the licence through TestSetup, granting RECORD_AUDIO only in the second test, and saves a text
 * note into a new project with openNote. It then drives the dialog, which it finds under the
 * "AudioDialog" tag after each click on the audio icon. The icon's drawable, read through imageOf,
 * is the visible state checked between steps.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.ui.activity.NoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AudioDialogFragmentTest {

    /**
     * Returns the resource id that the audio icon's current drawable was created from, read
     * through the Robolectric shadow, so the tests can compare it with R.drawable ids.
     */
    private static int imageOf(NoteActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.icon_audio)).getDrawable()).getCreatedFromResId();
    }

    /** A note of a new project opened in the note screen. */
    private static NoteActivity openNote(Application app, NoteModel note) {
        MeasuringMasterApp.getProjectManager(null).saveNote(TestSetup.createProject("House"), note);
        // The note is saved before the intent is built, because the screen receives only its
        // identifier. KEY_NOTE_CREATED false opens it as an existing note.
        Intent open = new Intent(app, NoteActivity.class)
                .putExtra(NoteActivity.KEY_NOTE_ID, note.getIdentifier())
                .putExtra(NoteActivity.KEY_ATTACHED_ID, "0")
                .putExtra(NoteActivity.KEY_NOTE_CREATED, false);
        NoteActivity screen = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        idle();
        return screen;
    }

    /** Job 22: without the microphone permission, recording starts once the user grants it. */
    @Test
    public void recordingStartsWhenPermissionIsGranted() {
        Application app = TestSetup.acceptLicence();
        NoteActivity screen = openNote(app, new NoteModel("Note", new CGPoint(), NoteType.Text, "0"));
        screen.findViewById(R.id.icon_audio).performClick();
        idle();
        AudioDialogFragment recorder = (AudioDialogFragment) screen.getFragmentManager().findFragmentByTag("AudioDialog");
        ImageView record = (ImageView) recorder.getDialog().findViewById(R.id.ic_audio_record);
        record.performClick();
        // Without RECORD_AUDIO, pressing record first shows an alert. Only after its positive
        // button is pressed does the activity issue the permission request captured below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // The permission is granted on the shadow application before the result is delivered by
        // hand, so a permission check made while handling the result also passes. The record icon
        // must then switch to the recording drawable.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(R.drawable.ic_audio_recording, shadowOf(record.getDrawable()).getCreatedFromResId());
    }

    /** Job 22: record an audio note into the note's last element, then delete it from the player. */
    @Test
    public void audioNoteIsRecordedAndDeleted() throws Exception {
        Application app = TestSetup.acceptLicence(Manifest.permission.RECORD_AUDIO);
        NoteModel note = new NoteModel("Note", new CGPoint(), NoteType.Text, "0");
        NoteActivity screen = openNote(app, note);
        assertEquals(R.drawable.ic_audio, imageOf(screen));

        screen.findViewById(R.id.icon_audio).performClick();
        idle();
        AudioDialogFragment recorder = (AudioDialogFragment) screen.getFragmentManager().findFragmentByTag("AudioDialog");
        Button done = (Button) recorder.getDialog().findViewById(R.id.save_audio);
        recorder.getDialog().findViewById(R.id.ic_audio_record).performClick();
        // While recording is running, the save button stays disabled.
        assertFalse(done.isEnabled());
        // the recorder stops by itself at its maximum duration, and the recording can be kept
        recorder.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(done.isEnabled());
        done.performClick();
        idle();

        NoteElementModel element = note.getNoteElements().get(0);
        File audio = new File(element.getAudioFilePath());
        // Saving stores the path in the note's first element and puts the file in the note's audio
        // folder. The audio icon then shows the play drawable.
        assertEquals(note.getAudioFolder(), audio.getParentFile());
        assertEquals(R.drawable.ic_audio_play_default, imageOf(screen));

        // with a recording the audio button opens the player, whose delete asks first
        new FileOutputStream(audio).close();
        screen.findViewById(R.id.icon_audio).performClick();
        idle();
        AudioDialogFragment player = (AudioDialogFragment) screen.getFragmentManager().findFragmentByTag("AudioDialog");
        // The same tag now holds the player, whose cancel_audio button is labelled with the delete
        // string.
        Button delete = (Button) player.getDialog().findViewById(R.id.cancel_audio);
        assertEquals(screen.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the deletion is confirmed, the element's path is cleared, the file is gone and the
        // icon is back to the plain audio drawable.
        assertNull(element.getAudioFilePath());
        assertFalse(audio.exists());
        assertEquals(R.drawable.ic_audio, imageOf(screen));
    }
}
