/*
 * Records microphone audio into a new timestamped AMR file per session and reports progress to a
 * listener. The one shared instance is driven as prepare, startRecording, then stopRecording or
 * discard. Both of the last two release the MediaRecorder, so prepare must run again before the
 * next recording. While recording, a background thread posts the elapsed seconds and a 0 to 4
 * amplitude level to the main thread every 100 ms, for about 60 seconds at most.
 */
package app.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;


public class AudioRecorder {
    private static AudioRecorder instance;
    private MediaRecorder recorder;
    private File outputFile;
    private boolean recording;
    private Uri outputUri;
    private ProgressListener progressListener;
    /**
     * elapsedSeconds is written on the main thread by the posted progress runnable;
     * recordedSeconds comes from the finished file's metadata and is capped at 59.
     */
    private int elapsedSeconds, recordedSeconds;
    private Handler handler;

    private AudioRecorder() {

        handler = new Handler(Looper.getMainLooper());
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    private void parseDuration(String durationStr) {
        int duration = Integer.parseInt(durationStr) / 1000;
        // Milliseconds become whole seconds, truncated and then capped: "4200" gives 4 and "61500"
        // gives 59.
        recordedSeconds = (duration > 59 ? 59 : duration);
    }

    public void discard() {
        if (recorder != null) {
            recording = false;
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
            // when it is stopped right after start; it is ignored so release still runs.
            try {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
        // Expects prepare to have run, since outputFile is only set there; the unfinished
        // recording is deleted.
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * 当前振幅，映射到 0~4
     *
     * @return
     */
    public int getAmplitude() {
        // getMaxAmplitude gives the peak since its last call, from 0 to 32767, and integer math
        // maps it down: 16000 gives 64000 / 32767 = 1, and 32767 gives 4.
        return recorder == null ? 0 : 4 * recorder.getMaxAmplitude() / 32767;
    }

    public void prepare() {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // Source, output format and encoder must be set in this order, and before setOutputFile
        // and prepare, as MediaRecorder requires.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        File parent = new File(AppFlags.AUDIO_DIR);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Each prepare names a new file by the current time in milliseconds, so earlier recordings
        // are kept.
        outputFile = new File(parent, System.currentTimeMillis() + ".amr");
        outputUri = Uri.fromFile(outputFile);
        recorder.setOutputFile(outputFile.getPath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startRecording() {
        // Precondition: prepare has run since the last stopRecording or discard.
        recorder.start();
        recording = true;
        final Runnable r = new Runnable() {
            public void run() {
                final long startTime = System.currentTimeMillis();
                // The loop ends when recording is cleared or once 60 full seconds have passed; it
                // only ends the progress reports and does not stop the recorder.
                while (recording && (System.currentTimeMillis() - startTime) / 1000 <= 59) {
                    try {
                        handler.post(new Runnable() {
                            public void run() {
                                // Elapsed time is taken when the runnable runs on the main thread,
                                // measured from the startTime captured by the loop.
                                elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000L);
                                if (progressListener != null) {
                                    progressListener.onProgress(elapsedSeconds, getAmplitude());
                                }
                            }
                        });
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    public void stopRecording() {
        recording = false;
        try {
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            recorder.stop();
        } catch (RuntimeException e) {
            DebugLog.log("RuntimeException", Log.getStackTraceString(e) + 2);
        }
        recorder.release();
        recorder = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The length comes from the file's own metadata. When that metadata is absent, or the
        // file is no valid recording (a stop that failed), recordedSeconds is left unchanged.
        try {
            retriever.setDataSource(outputUri.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                parseDuration(duration);
            }
        } catch (RuntimeException ignored) {
        }
    }

    public int getRecordedSeconds() {
        return recordedSeconds;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgress(int elapsed, int amplitude);
    }
}
