/*
 * Toggles Sound and Vibra from the main menu and checks the two saved option bytes after each
 * choice. It then checks the labels in both menus and the values loadOptions reads back. Last, it
 * checks that a hit in play prints no sound or vibration line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void soundAndVibraToggleTheirLabelsAreSavedReadBackAndSilenceTheGame() throws Exception {
        Emu.start();
        Emu.key(Emu.SOFT_LEFT);
        Emu.choose("Sound");
        // The first byte is sound and the second is vibra, and each choice is already saved when
        // the menu returns.
        assertArrayEquals(new byte[] {0, 1}, Device.readRecord("Options"));
        Emu.choose("Vibra");
        assertArrayEquals(new byte[] {0, 0}, Device.readRecord("Options"));
        for (String menu : new String[] {"mainMenu", "gameMenu"}) {
            List list = (List) Emu.get(Emu.main, menu);
            assertEquals("Sound (off)", list.getString(1));
            assertEquals("Vibra (off)", list.getString(2));
        }

        // Both flags are set to true first, so loadOptions must restore false from the record.
        MainScreen.soundEnabled = true;
        MainScreen.vibraEnabled = true;
        Emu.call(Emu.main, "loadOptions");
        assertFalse(MainScreen.soundEnabled);
        assertFalse(MainScreen.vibraEnabled);

        // Sound and DeviceControl print one line per play or vibration, so the captured output
        // shows whether the game called them, and finally restores System.out even if a wait times
        // out.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Emu.command(Emu.main.backCommand);
            Emu.startGame(0);
            Emu.pause();
            Emu.game.level = 1;
            Emu.missileUnderPlayer();
            Emu.resume();
            Emu.await("hit", () -> Emu.game.lives == 2);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("Sound: play"));
        assertFalse(printed.toString(), printed.toString().contains("vibrate"));
    }
}
