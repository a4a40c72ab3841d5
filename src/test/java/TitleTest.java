import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {

    @Test
    public void keysLeadThroughIntroAndControlsIntoPlayInTheChosenMode() {
        Emu.start();
        Emu.keyUntil('1', "title page", () -> Emu.level.showingTitle && Emu.level.isShown());
        assertEquals(0, Emu.level.menuSelection);
        Emu.keyUntil('5', "controls page", () -> Emu.level.menuSelection == 1);
        assertTrue(Emu.level.menuAtStart);
        Emu.keyUntil('1', "highlight on the second mode", () -> !Emu.level.menuAtStart);
        Emu.keyUntil('5', "play", () -> Emu.level.state == 3);
        assertEquals(1, Emu.level.playerIndex);
        assertEquals(8, Emu.level.waveBoats);
    }
}
