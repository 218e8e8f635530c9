/*
 * Singleton that owns one SoundPool loaded with 48 pad samples keyed by pad view id. It plays,
 * stops and re-levels those samples and logs each play event. While no recording is active, play,
 * stop and volume events go into the playRecords list; between startRecording and
 * saveRecording/cancelRecording they go to the active Recording instead. startRecording first
 * prunes old one-shot records and then passes playRecords to the new Recording. finishRecording
 * stops every stream and hands the end time to the Recording, after which saveRecording or
 * cancelRecording drops it. release frees the pool and clears the singleton, so the next
 * getInstance returns an empty manager that needs load again.
 */
package com.lordavia.electrodrumpad.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.electro.drumpad.drummachine.R;
import com.lordavia.common.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoundPoolManager {
    private static SoundPoolManager instance;
    /**
     * Keyed by pad view id (R.id.*). LinkedHashMap keeps the insertion order from load (drum,
     * bass, loop, synth, percission, melodic, lead, vocal), and getSamples and stopSampleType
     * iterate in that order.
     */
    private Map<Integer, Sample> samples;
    private SoundPool soundPool;
    /**
     * Play events logged while no recording is active. addRecord, removeRecord and cleanOldRecords
     * maintain it, and startRecording passes this list to the Recording constructor.
     */
    private List<PlayRecord> playRecords;// 播放的录音记录
    /**
     * Non-null from startRecording until saveRecording or cancelRecording. While it is set, every
     * play, stop and volume event is sent to it instead of playRecords.
     */
    private Recording recording;

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private SoundPoolManager() {
        samples = new LinkedHashMap<>();
        playRecords = new ArrayList<>();
    }

    /**
     * Returns at once when a pool and samples already exist, so repeated calls do not create a
     * second pool. SoundPool.load is asynchronous: the sound id stored in each Sample is valid
     * immediately, but playing it before decoding finishes may give no sound.
     */
    public void load(Context context) {
        if (isLoaded()) return;
        // SoundPool.Builder exists from Lollipop; older devices use the constructor. Both paths
        // allow up to 1000 streams on the music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1000).
                    setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    .build();
        } else {
            soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 0);
        }
        // Each Sample records its type, the pool's sound id, the raw resource id (as used by
        // getSampleFilePath) and the pad view id, which is also its map key.
        samples.put(R.id.drum0, new Sample(Sample.SampleType.TYPE_DRUM, soundPool.load(context, R.raw.drum0, 1), R.raw.drum0, R.id.drum0));
        samples.put(R.id.drum1, new Sample(Sample.SampleType.TYPE_DRUM, soundPool.load(context, R.raw.drum1, 1), R.raw.drum1, R.id.drum1));
        samples.put(R.id.drum2, new Sample(Sample.SampleType.TYPE_DRUM, soundPool.load(context, R.raw.drum2, 1), R.raw.drum2, R.id.drum2));
        samples.put(R.id.drum3, new Sample(Sample.SampleType.TYPE_DRUM, soundPool.load(context, R.raw.drum3, 1), R.raw.drum3, R.id.drum3));
        samples.put(R.id.drum4, new Sample(Sample.SampleType.TYPE_DRUM, soundPool.load(context, R.raw.drum4, 1), R.raw.drum4, R.id.drum4));
        samples.put(R.id.drum5, new Sample(Sample.SampleType.TYPE_DRUM, soundPool.load(context, R.raw.drum5, 1), R.raw.drum5, R.id.drum5));

        samples.put(R.id.bass0, new Sample(Sample.SampleType.TYPE_BASS, soundPool.load(context, R.raw.bass0, 1), R.raw.bass0, R.id.bass0));
        samples.put(R.id.bass1, new Sample(Sample.SampleType.TYPE_BASS, soundPool.load(context, R.raw.bass1, 1), R.raw.bass1, R.id.bass1));
        samples.put(R.id.bass2, new Sample(Sample.SampleType.TYPE_BASS, soundPool.load(context, R.raw.bass2, 1), R.raw.bass2, R.id.bass2));
        samples.put(R.id.bass3, new Sample(Sample.SampleType.TYPE_BASS, soundPool.load(context, R.raw.bass3, 1), R.raw.bass3, R.id.bass3));
        samples.put(R.id.bass4, new Sample(Sample.SampleType.TYPE_BASS, soundPool.load(context, R.raw.bass4, 1), R.raw.bass4, R.id.bass4));
        samples.put(R.id.bass5, new Sample(Sample.SampleType.TYPE_BASS, soundPool.load(context, R.raw.bass5, 1), R.raw.bass5, R.id.bass5));

        samples.put(R.id.loop0, new Sample(Sample.SampleType.TYPE_LOOP, soundPool.load(context, R.raw.loop0, 1), R.raw.loop0, R.id.loop0));
        samples.put(R.id.loop1, new Sample(Sample.SampleType.TYPE_LOOP, soundPool.load(context, R.raw.loop1, 1), R.raw.loop1, R.id.loop1));
        samples.put(R.id.loop2, new Sample(Sample.SampleType.TYPE_LOOP, soundPool.load(context, R.raw.loop2, 1), R.raw.loop2, R.id.loop2));
        samples.put(R.id.loop3, new Sample(Sample.SampleType.TYPE_LOOP, soundPool.load(context, R.raw.loop3, 1), R.raw.loop3, R.id.loop3));
        samples.put(R.id.loop4, new Sample(Sample.SampleType.TYPE_LOOP, soundPool.load(context, R.raw.loop4, 1), R.raw.loop4, R.id.loop4));
        samples.put(R.id.loop5, new Sample(Sample.SampleType.TYPE_LOOP, soundPool.load(context, R.raw.loop5, 1), R.raw.loop5, R.id.loop5));

        samples.put(R.id.synth0, new Sample(Sample.SampleType.TYPE_SYNTH, soundPool.load(context, R.raw.synth0, 1), R.raw.synth0, R.id.synth0));
        samples.put(R.id.synth1, new Sample(Sample.SampleType.TYPE_SYNTH, soundPool.load(context, R.raw.synth1, 1), R.raw.synth1, R.id.synth1));
        samples.put(R.id.synth2, new Sample(Sample.SampleType.TYPE_SYNTH, soundPool.load(context, R.raw.synth2, 1), R.raw.synth2, R.id.synth2));
        samples.put(R.id.synth3, new Sample(Sample.SampleType.TYPE_SYNTH, soundPool.load(context, R.raw.synth3, 1), R.raw.synth3, R.id.synth3));
        samples.put(R.id.synth4, new Sample(Sample.SampleType.TYPE_SYNTH, soundPool.load(context, R.raw.synth4, 1), R.raw.synth4, R.id.synth4));
        samples.put(R.id.synth5, new Sample(Sample.SampleType.TYPE_SYNTH, soundPool.load(context, R.raw.synth5, 1), R.raw.synth5, R.id.synth5));

        samples.put(R.id.percission0, new Sample(Sample.SampleType.TYPE_PERCISSION, soundPool.load(context, R.raw.percission0, 1), R.raw.percission0, R.id.percission0));
        samples.put(R.id.percission1, new Sample(Sample.SampleType.TYPE_PERCISSION, soundPool.load(context, R.raw.percission1, 1), R.raw.percission1, R.id.percission1));
        samples.put(R.id.percission2, new Sample(Sample.SampleType.TYPE_PERCISSION, soundPool.load(context, R.raw.percission2, 1), R.raw.percission2, R.id.percission2));
        samples.put(R.id.percission3, new Sample(Sample.SampleType.TYPE_PERCISSION, soundPool.load(context, R.raw.percission3, 1), R.raw.percission3, R.id.percission3));
        samples.put(R.id.percission4, new Sample(Sample.SampleType.TYPE_PERCISSION, soundPool.load(context, R.raw.percission4, 1), R.raw.percission4, R.id.percission4));
        samples.put(R.id.percission5, new Sample(Sample.SampleType.TYPE_PERCISSION, soundPool.load(context, R.raw.percission5, 1), R.raw.percission5, R.id.percission5));

        samples.put(R.id.melodic0, new Sample(Sample.SampleType.TYPE_MELODIC, soundPool.load(context, R.raw.melodic0, 1), R.raw.melodic0, R.id.melodic0));
        samples.put(R.id.melodic1, new Sample(Sample.SampleType.TYPE_MELODIC, soundPool.load(context, R.raw.melodic1, 1), R.raw.melodic1, R.id.melodic1));
        samples.put(R.id.melodic2, new Sample(Sample.SampleType.TYPE_MELODIC, soundPool.load(context, R.raw.melodic2, 1), R.raw.melodic2, R.id.melodic2));
        samples.put(R.id.melodic3, new Sample(Sample.SampleType.TYPE_MELODIC, soundPool.load(context, R.raw.melodic3, 1), R.raw.melodic3, R.id.melodic3));
        samples.put(R.id.melodic4, new Sample(Sample.SampleType.TYPE_MELODIC, soundPool.load(context, R.raw.melodic4, 1), R.raw.melodic4, R.id.melodic4));
        samples.put(R.id.melodic5, new Sample(Sample.SampleType.TYPE_MELODIC, soundPool.load(context, R.raw.melodic5, 1), R.raw.melodic5, R.id.melodic5));

        samples.put(R.id.lead0, new Sample(Sample.SampleType.TYPE_LEAD, soundPool.load(context, R.raw.lead0, 1), R.raw.lead0, R.id.lead0));
        samples.put(R.id.lead1, new Sample(Sample.SampleType.TYPE_LEAD, soundPool.load(context, R.raw.lead1, 1), R.raw.lead1, R.id.lead1));
        samples.put(R.id.lead2, new Sample(Sample.SampleType.TYPE_LEAD, soundPool.load(context, R.raw.lead2, 1), R.raw.lead2, R.id.lead2));
        samples.put(R.id.lead3, new Sample(Sample.SampleType.TYPE_LEAD, soundPool.load(context, R.raw.lead3, 1), R.raw.lead3, R.id.lead3));
        samples.put(R.id.lead4, new Sample(Sample.SampleType.TYPE_LEAD, soundPool.load(context, R.raw.lead4, 1), R.raw.lead4, R.id.lead4));
        samples.put(R.id.lead5, new Sample(Sample.SampleType.TYPE_LEAD, soundPool.load(context, R.raw.lead5, 1), R.raw.lead5, R.id.lead5));

        samples.put(R.id.vocal0, new Sample(Sample.SampleType.TYPE_VOCAL, soundPool.load(context, R.raw.vocal0, 1), R.raw.vocal0, R.id.vocal0));
        samples.put(R.id.vocal1, new Sample(Sample.SampleType.TYPE_VOCAL, soundPool.load(context, R.raw.vocal1, 1), R.raw.vocal1, R.id.vocal1));
        samples.put(R.id.vocal2, new Sample(Sample.SampleType.TYPE_VOCAL, soundPool.load(context, R.raw.vocal2, 1), R.raw.vocal2, R.id.vocal2));
        samples.put(R.id.vocal3, new Sample(Sample.SampleType.TYPE_VOCAL, soundPool.load(context, R.raw.vocal3, 1), R.raw.vocal3, R.id.vocal3));
        samples.put(R.id.vocal4, new Sample(Sample.SampleType.TYPE_VOCAL, soundPool.load(context, R.raw.vocal4, 1), R.raw.vocal4, R.id.vocal4));
        samples.put(R.id.vocal5, new Sample(Sample.SampleType.TYPE_VOCAL, soundPool.load(context, R.raw.vocal5, 1), R.raw.vocal5, R.id.vocal5));
        LogUtils.debug("ElectronicMusicPads:init() end");
    }

    /**
     * sampleId must be a pad view id added by load, because a missing key gives a null sample that
     * is dereferenced on the next line.
     */
    public void play(int sampleId) {
        Sample sample = samples.get(sampleId);
        // For every type except synth and vocal, all playing pads of the same type are stopped
        // first, so only one pad per such group sounds at a time. Synth and vocal pads can
        // overlap.
        if (isReplaceable(sample.getType())) {
            stopSampleType(sample.getType());
        }
        // The stored volume is divided by 100 to get SoundPool's gain, so a volume of 80 gives
        // 0.8f on both channels.
        float volume = sample.getVolume() / 100f;
        // Priority is 0, the loop count comes from the sample (-1 tells SoundPool to repeat
        // forever), and the rate is 1 (normal speed). Only this latest stream id is kept, so for
        // overlapping synth or vocal plays, stop and changeSampleVolume reach only the newest
        // stream.
        sample.setStreamId(soundPool.play(sample.getSoundId(), volume, volume, 0, sample.getLoop(), 1));
        // The record is marked as looping only when the loop count is -1. Its start time lets
        // cleanOldRecords expire one-shot plays later.
        PlayRecord record = new PlayRecord(sample.getResId(), sample.getStreamId(), System.currentTimeMillis(), sample.getLoop() == -1, sample.getVolume());
        addRecord(record);
    }

    /**
     * A stream id of -1 means the sample is not playing, so stopping an idle pad does nothing.
     */
    public void stop(int sampleId) {
        Sample sample = samples.get(sampleId);
        if (sample.getStreamId() != -1) {
            soundPool.stop(sample.getStreamId());
            // removeRecord runs before the id is reset, because it looks up the record by that id.
            removeRecord(sample.getStreamId());
            sample.setStreamId(-1);
        }
    }

    /**
     * The volume is stored even when the pad is idle, so the next play uses it. For a playing pad,
     * the live stream is re-leveled and the matching event is updated, either in playRecords or
     * through the active Recording.
     */
    public void changeSampleVolume(Sample sample, int volume) {
        sample.setVolume(volume);
        if (sample.getStreamId() != -1) {
            float vl = sample.getVolume() / 100f;
            soundPool.setVolume(sample.getStreamId(), vl, vl);
            // Only the first record with this stream id is changed.
            if (recording == null) {
                for (PlayRecord record : playRecords) {
                    if (record.getStreamId() == sample.getStreamId()) {
                        record.setVolume(volume);
                        break;
                    }
                }
            } else {
                recording.setVolume(sample.getStreamId(), volume);
            }
        }
    }

    /**
     * autoPause pauses every active stream in the pool. Both targets are null-checked, so this can
     * run before load or without a recording.
     */
    public void pause() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
        if (recording != null) {
            recording.pause();
        }
    }

    /**
     * Mirrors pause: autoResume restarts the streams that autoPause paused, and the recording is
     * resumed as well.
     */
    public void resume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
        if (recording != null) {
            recording.resume();
        }
    }

    /**
     * Clearing instance means the next getInstance builds a new manager with an empty sample map,
     * which must be loaded again.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        instance = null;
    }

    /**
     * Pruning first means the new Recording receives loops that are still live and only one-shots
     * started within the last 8 s.
     */
    public void startRecording() {// 开始录音前清理过期的播放记录
        cleanOldRecords();
        recording = new Recording(System.currentTimeMillis(), playRecords);
    }

    /**
     * Stops and resets every sample's stream, idle or not, and empties playRecords before the
     * recording is finished, so both modes start from silence afterwards.
     */
    public void finishRecording(Recording.RecordingCallback fileCallback) {
        for (Sample sample : samples.values()) {
            soundPool.stop(sample.getStreamId());
            sample.setStreamId(-1);
        }
        playRecords.clear();
        long now = System.currentTimeMillis();
        // With no recording active, the callback is told there is nothing to finish; otherwise the
        // Recording receives the end time and the callback.
        if (recording == null) {
            fileCallback.onNoRecording();
        } else {
            recording.finish(now, fileCallback);
        }
    }

    /**
     * Requires an active recording (started and not cancelled). Clearing it afterwards sends later
     * events back to playRecords.
     */
    public void saveRecording(Recording.RecordingOutput output, String saveFilePath, boolean deleteExists) {
        recording.save(output, saveFilePath, deleteExists);
        recording = null;
    }

    /**
     * Null-checked, so calling this without a recording only leaves recording null.
     */
    public void cancelRecording() {
        if (recording != null) {
            recording.cancel();
        }
        recording = null;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one manager.
     */
    public static synchronized SoundPoolManager getInstance() {
        if (instance == null) instance = new SoundPoolManager();
        return instance;
    }

    /**
     * A new list in load order: changing the list does not affect the map, but the Sample objects
     * are the same ones the manager uses.
     */
    public List<Sample> getSamples() {
        return new ArrayList<>(samples.values());
    }

    public Sample getSample(int id) {
        return samples.get(id);
    }

    /**
     * Without a recording, this removes the first record whose stream id matches. The record is
     * collected and removed after the loop so the list is not modified while it is being iterated.
     * During a recording, the Recording is told the stream ended at the current time.
     */
    private void removeRecord(int soundStreamId) {
        if (recording == null) {
            List<PlayRecord> list = new ArrayList<>();
            for (PlayRecord record : playRecords) {
                if (record.getStreamId() == soundStreamId) {
                    list.add(record);
                    break;
                }
            }
            playRecords.removeAll(list);
        } else {
            recording.stopStream(soundStreamId, System.currentTimeMillis());
        }
    }

    /**
     * Each one-shot play also prunes expired one-shots, which keeps the list from growing. Looping
     * records stay until stop removes them.
     */
    private void addRecord(PlayRecord record) {
        if (recording == null) {
            playRecords.add(record);
            if (!record.isLoop()) cleanOldRecords();
        } else {
            recording.addRecord(record);
        }
    }

    // 移除超过8秒的非循环播放记录
    private void cleanOldRecords() {
        // A one-shot that started at t=0 is removed by any prune after t=8000 ms. Looping records
        // are kept however old they are.
        List<PlayRecord> delete = new ArrayList<>();
        for (PlayRecord record : playRecords) {
            if (!record.isLoop()) {
                if ((System.currentTimeMillis() - record.getStartTime()) > 8000L) {
                    delete.add(record);
                }
            }
        }
        playRecords.removeAll(delete);
    }

    // 根据声音类型停止音频文件
    private void stopSampleType(Sample.SampleType type) {
        // Stops every playing sample of the given type. The loop ends once a sixth sample of that
        // type has been seen, which covers all of them because load adds exactly six per type.
        int currentNumSamples = 0;
        for (Sample sample : samples.values()) {
            if (sample.getType() == type) {
                if (sample.getStreamId() != -1) {
                    soundPool.stop(sample.getStreamId());
                    removeRecord(sample.getStreamId());
                    sample.setStreamId(-1);
                }
                currentNumSamples++;
            }
            if (currentNumSamples > 5) {
                break;// 同类型的6个声音都已处理，结束遍历
            }
        }

    }

    /**
     * True for six of the eight types; only synth and vocal are excluded.
     */
    private boolean isReplaceable(Sample.SampleType type) {
        return type == Sample.SampleType.TYPE_BASS || type == Sample.SampleType.TYPE_DRUM || type == Sample.SampleType.TYPE_LOOP || type == Sample.SampleType.TYPE_LEAD || type == Sample.SampleType.TYPE_MELODIC || type == Sample.SampleType.TYPE_PERCISSION;
    }

    /**
     * True once this instance has a pool and at least one sample, which is how load detects an
     * earlier call.
     */
    public boolean isLoaded() {
        return samples != null && soundPool != null && samples.size() > 0;
    }
}
