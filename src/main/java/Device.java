/*
 * Static helpers over the MIDP and Nokia UI APIs: key classification, backlight, vibration and
 * tone output gated by the MainScreen sound and vibra flags, PNG loading from the JAR root, and
 * storage of one byte array per record store. Vibration and tone failures are swallowed, image
 * failures yield null, and record failures reach the caller.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Device {

    private Device() { }
    
	public static boolean isExitKey( int keyCode)
    {
        if (keyCode == -6 || keyCode == -7
                || keyCode == -5) return true;
        return false;
	}
	public static void setBacklight( boolean on)
	{
		DeviceControl.setLights(0, on ? 100 : 0);
	}
	/**
	 * Stops any running vibration first, so each call restarts it with the new duration.
	 */
	public static void vibrate( int duration) 
	{
		if (MainScreen.vibraEnabled) {
			try {
				DeviceControl.stopVibra();
				DeviceControl.startVibra(50, duration);
			} catch (Exception e) {}
		}
	}
	public static void playTone(int note, int duration)
	{
		if (MainScreen.soundEnabled) {
			try {
			Sound s = new Sound(note, duration);
			s.play(1);
			}
			catch (Exception e) { }
		}
	}

    public static Image loadImage(String url)
    {
      Image image = null;
      try
      {
            image = Image.createImage("/" + url + ".png");
      }
      catch (Exception e)
      {
    		  System.out.println("IMAGE: " + url);
              e.printStackTrace();
      }
      return image;
     }
	/**
	 * Reads record 1 only; the store is opened without creating it, so a missing store throws to
	 * the caller, and it is closed even when reading fails.
	 */
	public static byte[] readRecord(String name) throws Exception {
        RecordStore store;
        store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }
    /**
     * Keeps one record per store: when exactly one exists it is overwritten as record 1, otherwise
     * the data is appended.
     */
    public static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store;
        store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 1)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
	}
}
