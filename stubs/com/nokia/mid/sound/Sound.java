/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * It keeps the tone data, the gain and whether it is playing, and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int gain;
    private boolean playing;

    public Sound(byte[] data, int type) {
        if (data == null || type != FORMAT_TONE) {
            throw new IllegalArgumentException("Sound: unsupported data");
        }
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public void play(int loop) {
        playing = data != null;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        data = null;
    }
}
