/*
 * Exercises SoundPoolManager and Recording on Robolectric's shadow SoundPool. Each test gets a
 * loaded singleton, and the @After step cancels any recording and releases it, so the next test
 * starts from a fresh instance. Recordings are judged by saving them as WAV, decoding the data and
 * taking peaks in millisecond windows, which are compared with the raw sample data. One Callback
 * object collects what the finish and save callbacks report.
 */
package com.lordavia.electrodrumpad.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.media.SoundPool;

import com.electro.drumpad.drummachine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SoundPoolManager manager = SoundPoolManager.getInstance();
    private final Callback callback = new Callback();

    public SoundPoolManagerTest() {
        // JUnit makes a new test object for each test method, so every test loads the manager
        // anew.
        manager.load(context);
    }

    @After
    public void release() {
        // Cancelling first deletes any temp track; release then makes getInstance hand out a new,
        // unloaded manager.
        manager.cancelRecording();
        manager.release();
    }

    @Test
    public void releaseMakesTheNextInstanceLoadAgain() {
        assertEquals(48, manager.getSamples().size());
        manager.release();
        SoundPoolManager next = SoundPoolManager.getInstance();
        // After release the singleton is a different object that must be loaded again.
        assertNotSame(manager, next);
        assertFalse(next.isLoaded());
        next.load(context);
        assertEquals(48, next.getSamples().size());
    }

    @Test
    public void playCutsItsOwnTypeButSynthAndVocalOverlap() throws Exception {
        manager.play(R.id.drum0);
        manager.play(R.id.drum1);
        // Playing drum1 cut drum0, the same type, so drum0's stream id went back to -1.
        assertEquals(-1, manager.getSample(R.id.drum0).getStreamId());
        assertEquals(1, manager.getSample(R.id.drum1).getStreamId());
        for (int key : new int[]{R.id.synth1, R.id.synth2, R.id.vocal0, R.id.vocal1, R.id.loop0}) {
            manager.play(key);
        }
        for (int key : new int[]{R.id.drum1, R.id.synth1, R.id.synth2, R.id.vocal0, R.id.vocal1}) {
            assertEquals(1, manager.getSample(key).getStreamId());
        }
        // One-shot pads play with loop count 0, and loop pads with -1 for endless repeat.
        assertEquals(0, playbacks(R.id.drum1).get(0).loop);
        assertEquals(-1, playbacks(R.id.loop0).get(0).loop);
    }

    @Test
    public void stopEndsAPlayAndDropsItFromTheHistory() {
        manager.stop(R.id.bass0);
        manager.play(R.id.drum0);
        manager.stop(R.id.drum0);
        assertEquals(-1, manager.getSample(R.id.drum0).getStreamId());
        manager.startRecording();
        manager.finishRecording(callback);
        assertTrue(callback.noRecording);
    }

    @Test
    public void volumeIsKeptForTheNextPlayAndReachesTheHistory() throws Exception {
        Sample drum2 = manager.getSample(R.id.drum2);
        manager.changeSampleVolume(drum2, 40);
        manager.play(R.id.drum2);
        // A volume of 40 out of 100 reaches SoundPool as 0.4.
        assertEquals(0.4f, playbacks(R.id.drum2).get(0).leftVolume, 0.001f);
        manager.changeSampleVolume(drum2, 50);
        manager.startRecording();
        Thread.sleep(100);
        short[] track = finishAndSave();
        // The play came before startRecording, so it enters the take as history and the track
        // opens partway into drum2. Its peak there should be half the sample's peak, showing that
        // the change to 50 after the play reached its record.
        assertEquals(0.5 * peak(readSound(drum2.getResId()), 0, 200), peak(track, 0, 50), 2);
    }

    @Test
    public void pausedTimeIsLeftOutOfTheRecording() throws Exception {
        manager.startRecording();
        manager.pause();
        Thread.sleep(500);
        manager.resume();
        manager.play(R.id.drum0);
        Thread.sleep(300);
        short[] track = finishAndSave();
        // Only the 300 ms after resume count, not the 500 ms paused, so the duration must fall
        // between 290 and 700.
        assertTrue(callback.duration >= 290 && callback.duration < 700);
        // drum0 was played right after resume, so it sounds from the start of the track.
        assertTrue(peak(track, 0, 100) > 1000);
    }

    @Test
    public void recordingHoldsThePlaysWhereTheyWere() throws Exception {
        manager.startRecording();
        Thread.sleep(300);
        manager.play(R.id.loop0);
        Thread.sleep(500);
        manager.stop(R.id.loop0);
        Thread.sleep(500);
        short[] track = finishAndSave();
        // The loop starts at about 300 ms, is stopped at about 800 ms and must be silent again by
        // 1000 ms; the windows leave margins for timing.
        assertEquals(0, peak(track, 0, 250));
        assertTrue(peak(track, 350, 750) > 1000);
        assertEquals(0, peak(track, 1000, 1300));
    }

    @Test
    public void cancelSavesNothingAndLaterPlaysGoToTheHistory() throws Exception {
        manager.startRecording();
        manager.play(R.id.drum0);
        manager.finishRecording(callback);
        manager.cancelRecording();
        // Cancelling after finish deletes the temp track and saves nothing.
        assertEquals(0, AudioFileUtils.getRecordTempDir(context).list().length);
        assertEquals(0, AudioFileUtils.getAudiosDir(context).list().length);
        // A play after a cancelled take goes to the history and so sounds at the start of the next
        // recording.
        manager.play(R.id.drum1);
        manager.startRecording();
        Thread.sleep(100);
        assertTrue(peak(finishAndSave(), 0, 50) > 1000);
    }

    @Test
    public void mixPlacesPreRollStopVolumeAndClipsToSixteenBits() throws Exception {
        int drum0 = manager.getSample(R.id.drum0).getResId();
        List<PlayRecord> history = new ArrayList<>();
        // This play starts at 9900, 100 ms before the track at 10000, so the track opens 100 ms
        // into drum0.
        history.add(new PlayRecord(drum0, 1, 9_900, false, 100));
        Recording recording = new Recording(10_000, history);
        // Clearing the list afterwards shows the Recording keeps its own copy.
        history.clear();
        // The loop starts at 500 ms into the track, 11025 samples in, and is then set to volume 50
        // and stopped at 1000 ms.
        recording.addRecord(new PlayRecord(manager.getSample(R.id.loop0).getResId(), 2, 10_500, true, 100));
        recording.setVolume(2, 50);
        recording.stopStream(2, 11_000);
        // Three drum0 plays on streams 3 to 5 start together at 1500 ms, so their sum overflows 16
        // bits and is clipped.
        for (int stream = 3; stream <= 5; stream++) {
            recording.addRecord(new PlayRecord(drum0, stream, 11_500, false, 100));
        }
        recording.finish(12_000, callback);
        // 12000 minus 10000 with no pauses gives 2000 ms.
        assertEquals(2000, callback.duration);
        recording.save(callback, new File(AudioFileUtils.getAudiosDir(context), "take.wav").getPath(), true);
        short[] track = readWav(callback.saved);
        assertTrue(peak(track, 0, 90) > 1000);
        assertEquals(0, peak(track, 110, 490));
        assertEquals(0.5 * peak(readSound(manager.getSample(R.id.loop0).getResId()), 0, 200), peak(track, 800, 1000), 2);
        assertEquals(0, peak(track, 1010, 1490));
        // -Short.MIN_VALUE is 32768 as an int, which Math.abs reaches only from a sample clipped
        // to -32768.
        assertEquals(-Short.MIN_VALUE, peak(track, 1500, 1700));
        assertEquals(0, peak(track, 1710, 2000));
    }

    @Test
    public void saveReplacesAnExistingFileOnlyWhenAsked() throws Exception {
        File file = new File(AudioFileUtils.getAudiosDir(context), "take.wav");
        assertTrue(file.createNewFile());
        // The first pass, with false, must fail and leave the empty file. The second pass, with
        // true, must replace it. Both passes must leave the temp folder empty.
        for (boolean deleteExists : new boolean[]{false, true}) {
            // Played before startRecording, so the take is not empty and finish goes to
            // onRecordingFinished.
            manager.play(R.id.drum0);
            manager.startRecording();
            manager.finishRecording(callback);
            manager.saveRecording(callback, file.getPath(), deleteExists);
            assertEquals(deleteExists ? file : null, callback.saved);
            assertEquals(deleteExists ? null : file, callback.failed);
            assertEquals(0, AudioFileUtils.getRecordTempDir(context).list().length);
            assertTrue(file.exists());
            // The one Callback serves both passes, so the failure from the first pass is cleared.
            callback.failed = null;
        }
        // At least a 44-byte WAV header shows the empty file was replaced.
        assertTrue(file.length() >= 44);
    }

    @Test
    public void foldersAreMadeOnFirstUseAndEverySampleHasItsFile() {
        Resources resources = context.getResources();
        assertTrue(AudioFileUtils.getAudiosDir(context).getPath().endsWith("padworks/ElectroDrumPad/Audios"));
        for (File dir : new File[]{AudioFileUtils.getAudioCacheDir(context), AudioFileUtils.getRecordTempDir(context),
                AudioFileUtils.getTempDir(context), AudioFileUtils.getAudiosDir(context), AudioFileUtils.getVideosDir(context)}) {
            assertTrue(dir.isDirectory());
        }
        Set<String> files = new HashSet<>();
        for (Sample sample : manager.getSamples()) {
            String name = resources.getResourceEntryName(sample.getId());
            // A pad's key and its raw resource share an entry name, and its cached PCM is that
            // name plus .pcm in the audio cache folder.
            assertEquals(name, resources.getResourceEntryName(sample.getResId()));
            assertEquals(new File(AudioFileUtils.getAudioCacheDir(context), name + ".pcm").getPath(),
                    AudioFileUtils.getSampleFilePath(sample.getResId(), context));
            files.add(name);
        }
        // 48 distinct names means no two samples share a file.
        assertEquals(48, files.size());
    }

    private List<org.robolectric.shadows.ShadowSoundPool.Playback> playbacks(int key) throws Exception {
        // Reads the manager's private SoundPool by reflection to get the shadow's record of plays
        // for the sample's raw resource.
        Field pool = SoundPoolManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(manager)).getResourcePlaybacks(manager.getSample(key).getResId());
    }

    private short[] finishAndSave() throws IOException {
        manager.finishRecording(callback);
        // Each test saves at most one take through this helper, so deleteExists false does not hit
        // an existing file.
        manager.saveRecording(callback, new File(AudioFileUtils.getAudiosDir(context), "take.wav").getPath(), false);
        return readWav(callback.saved);
    }

    /** The samples of a saved WAV, after checking its 44-byte 16-bit mono 22050 Hz header. */
    private static short[] readWav(File file) throws IOException {
        byte[] bytes = readAll(new FileInputStream(file));
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(bytes, 4));
        // Offsets 22, 24, 34 and 40 hold the channel count, sample rate, bits per sample and data
        // size.
        assertEquals(1, wav.getShort(22));
        assertEquals(22050, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(bytes.length - 44, wav.getInt(40));
        short[] samples = new short[(bytes.length - 44) / 2];
        wav.position(44).asShortBuffer().get(samples);
        return samples;
    }

    private short[] readSound(int resId) throws IOException {
        byte[] bytes = readAll(context.getResources().openRawResource(resId));
        // The raw resource is decoded the way Recording does it: the data after a 44-byte header,
        // as little-endian 16-bit samples.
        short[] samples = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    /** The loudest sample between the two times, in ms into the track. */
    private static int peak(short[] samples, int fromMillis, int toMillis) {
        int peak = 0;
        // Milliseconds become sample indexes at 22050 Hz, so 50 ms is index 1102, and the end is
        // capped at the track length.
        for (int i = fromMillis * 22050 / 1000; i < Math.min(samples.length, toMillis * 22050 / 1000); i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }

    private static class Callback implements Recording.RecordingCallback, Recording.RecordingOutput {
        boolean noRecording;
        /**
         * Stays -1 until onRecordingFinished reports a duration.
         */
        long duration = -1;
        File saved;
        File failed;

        @Override
        public void onNoRecording() {
            noRecording = true;
        }

        @Override
        public void onRecordingFinished(long durationMillis) {
            duration = durationMillis;
        }

        @Override
        public void onSaved(File file) {
            saved = file;
        }

        @Override
        public void onSaveFailed(File file) {
            failed = file;
        }
    }
}
