/*
 * Finds, and creates when they are missing, the folders the sound code writes to. Three scratch
 * folders sit under the directory that StorageUtils returns for "recorderDir", and two output
 * folders sit under padworks/<app name> at the external storage root. getSampleFilePath maps a raw
 * sample resource id to a .pcm path inside the decoded-audio cache folder. Each folder getter
 * builds its path and calls single-level mkdir on each missing part. It then returns the File
 * without checking whether mkdir succeeded, so callers cannot assume the folder exists.
 */
package com.lordavia.electrodrumpad.sound;

import android.content.Context;
import android.os.Environment;

import com.electro.drumpad.drummachine.R;
import com.lordavia.electrodrumpad.util.StorageUtils;

import java.io.File;

public class AudioFileUtils {
    /**
     * Returns recorderDir/AudioDecodedCache. mkdir creates only the last path level, so this
     * relies on recorderDir already existing. If a plain file holds that name, or creation fails,
     * the returned File is not a directory.
     */
    public static File getAudioCacheDir(Context context) {
        File recorderDir = StorageUtils.getDir(context, "recorderDir");
        //音频文件缓存
        File audioCacheDir = new File(recorderDir, "AudioDecodedCache");
        // An existing directory is returned at once; in every other case one mkdir attempt is made
        // and the same File is returned.
        if (audioCacheDir.exists() && audioCacheDir.isDirectory()) {
            return audioCacheDir;
        } else {
            audioCacheDir.mkdir();
        }
        return audioCacheDir;
    }

    /**
     * Same pattern as getAudioCacheDir, for recorderDir/recordTemp.
     */
    public static File getRecordTempDir(Context context) {
        File recorderDir = StorageUtils.getDir(context, "recorderDir");
        File recordTempDir = new File(recorderDir, "recordTemp");
        if (recordTempDir.exists() && recordTempDir.isDirectory()) {
            return recordTempDir;
        } else {
            recordTempDir.mkdir();
        }
        return recordTempDir;
    }

    /**
     * Same pattern as getAudioCacheDir, for recorderDir/temp.
     */
    public static File getTempDir(Context context) {
        File recorderDir = StorageUtils.getDir(context, "recorderDir");
        File tempDir = new File(recorderDir, "temp");
        if (tempDir.exists() && tempDir.isDirectory()) {
            return tempDir;
        } else {
            tempDir.mkdir();
        }
        return tempDir;
    }

    /**
     * Builds <external storage root>/padworks/<app_name_common>/Audios. It creates each missing
     * level from the top down, because mkdir makes no parent folders and a later level cannot be
     * created before the one above it.
     */
    public static File getAudiosDir(Context context) {
        Environment.getExternalStorageState();
        File storageDir = Environment.getExternalStorageDirectory();
        File dir = new File(storageDir.getAbsoluteFile() + File.separator + "padworks");
        // The two upper levels check only exists(). The leaf level also checks isDirectory().
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The folder name is read from the app_name_common string resource on each call.
        File appDir = new File(dir, context.getResources().getString(R.string.app_name_common));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File recordFolder = new File(appDir, "Audios");//Audios文件夹
        if (recordFolder.exists() && recordFolder.isDirectory()) {
            return recordFolder;
        } else {
            recordFolder.mkdir();
            return recordFolder;
        }
    }

    /**
     * Identical to getAudiosDir except that the leaf folder is Videos.
     */
    public static File getVideosDir(Context context) {
        Environment.getExternalStorageState();
        File storageDir = Environment.getExternalStorageDirectory();
        File dir = new File(storageDir.getAbsoluteFile() + File.separator + "padworks");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File appDir = new File(dir, context.getResources().getString(R.string.app_name_common));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File recordFolder = new File(appDir, "Videos");
        if (recordFolder.exists() && recordFolder.isDirectory()) {
            return recordFolder;
        } else {
            recordFolder.mkdir();
            return recordFolder;
        }
    }

