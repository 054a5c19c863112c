package com.drabetro.cloud.base;

import android.content.Context;
import android.media.MediaRecorder;

import com.drabetro.cloud.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records speech from the microphone as AMR with pauses. Each stretch between a start or resume
 * and a pause goes to its own piece; the pieces are joined into {@link #bestFile} to be played or
 * handed on.
 */
public class AudioRecordUtils {
    private static final String TAG = "AudioRecordUtils";
    /** Header of an AMR-NB file; the pieces after the first are joined without it. */
    private static final int AMR_HEADER_LENGTH = 6;

    /** The recording: it exists once a recording has been paused to play or stopped. */
    public File bestFile;
    private final File folder;
    private final List<File> pieces = new ArrayList<>();
    private MediaRecorder recorder;

    public AudioRecordUtils(Context context) {
        File base = context.getExternalFilesDir(null);
        folder = new File(base != null ? base : context.getFilesDir(), "record");
        folder.mkdirs();
        bestFile = new File(folder, "record_" + System.currentTimeMillis() + ".amr");
    }

    /** Starts a new recording; pieces of an earlier one are dropped. */
    public void start() {
        stopPiece();
        deletePieces();
        startPiece();
    }

    /** Pauses a running recording, or resumes a paused one. */
    public void onPause() {
        if (recorder != null) {
            stopPiece();
        } else {
            startPiece();
        }
    }

    /**
     * Pauses the recording, joins what was recorded so far into bestFile and returns it for
     * playing; null when nothing has been recorded.
     */
    public File onPauseToPlay() {
        stopPiece();
        return join() ? bestFile : null;
    }

    /** Ends the recording: bestFile then holds all of it. */
    public void stop() {
        stopPiece();
        join();
        deletePieces();
    }

    /** Lets go of the microphone; what was recorded so far is kept. */
    public void onDestroy() {
        stopPiece();
    }

    private void startPiece() {
        File piece = new File(folder, "piece_" + System.currentTimeMillis() + "_" + pieces.size() + ".amr");
        MediaRecorder newRecorder = new MediaRecorder();
        try {
            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            newRecorder.setOutputFile(piece.getAbsolutePath());
            newRecorder.prepare();
            newRecorder.start();
            recorder = newRecorder;
            pieces.add(piece);
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, "cannot record: " + e.getMessage());
            newRecorder.release();
        }
    }

    private void stopPiece() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped at once after starting: the piece holds no sound.
            LogUtils.error(TAG, "recording too short: " + e.getMessage());
        }
        recorder.release();
        recorder = null;
    }

    /** Writes the pieces one after another into bestFile; false when they hold nothing. */
    private boolean join() {
        boolean wroteAny = false;
        try (OutputStream out = new FileOutputStream(bestFile)) {
            byte[] buffer = new byte[8192];
            for (File piece : pieces) {
                if (!piece.exists() || piece.length() <= AMR_HEADER_LENGTH) {
                    continue;
                }
                try (InputStream in = new FileInputStream(piece)) {
                    if (wroteAny && in.skip(AMR_HEADER_LENGTH) != AMR_HEADER_LENGTH) {
                        continue;
                    }
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                wroteAny = true;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot join the recording: " + e.getMessage());
            wroteAny = false;
        }
        if (!wroteAny) {
            bestFile.delete();
        }
        return wroteAny;
    }

    private void deletePieces() {
        for (File piece : pieces) {
            piece.delete();
        }
        pieces.clear();
    }
}
