/*
 * Loads short tone sequences for the game's effects from one resource and plays them by index. The
 * sounds array and play counter are static, so all instances and the static playSound share them;
 * until a constructor fills the array, playSound plays nothing.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayer {

	
	
	static Sound[] sounds;
	
	static int playCount;
	Sound lastSound;

	
	public SoundPlayer() {
		try {
			
			// Chunks are read back to back with fixed lengths, so the resource layout must match
			// this order; one 14-byte chunk is skipped, and slot 9 stays null.
			InputStream in = openResource("/ott");
			
			sounds= new Sound[10];
			
			sounds[0] = new Sound(readBytes(in, 57), Sound.FORMAT_TONE);
			sounds[1] = new Sound(readBytes(in, 21), Sound.FORMAT_TONE);
			sounds[2] = new Sound(readBytes(in, 16), Sound.FORMAT_TONE);
			sounds[3] = new Sound(readBytes(in, 18), Sound.FORMAT_TONE);
			sounds[4] = new Sound(readBytes(in, 16), Sound.FORMAT_TONE);
			readBytes(in, 14);
			sounds[5] = new Sound(readBytes(in, 26), Sound.FORMAT_TONE);
			sounds[6] = new Sound(readBytes(in, 14), Sound.FORMAT_TONE);
			sounds[7] = new Sound(readBytes(in, 18), Sound.FORMAT_TONE);
			sounds[8] = new Sound(readBytes(in, 35), Sound.FORMAT_TONE);

			playCount = 0;
		    in.close();			
			
		}
		
		catch (Exception e) {
			System.out.println("!!!" +e);
		}
		
	}

	
	static void preload()
	{
	}
	
	public static void playSound(int id)
	{
		
		if ( MainScreen.soundEnabled)
		{
			if (sounds==null) {
				preload();
			}
			try {
				// An empty slot or an index past the array is swallowed here; playCount counts
				// every call, even with sound off.
				sounds[id].play(1);
			}
			catch (Exception e) {
			}

		}
		playCount++;
		
	}
	
	// make sure all current sounds are not playing
	public void stopAll()
	{
		if (sounds!=null)
		{
			for (int q=0; q < sounds.length; q++) {
				if (sounds[q]!=null) sounds[q].stop();
			}
		}
		
	}
	
	public int getPlayCount()
	{
		return playCount;
	}
	
	public void resetPlayCount()
	{
		playCount = 0;
	}

	
	public void vibrate(int duration)
	{
		if ( MainScreen.vibraEnabled) {
			
			Device.vibrate(duration);
		}
	}

	
	public byte[] readBytes( InputStream inputStream, int length) {

		// Returns null, not a short array, when the stream ends before length bytes.
		byte[] data = new byte[length];

		try {
			new DataInputStream(inputStream).readFully(data);
		} catch (Exception e) {
			data = null;
		}

		return data;
	}
	
	
	public InputStream openResource(String url) throws IOException {

		// Resolves url through the String class; a leading slash makes it an absolute path in the
		// JAR.
		return url.getClass().getResourceAsStream(url);

	}
}