    /**
     * Compares id against the 48 raw sample resource ids (six each of bass, drum, loop, synth,
     * percission, melodic, lead and vocal). It names the file after the matching resource, so
     * R.raw.drum3 gives "<cache dir>/drum3.pcm". Each matching branch calls getAudioCacheDir, so
     * asking for a path may also create the cache folder.
     */
    public static String getSampleFilePath(int id, Context context) {
        if (id == R.raw.bass0) {
            return getAudioCacheDir(context) + "/bass0.pcm";
        } else if (id == R.raw.bass1) {
            return getAudioCacheDir(context) + "/bass1.pcm";
        } else if (id == R.raw.bass2) {
            return getAudioCacheDir(context) + "/bass2.pcm";
        } else if (id == R.raw.bass3) {
            return getAudioCacheDir(context) + "/bass3.pcm";
        } else if (id == R.raw.bass4) {
            return getAudioCacheDir(context) + "/bass4.pcm";
        } else if (id == R.raw.bass5) {
            return getAudioCacheDir(context) + "/bass5.pcm";
        } else if (id == R.raw.drum0) {
            return getAudioCacheDir(context) + "/drum0.pcm";
        } else if (id == R.raw.drum1) {
            return getAudioCacheDir(context) + "/drum1.pcm";
        } else if (id == R.raw.drum2) {
            return getAudioCacheDir(context) + "/drum2.pcm";
        } else if (id == R.raw.drum3) {
            return getAudioCacheDir(context) + "/drum3.pcm";
        } else if (id == R.raw.drum4) {
            return getAudioCacheDir(context) + "/drum4.pcm";
        } else if (id == R.raw.drum5) {
            return getAudioCacheDir(context) + "/drum5.pcm";
        } else if (id == R.raw.loop0) {
            return getAudioCacheDir(context) + "/loop0.pcm";
        } else if (id == R.raw.loop1) {
            return getAudioCacheDir(context) + "/loop1.pcm";
        } else if (id == R.raw.loop2) {
            return getAudioCacheDir(context) + "/loop2.pcm";
        } else if (id == R.raw.loop3) {
            return getAudioCacheDir(context) + "/loop3.pcm";
        } else if (id == R.raw.loop4) {
            return getAudioCacheDir(context) + "/loop4.pcm";
        } else if (id == R.raw.loop5) {
            return getAudioCacheDir(context) + "/loop5.pcm";
        } else if (id == R.raw.synth0) {
            return getAudioCacheDir(context) + "/synth0.pcm";
        } else if (id == R.raw.synth1) {
            return getAudioCacheDir(context) + "/synth1.pcm";
        } else if (id == R.raw.synth2) {
            return getAudioCacheDir(context) + "/synth2.pcm";
        } else if (id == R.raw.synth3) {
            return getAudioCacheDir(context) + "/synth3.pcm";
        } else if (id == R.raw.synth4) {
            return getAudioCacheDir(context) + "/synth4.pcm";
        } else if (id == R.raw.synth5) {
            return getAudioCacheDir(context) + "/synth5.pcm";
        } else if (id == R.raw.percission0) {
            return getAudioCacheDir(context) + "/percission0.pcm";
        } else if (id == R.raw.percission1) {
            return getAudioCacheDir(context) + "/percission1.pcm";
        } else if (id == R.raw.percission2) {
            return getAudioCacheDir(context) + "/percission2.pcm";
        } else if (id == R.raw.percission3) {
            return getAudioCacheDir(context) + "/percission3.pcm";
        } else if (id == R.raw.percission4) {
            return getAudioCacheDir(context) + "/percission4.pcm";
        } else if (id == R.raw.percission5) {
            return getAudioCacheDir(context) + "/percission5.pcm";
        } else if (id == R.raw.melodic0) {
            return getAudioCacheDir(context) + "/melodic0.pcm";
        } else if (id == R.raw.melodic1) {
            return getAudioCacheDir(context) + "/melodic1.pcm";
        } else if (id == R.raw.melodic2) {
            return getAudioCacheDir(context) + "/melodic2.pcm";
        } else if (id == R.raw.melodic3) {
            return getAudioCacheDir(context) + "/melodic3.pcm";
        } else if (id == R.raw.melodic4) {
            return getAudioCacheDir(context) + "/melodic4.pcm";
        } else if (id == R.raw.melodic5) {
            return getAudioCacheDir(context) + "/melodic5.pcm";
        } else if (id == R.raw.lead0) {
            return getAudioCacheDir(context) + "/lead0.pcm";
        } else if (id == R.raw.lead1) {
            return getAudioCacheDir(context) + "/lead1.pcm";
        } else if (id == R.raw.lead2) {
            return getAudioCacheDir(context) + "/lead2.pcm";
        } else if (id == R.raw.lead3) {
            return getAudioCacheDir(context) + "/lead3.pcm";
        } else if (id == R.raw.lead4) {
            return getAudioCacheDir(context) + "/lead4.pcm";
        } else if (id == R.raw.lead5) {
            return getAudioCacheDir(context) + "/lead5.pcm";
        } else if (id == R.raw.vocal0) {
            return getAudioCacheDir(context) + "/vocal0.pcm";
        } else if (id == R.raw.vocal1) {
            return getAudioCacheDir(context) + "/vocal1.pcm";
        } else if (id == R.raw.vocal2) {
            return getAudioCacheDir(context) + "/vocal2.pcm";
        } else if (id == R.raw.vocal3) {
            return getAudioCacheDir(context) + "/vocal3.pcm";
        } else if (id == R.raw.vocal4) {
            return getAudioCacheDir(context) + "/vocal4.pcm";
        } else if (id == R.raw.vocal5) {
            return getAudioCacheDir(context) + "/vocal5.pcm";
        }
        // Any id that is not one of the 48 sample resources gives null, and callers must handle
        // that.
        return null;
    }
}
