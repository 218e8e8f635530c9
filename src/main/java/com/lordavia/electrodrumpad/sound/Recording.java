package com.lordavia.electrodrumpad.sound;

import android.content.Context;

import com.lordavia.electrodrumpad.DrumPadApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A performance: the plays handed in at the start (loops still running and recent one-shots) and
 * those made since. finish mixes them into one 16-bit mono PCM track in the record temp folder,
 * leaving out the time between pause and resume; save writes that track as a WAV file.
 */
public class Recording {
    public interface RecordingCallback {
        void onNoRecording();

        void onRecordingFinished(long durationMillis);
    }

    public interface RecordingOutput {
        void onSaved(File file);

        void onSaveFailed(File file);
    }

    private static final int SAMPLE_RATE = 22050;
    private static final int WAV_HEADER_SIZE = 44;

    private final long startTime;
    private final List<PlayRecord> records;
    /** Each finished pause as {paused at, resumed at}, wall-clock ms. */
    private final List<long[]> pauses = new ArrayList<>();
    private long pausedAt = -1;
    private File tempFile;

    public Recording(long startTime, List<PlayRecord> records) {
        this.startTime = startTime;
        this.records = new ArrayList<>(records);
    }

    public void addRecord(PlayRecord record) {
        records.add(record);
    }

    public void stopStream(int streamId, long time) {
        PlayRecord record = findSounding(streamId);
        if (record != null) record.setStopTime(time);
    }

    public void setVolume(int streamId, int volume) {
        PlayRecord record = findSounding(streamId);
        if (record != null) record.setVolume(volume);
    }

    public void pause() {
        if (pausedAt == -1) pausedAt = System.currentTimeMillis();
    }

    public void resume() {
        if (pausedAt != -1) {
            pauses.add(new long[]{pausedAt, System.currentTimeMillis()});
            pausedAt = -1;
        }
    }

    /**
     * Each record sounds from its start to its stop time or the end of the track, a loop repeating
     * its sample, scaled by its volume; the sum is clipped to 16 bits.
     */
    public void finish(long endTime, RecordingCallback callback) {
        if (records.isEmpty()) {
            callback.onNoRecording();
            return;
        }
        Context context = DrumPadApplication.getContext();
        int length = toSamples(endTime);
        int[] mix = new int[length];
        Map<Integer, short[]> sounds = new HashMap<>();
        try {
            for (PlayRecord record : records) {
                short[] sound = sounds.get(record.getResId());
                if (sound == null) {
                    sound = readSample(context, record.getResId());
                    sounds.put(record.getResId(), sound);
                }
                int begin = toSamples(record.getStartTime());
                int end = record.getStopTime() == -1 ? length : Math.min(length, toSamples(record.getStopTime()));
                for (int i = Math.max(0, begin); i < end; i++) {
                    int k = i - begin;
                    if (record.isLoop()) {
                        k %= sound.length;
                    } else if (k >= sound.length) {
                        break;
                    }
                    mix[i] += sound[k] * record.getVolume() / 100;
                }
            }
            ByteBuffer pcm = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int value : mix) {
                pcm.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
            }
            tempFile = new File(AudioFileUtils.getRecordTempDir(context), "recording.pcm");
            try (OutputStream out = new FileOutputStream(tempFile)) {
                out.write(pcm.array());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the recording", e);
        }
        callback.onRecordingFinished(toTrackMillis(endTime));
    }

    /**
     * A file already at saveFilePath is replaced only when deleteExists; otherwise the save fails.
     * The temp track is deleted either way.
     */
    public void save(RecordingOutput output, String saveFilePath, boolean deleteExists) {
        File file = new File(saveFilePath);
        try {
            if (file.exists() && !(deleteExists && file.delete())) {
                output.onSaveFailed(file);
                return;
            }
            byte[] pcm = readAll(new FileInputStream(tempFile));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(wavHeader(pcm.length));
                out.write(pcm);
            }
        } catch (IOException e) {
            output.onSaveFailed(file);
            return;
        } finally {
            cancel();
        }
        output.onSaved(file);
    }

    public void cancel() {
        if (tempFile != null) tempFile.delete();
    }

    /** The newest record of this stream that has not been stopped. */
    private PlayRecord findSounding(int streamId) {
        for (int i = records.size() - 1; i >= 0; i--) {
            PlayRecord record = records.get(i);
            if (record.getStreamId() == streamId && record.getStopTime() == -1) return record;
        }
        return null;
    }

    /** Milliseconds into the track at this wall-clock time: paused time before it is left out. */
    private long toTrackMillis(long time) {
        long millis = time - startTime;
        for (long[] pause : pauses) {
            if (pause[0] < time) millis -= Math.min(time, pause[1]) - pause[0];
        }
        return millis;
    }

    private int toSamples(long time) {
        return (int) (toTrackMillis(time) * SAMPLE_RATE / 1000);
    }

    /** The sample's PCM, decoded on first use from its raw WAV (the data after the header). */
    private static short[] readSample(Context context, int resId) throws IOException {
        File file = new File(AudioFileUtils.getSampleFilePath(resId, context));
        if (!file.exists()) {
            byte[] wav = readAll(context.getResources().openRawResource(resId));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(wav, WAV_HEADER_SIZE, wav.length - WAV_HEADER_SIZE);
            }
        }
        byte[] pcm = readAll(new FileInputStream(file));
        short[] sound = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound);
        return sound;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] wavHeader(int dataSize) {
        return ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize)
                .array();
    }
}
