/*
 * Runs the capture loop for AudioService until its volatile recording flag turns false, then stops
 * the recorder.
 */
package com.renlara.voilintuner.Service;

final class RecordingThread extends Thread {
    final AudioService service;

    RecordingThread(AudioService service) {
        this.service = service;
    }

    public void run() {
        try {
            short[] buffer = new short[this.service.bufferSize];
            int read;
            int maxVolume;
            this.service.recorder.startRecording();
            this.service.recording = true;
            while (this.service.recording) {
                read = this.service.recorder.read(buffer, 0, this.service.bufferSize);
                maxVolume = 0;
                // Peak absolute sample of this read; a negative read result skips the loop and
                // leaves it 0.
                for (int i = 0; i < read; i++) {
                    if (Math.abs(buffer[i]) >= maxVolume) {
                        maxVolume = Math.abs(buffer[i]);
                    }
                }
                // Only analyse buffers loud enough to pass the threshold
                if (maxVolume > this.service.threshold) {
                    // Quiet buffers leave pitch at its previous value, so getPitch keeps returning
                    // the last loud reading.
                    this.service.pitch = this.service.mjl_process(buffer, read, this.service.sampleRate);
                }
            }
            this.service.recorder.stop();
        } catch (Exception e) {
            // Any exception from the recorder or the native call is logged and ends the thread.
            e.printStackTrace();
        }
        super.run();
    }
}
