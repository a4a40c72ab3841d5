/*
 * Checks that Top ten switches from the second high-score page to the first. It then checks that
 * Reset top ten restores the default scores in memory and in the AH1Scores record after a changed
 * entry was saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TopTenTest {

    /** The high-score page an image shows, told by its banner's colour; -1 for any other image. */
    static int page(Object shown) {
        // The back buffer is ruled out, so only a separate page image is matched.
        if (shown == null || shown == Emu.get(Emu.main, "backBuffer")) return -1;
        for (int n = 0; n < 2; n++) {
            // Pixel 64,15 of the shown image is compared with pixel 50,5 of each mode's banner, so
            // the two pages are told apart by banner colour alone.
            if (pixel((Image) shown, 64, 15) == pixel(Emu.game.topBannerImages[n], 50, 5)) return n;
        }
        return -1;
    }

    static Object shown() {
        return Emu.get(Emu.main, "pendingImage");
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void topTenShowsTheFirstPageAndResetRestoresTheDefaults() throws Exception {
        Emu.start();
        // Waiting for the second page first makes the switch to page 0 observable.
        Emu.await("second high-score page", () -> page(shown()) == 1);
        Object second = shown();
        Emu.key(Emu.SOFT_LEFT);
        Emu.choose("Top ten");
        Emu.await("next page", () -> shown() != second);
        assertEquals(0, page(shown()));

        // A changed mode 1 entry is saved first, so the reset has something to overwrite in memory
        // and in the record.
        SubHuntCanvas.highScores[1][0] = 9000;
        SubHuntCanvas.highScoreNames[1][0] = "ACE";
        Emu.call(Emu.game, "saveScores");
        Emu.key(Emu.SOFT_LEFT);
        Emu.choose("Reset top ten");
        int[] defaults = {2000, 1500, 1250, 1000, 800, 600, 400, 300, 200, 100};
        // The record lists mode 0's ten name and score pairs, then mode 1's.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Device.readRecord("AH1Scores")));
        for (int mode = 0; mode < 2; mode++) {
            assertArrayEquals(defaults, SubHuntCanvas.highScores[mode]);
            for (int n = 0; n < 10; n++) {
                assertEquals("MrG", saved.readUTF());
                assertEquals(defaults[n], saved.readInt());
            }
        }
    }
}
