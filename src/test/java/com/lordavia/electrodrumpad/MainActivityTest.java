/*
 * Drives the real pad screen under Robolectric: counts the pads, plays and adjusts one, stops
 * another, records and checks that one WAV is saved with its toast, then finishes the activity and
 * checks the manager was released.
 */
package com.lordavia.electrodrumpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridLayout;
import android.widget.SeekBar;

import com.electro.drumpad.drummachine.R;
import com.lordavia.electrodrumpad.sound.AudioFileUtils;
import com.lordavia.electrodrumpad.sound.SoundPoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void padScreenPlaysSetsVolumeRecordsAndSaves() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GridLayout pads = activity.findViewById(R.id.pads);
        // One button per sample, 48 in all.
        assertEquals(48, pads.getChildCount());
        Button drum0 = activity.findViewById(R.id.drum0);
        Button bass0 = activity.findViewById(R.id.bass0);
        Button record = activity.findViewById(R.id.record);
        assertEquals("bass0", bass0.getText().toString());

        record.performClick();
        assertEquals("Stop", record.getText().toString());
        drum0.performClick();
        SeekBar volume = activity.findViewById(R.id.volume);
        // The listener is called directly with fromUser true, because a plain setProgress would
        // pass false and be ignored.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(40, SoundPoolManager.getInstance().getSample(R.id.drum0).getVolume());
        bass0.performClick();
        bass0.performLongClick();
        // The long tap stopped bass0, so its stream id is back to -1.
        assertEquals(-1, SoundPoolManager.getInstance().getSample(R.id.bass0).getStreamId());
        // Gives the take 200 ms of track before the second click stops recording and saves it.
        Thread.sleep(200);
        record.performClick();

        File[] saved = AudioFileUtils.getAudiosDir(activity).listFiles();
        // The audios folder must hold exactly the take just saved.
        assertEquals(1, saved.length);
        assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // finish() before destroy makes isFinishing true, so onDestroy cancels the recording and
        // releases the manager.
        activity.finish();
        controller.pause().stop().destroy();
        assertFalse(SoundPoolManager.getInstance().isLoaded());
    }
}
