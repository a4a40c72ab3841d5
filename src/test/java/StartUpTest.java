/*
 * Starting from an empty record store must reach the attract loop, with both modes holding the ten
 * default scores all named MrG, and with no Options record created.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void startReachesAttractLoopWithDefaultScores() throws Exception {
        Emu.start();
        assertEquals(2, ((Integer) Emu.get(Emu.main, "phase")).intValue());
        int[] defaults = {2000, 1500, 1250, 1000, 800, 600, 400, 300, 200, 100};
        for (int mode = 0; mode < 2; mode++) {
            assertArrayEquals(defaults, SubHuntCanvas.highScores[mode]);
            for (int n = 0; n < 10; n++) assertEquals("MrG", SubHuntCanvas.highScoreNames[mode][n]);
        }
        // With create set to false, a missing store throws RecordStoreNotFoundException, so a
        // normal return fails the test.
        try {
            RecordStore.openRecordStore("Options", false);
            fail("Options record exists");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
