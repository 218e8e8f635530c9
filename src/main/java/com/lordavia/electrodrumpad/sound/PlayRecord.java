package com.lordavia.electrodrumpad.sound;

/**
 * One play of a sample: what sounded, on which stream, from when (wall-clock ms), whether it loops,
 * at which volume (0 to 100) and, once stopped during a recording, until when (-1 until then).
 */
public class PlayRecord {
    private final int resId;
    private final int streamId;
    private final long startTime;
    private final boolean loop;
    private int volume;
    private long stopTime = -1;

    public PlayRecord(int resId, int streamId, long startTime, boolean loop, int volume) {
        this.resId = resId;
        this.streamId = streamId;
        this.startTime = startTime;
        this.loop = loop;
        this.volume = volume;
    }

    public int getResId() {
        return resId;
    }

    public int getStreamId() {
        return streamId;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isLoop() {
        return loop;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
}
