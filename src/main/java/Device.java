import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Device {

    private Device() { }
    
	public static boolean isExitKey( int keyCode)
    {
        // Only these three key codes count as exit keys.
        if (keyCode == -6 || keyCode == -7
                || keyCode == -5) return true;
        return false;
	}
	public static void setBacklight( boolean on)
	{
		DeviceControl.setLights(0, on ? 100 : 0);
	}
	public static void vibrate( int duration) 
	{
		if (MainScreen.vibraEnabled) {
			try {
				// Stopping first replaces any running vibration with the new duration.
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
            // Names resolve as "/" + name + ".png"; a failure is printed and gives null.
            image = Image.createImage("/" + url + ".png");
      }
      catch (Exception e)
      {
    		  System.out.println("IMAGE: " + url);
              e.printStackTrace();
      }
      return image;
     }
	public static byte[] readRecord(String name) throws Exception {
        RecordStore list;
        // Throws when the store does not exist; only record 1 is read.
        list = RecordStore.openRecordStore(name, false);
        try {
            return list.getRecord(1);
        } finally {
            list.closeRecordStore();
        }
    }
    public static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore list;
        list = RecordStore.openRecordStore(name, true);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(data, 0, data.length);
            byte[] binary = baos.toByteArray();
            // Keeps one record at id 1, overwriting it once it exists; the store is created on
            // first write.
            if (list.getNumRecords() == 1)
                list.setRecord(1, binary, 0, binary.length);
            else
                list.addRecord(binary, 0, binary.length);
        } finally {
            list.closeRecordStore();
        }
	}
}
