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
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loop) {
        // Stays true, though Nokia's Sound stops once its loops end.
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        data = null;
    }
}
