/*
 * Exits through the main menu and checks what exit leaves behind: the Options record written as
 * two 1 bytes, the game thread field cleared, and the MIDlet destroyed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSavesTheOptionsAndEndsTheMidlet() throws Exception {
        Emu.start();
        Emu.key(Emu.SOFT_LEFT);
        Emu.choose("Exit game");
        assertArrayEquals(new byte[] {1, 1}, Device.readRecord("Options"));
        assertNull(Emu.get(Emu.main, "thread"));
        Emu.await("MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Start));
    }
}
