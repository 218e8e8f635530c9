package com.lordavia.electrodrumpad.sound;

/**
 * One pad: its type, the SoundPool sound id, the raw resource it was loaded from and its key.
 * Volume runs from 0 to 100; the stream id is -1 while the pad is silent.
 */
public class Sample {
    public enum SampleType {
        TYPE_DRUM, TYPE_BASS, TYPE_LOOP, TYPE_SYNTH, TYPE_PERCISSION, TYPE_MELODIC, TYPE_LEAD, TYPE_VOCAL
    }

    private final SampleType type;
    private final int soundId;
    private final int resId;
    private final int id;
    private int volume = 100;
    private int streamId = -1;

    public Sample(SampleType type, int soundId, int resId, int id) {
        this.type = type;
        this.soundId = soundId;
        this.resId = resId;
        this.id = id;
    }

    public SampleType getType() {
        return type;
    }

    public int getSoundId() {
        return soundId;
    }

    public int getResId() {
        return resId;
    }

    public int getId() {
        return id;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /**
     * SoundPool's loop count: -1 repeats a loop pad without end, 0 plays any other pad once.
     */
    public int getLoop() {
        return type == SampleType.TYPE_LOOP ? -1 : 0;
    }
}
