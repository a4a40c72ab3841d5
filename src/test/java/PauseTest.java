/*
 * Pauses play, checks that stateTimer holds still for 300 ms, then resumes and waits for it to
 * change.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

    @Test
    public void theMenuPausesTheGameAndBackResumesIt() {
        Emu.start();
        Emu.startGame(0);
        Emu.pause();
        int timer = Emu.game.stateTimer;
        Emu.sleep(300);
        assertEquals(timer, Emu.game.stateTimer);
        Emu.resume();
        Emu.await("game runs on", () -> Emu.game.stateTimer != timer);
    }
}
