// Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The phone's lights and
// vibrator are devices, so each call prints one line saying what the phone would do.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int light, int level) {
        System.out.println("DeviceControl: light " + light + " at level " + level);
    }

    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl: vibrate " + duration + " ms at " + frequency);
    }

    public static void stopVibra() {
        System.out.println("DeviceControl: vibration stopped");
    }
}
