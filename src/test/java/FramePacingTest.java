import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FramePacingTest {

    @Test
    public void aFrameTakesAtLeastFiftyMilliseconds() {
        Emu.start();
        Emu.startGame(0);
        int first = Emu.game.stateTimer;
        long start = System.currentTimeMillis();
        Emu.await("ten frames", () -> Emu.game.stateTimer <= first - 10);
        long elapsed = System.currentTimeMillis() - start;
        // The first of the ten frames may have begun before the clock was read.
        assertTrue("ten frames took " + elapsed + " ms", elapsed >= 9 * 50);
    }
}
