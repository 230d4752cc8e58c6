/*
 * Stand-in for Nokia's tone player (com.nokia.mid.sound.Sound), a phone device that no registry
 * serves: it takes the tone data and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
