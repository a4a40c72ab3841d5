/*
 * Static helpers used by the game: key classification, lights, vibration and tone playback through
 * the Nokia device and sound APIs, image loading from the jar, clipped drawing, and single-record
 * storage in RMS. Device and image failures are swallowed so those calls degrade to no-ops or
 * null, while the record helpers pass errors to their caller.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameUtil {

    private GameUtil() {
    }
    
    public static final byte version = 2;
    
    /** Returns true if the key is a menu shortcut. */
    public static boolean isActionKey(int key) {
        if (key == -6 || key == -7 || key == -5) {
            return true;
        }
        return false;
    }

    /** Always returns -1. */
    public static int getValue(String name) {
        return -1;
    }

    /** Switches the device lights on; the argument is ignored. */
    public static void setBacklight(boolean on) {
        try {
            DeviceControl.setLights(0, 100);
        } catch (Exception e) { }
    }

    /**
     * Returns -1 whatever the arguments.
     */
    public static int getSetting(String name, String defaultVal) {
        return -1;
    }

    /** Vibrate the device for len milliseconds. */
    public static void vibrate(int len) {
        // Checked here so the menu's vibra toggle governs every vibration.
        if (GameCanvas.vibraOn) {
            try {
                DeviceControl.startVibra(50, len);
            } catch (Exception e) { }
        }
    }
    
    /** Play a tone with the Nokia Sound API */
    public static void playTone(int freq, int len) {
        try {
            Sound sd = new Sound(freq, len);
            sd.play(1);
        } catch (Exception e) { }
    }
    
    /** Load image from resources */
    public static Image loadImage(String name) {
        try {
            // Names map to PNGs at the jar root, e.g. "logo" becomes "/logo.png"; a missing image
            // returns null.
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }
    
    /** Clip image to screen coordinates cx1,cy1 - cx1+iw,cy1+ih */
    public static void drawClipped(Image img, int ix1, int iy1, int iw, int ih, javax.microedition.lcdui.Graphics gg, int cx1, int cy1) {
        // The clip is left set, so the caller's later drawing on gg stays clipped. Example: ix1 =
        // 16, cx1 = 40 draws the image at x = 24, putting its column 16 at screen column 40.
        gg.setClip(cx1, cy1, iw, ih);
        gg.drawImage(img, cx1 - ix1, cy1 - iy1, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Reads only record 1; opening with false throws when the store does not exist, which callers
     * such as loadOptions catch.
     */
    public static byte [] readRecord(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
    
    /**
     * Keeps one record: the first write adds it, later writes overwrite record 1.
     */
    public static void writeRecord(String name, byte [] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 1) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }
}
