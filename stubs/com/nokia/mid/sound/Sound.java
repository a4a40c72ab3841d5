// Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is a
// device, so play and stop print one line saying what the phone would do.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final String description;

    public Sound(int frequency, long duration) {
        description = "tone " + frequency + " Hz for " + duration + " ms";
    }

    public Sound(byte[] data, int type) {
        description = "tune of " + data.length + " bytes";
    }

    public void play(int loops) {
        System.out.println("Sound: play " + description + ", " + loops + " time(s)");
    }

    public void stop() {
        System.out.println("Sound: stop " + description);
    }
}
