/*
 * Uses keys 1 and 5 to pass the title and controls pages and move the highlight to the second
 * mode, then checks that play starts in mode 1 with its eight-boat wave.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {

    @Test
    public void keysLeadThroughIntroAndControlsIntoPlayInTheChosenMode() {
        Emu.start();
        Emu.keyUntil('1', "title page", () -> Emu.game.showingTitle && Emu.game.isShown());
        assertEquals(0, Emu.game.menuSelection);
        Emu.keyUntil('5', "controls page", () -> Emu.game.menuSelection == 1);
        assertTrue(Emu.game.menuAtStart);
        Emu.keyUntil('1', "highlight on the second mode", () -> !Emu.game.menuAtStart);
        Emu.keyUntil('5', "play", () -> Emu.game.state == 3);
        assertEquals(1, Emu.game.mode);
        assertEquals(8, Emu.game.waveBoats);
    }
}
