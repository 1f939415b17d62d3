/*
 * Captures mono 16-bit microphone audio and estimates its pitch. The constructor picks a working
 * sample rate and reads the volume threshold from ConfigStore. start() launches a RecordingThread
 * that keeps reading buffers and, for loud ones, stores the native mjl_process result in pitch,
 * which getPitch() returns. stop() clears the shared recording flag to end that loop and releases
 * the recorder.
 */
package com.renlara.voilintuner.Service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Map;

public class AudioService {
    Context context;
    RecordingThread recordingThread;
    int sampleRate;
    int bufferSize;
    AudioRecord recorder;
    volatile boolean recording;
    float pitch;
    int threshold;

    public AudioService(Context context) {
        this.context = context;
        // Try to find a suitable sample rate for the env
        int[] rates = new int[]{22050, 16000, 12500, 8000, 44100, 4000};
        this.sampleRate = 44100;
        for (int i : rates) {
            this.sampleRate = i;
            this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Success?
            if (this.bufferSize > 0) {
                // Try to allocate
                this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
                if (this.recorder != null) {
                    break;
                }
            }
        }
        this.recording = false;
        this.pitch = 0;

        // Get threshold of volume from configuration
        ConfigStore configStore = new ConfigStore(context);
        Map settings = configStore.getSettings();
        // Mic setting 0 to 10 gives a peak-amplitude threshold of 2000 to 12000, and the default 5
        // gives 7000. It is read only here, so a new setting applies to the next AudioService.
        threshold = Integer.valueOf((String) settings.get("mic")) * 1000 + 2000;
    }

    public native float mjl_process(short[] buffer, int size, float sampleRate);

    public float getPitch() {
        return this.pitch;
    }

    public void start() {
        if (!this.recording) {
            this.recording = true;
            // stop() releases the recorder, so a start after it needs a new one, made as above.
            if (this.recorder == null && this.bufferSize > 0) {
                this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            }
            if (this.recordingThread == null) {
                this.recordingThread = new RecordingThread(this);
            }
            this.recordingThread.start();
        }
    }

    public void stop() {
        this.recording = false;
        this.recordingThread = null;
        this.recorder.release();
        this.recorder = null;
    }

    static {
        System.loadLibrary("mjl");
    }
}
