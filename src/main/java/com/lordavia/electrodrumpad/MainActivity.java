/*
 * Builds the pad screen from the samples of the shared SoundPoolManager singleton, giving each
 * button the sample's key as its view id and resource entry name as its label. A tap plays a pad
 * and makes it the target of the volume bar; a long tap stops it. The record button flips between
 * startRecording and finishRecording, and a finished take is saved as a timestamped WAV in the
 * audios folder. Pause and resume go to the manager, and a finishing activity drops any open
 * recording before releasing the manager.
 */
package com.lordavia.electrodrumpad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.electro.drumpad.drummachine.R;
import com.lordavia.electrodrumpad.sound.AudioFileUtils;
import com.lordavia.electrodrumpad.sound.Recording;
import com.lordavia.electrodrumpad.sound.Sample;
import com.lordavia.electrodrumpad.sound.SoundPoolManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pad screen: one button per sample (tap plays, long tap stops), a volume bar for the last
 * tapped pad, and a record button that records and saves a performance.
 */
public class MainActivity extends Activity {
    private final SoundPoolManager manager = SoundPoolManager.getInstance();
    private SeekBar volumeBar;
    private Button recordButton;
    /**
     * Stays -1 until a pad is tapped; while -1 the volume bar changes nothing.
     */
    private int selectedKey = -1;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The manager is loaded before getSamples is read, so the grid is built from the loaded
        // samples.
        manager.load(this);
        GridLayout pads = findViewById(R.id.pads);
        for (Sample sample : manager.getSamples()) {
            final int key = sample.getId();
            Button pad = new Button(this);
            // The view id is the sample key, so findViewById with that key finds this button, and
            // its label is the key's entry name, such as "bass0".
            pad.setId(key);
            pad.setText(getResources().getResourceEntryName(key));
            pad.setOnClickListener(v -> {
                manager.play(key);
                selectedKey = key;
                // volumeBar is only assigned after this loop, but the listener runs on a later
                // tap, by which time it is set.
                volumeBar.setProgress(manager.getSample(key).getVolume());
            });
            pad.setOnLongClickListener(v -> {
                manager.stop(key);
                return true;
            });
            pads.addView(pad);
        }
        volumeBar = findViewById(R.id.volume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in a pad tap calls this with fromUser false, so showing a pad's
                // volume never writes it back.
                if (fromUser && selectedKey != -1) {
                    manager.changeSampleVolume(manager.getSample(selectedKey), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(v -> toggleRecording());
    }

    private void toggleRecording() {
        // The flag flips first, so the button text names the next action: "Stop" while recording.
        recording = !recording;
        recordButton.setText(recording ? R.string.stop : R.string.record);
        if (recording) {
            manager.startRecording();
            return;
        }
        // The manager reports either onNoRecording or onRecordingFinished.
        manager.finishRecording(new Recording.RecordingCallback() {
            @Override
            public void onNoRecording() {
                // An empty recording is never saved: drop it, so that plays go to the history again.
                manager.cancelRecording();
                Toast.makeText(MainActivity.this, R.string.no_recording, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordingFinished(long durationMillis) {
                // Locale.US keeps the digits ASCII whatever the device language.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
                File file = new File(AudioFileUtils.getAudiosDir(MainActivity.this), name);
                // The false passed as deleteExists makes an existing file of the same name end in
                // onSaveFailed instead of being replaced.
                manager.saveRecording(new Recording.RecordingOutput() {
                    @Override
                    public void onSaved(File saved) {
                        Toast.makeText(MainActivity.this, getString(R.string.saved, saved.getPath()), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSaveFailed(File failed) {
                        Toast.makeText(MainActivity.this, getString(R.string.save_failed, failed.getPath()), Toast.LENGTH_LONG).show();
                    }
                }, file.getPath(), false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.resume();
    }

    @Override
    protected void onDestroy() {
        // Only when the activity is really going away; a recreated activity keeps the loaded
        // manager and any open recording.
        if (isFinishing()) {
            manager.cancelRecording();
            manager.release();
        }
        super.onDestroy();
    }
}
