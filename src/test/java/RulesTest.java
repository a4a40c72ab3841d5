/*
 * Checks the rules on fresh canvases built on the running MainScreen, driving update, hit and
 * paint methods by hand. It covers wave sizes, hit areas, pickups, level pay, extra lives, the
 * score record, submarine entry, stream reads and sprite cells.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on a game canvas of the running program's own. */
public class RulesTest {

    @BeforeClass
    public static void startProgram() {
        Emu.start();
    }

    /**
     * Mode and level are set between resetLevel and startWave, so the wave is computed from them.
     */
    static SubHuntCanvas game(int mode, int level) {
        SubHuntCanvas game = new SubHuntCanvas(Emu.main);
        game.loadGameImages();
        game.loadPlayImages();
        game.resetLevel();
        game.mode = mode;
        game.level = level;
        game.startWave();
        return game;
    }

    @Test
    public void waveSizesAndRatesFollowLevelAndMode() {
        // Each row is mode, level, then the expected boats, submarines, spawn rate and submarine
        // interval; in mode 0, for example, level 9 gives 9 boats and a spawn rate of 17.
        int[][] cases = { // mode, level, boats, submarines, spawn rate, submarine interval
            {0, 0, 2, 0, 26, 52}, {0, 3, 5, 1, 23, 57}, {0, 9, 9, 2, 17, 51}, {1, 0, 8, 1, 20, 80}, {1, 10, 12, 3, 10, 30}};
        for (int[] c : cases) {
            SubHuntCanvas game = game(c[0], c[1]);
            assertArrayEquals(c, new int[] {c[0], c[1], game.waveBoats, game.waveSubs, game.spawnRate, game.subInterval});
        }
    }

    @Test
    public void theLastLevelsStillLaunchBoatsAndSubmarines() {
        for (int level = 19; level <= 20; level++) {
            SubHuntCanvas game = game(1, level);
            // Up to 500 update frames must launch every boat and submarine of the wave on levels
            // 19 and 20.
            for (int frame = 0; frame < 500 && (game.boatsLaunched < game.waveBoats || game.subsSpawned < game.waveSubs); frame++) {
                game.updateBoats();
                game.updateSubmarines();
            }
            assertEquals(game.waveBoats, game.boatsLaunched);
            assertEquals(game.waveSubs, game.subsSpawned);
        }
    }

    @Test
    public void chargesHitOnlyLiveBoatsInsideTheSprite() {
        SubHuntCanvas game = game(0, 0);
        // With the boat at 50,60, a hit needs x from 49 to 71 and y from 59 to 65, so 48, 72, y 58
        // and y 66 miss; a boat of kind 3 is not hit at all.
        game.spawnBoat(50, 0, 1);
        game.boatY[0] = 60;
        game.chargeCount = 1;
        int[][] points = {{49, 59, 1}, {48, 59, 0}, {71, 65, 1}, {72, 65, 0}, {60, 58, 0}, {60, 66, 0}};
        for (int[] p : points) {
            game.chargeX[0] = p[0];
            game.chargeY[0] = p[1];
            assertEquals(p[2] == 1 ? 0 : -1, game.findBoatHit(0));
        }
        game.chargeX[0] = 60;
        game.chargeY[0] = 60;
        game.boatKinds[0] = 3;
        assertEquals(-1, game.findBoatHit(0));
    }

    @Test
    public void missilesAndPickupsHitTheHelicopterByItsWidthAndHeight() {
        SubHuntCanvas game = game(0, 1);
        // With the helicopter at 60,10, tilt 3 and no scroll, y 20 hits at x 52 and 68 but not at
        // 51 or 69; y 5 hits and y 1 and 26 miss; tilt 6 makes 60,21 miss.
        game.scrollX = 0;
        game.playerX = 60;
        game.playerY = 10;
        game.playerTilt = 3;
        game.missileCount = 1;
        int[][] missiles = {{60, 20, 1}, {52, 20, 1}, {51, 20, 0}, {68, 20, 1}, {69, 20, 0}, {60, 26, 0}, {60, 5, 1}, {60, 1, 0}};
        for (int[] m : missiles) {
            game.missileX[0] = m[0];
            game.missileY[0] = m[1];
            assertEquals(m[0] + "," + m[1], m[2] == 1, game.missileHitsPlayer(0));
        }
        game.playerTilt = 6;
        game.missileY[0] = 21;
        game.missileX[0] = 60;
        assertFalse(game.missileHitsPlayer(0));
        game.pickupCount = 1;
        // A pickup on y 20 hits at x 72 but not at 73.
        game.pickupX[0] = 73;
        game.pickupY[0] = 20;
        assertFalse(game.pickupHitsPlayer(0));
        game.pickupX[0] = 72;
        assertTrue(game.pickupHitsPlayer(0));
    }

    @Test
    public void pickupsGiveALifeFreeShotsOrHeavyCharges() {
        SubHuntCanvas game = game(0, 0);
        game.state = 3;
        game.playerX = 60;
        game.playerY = 10;
        // Each pickup kind is placed under the helicopter and collected in turn; together they
        // raise lives from 3 to 4, turn on power-ups 1 and 2 with a timer of 300 on 2, and leave
        // ammo[0] at 0.
        for (int kind = 0; kind < 3; kind++) {
            game.ammo[0] = 0;
            game.addPickup(60, 20, 1);
            game.pickupFlags[0] = kind;
            game.updatePickups();
            assertEquals(0, game.pickupCount);
        }
        assertEquals(4, game.lives);
        assertTrue(game.powerUpActive[1] && game.powerUpActive[2]);
        assertEquals(300, game.powerUpTimers[2]);
        assertEquals(0, game.ammo[0]);

        // With the power-ups on, game action 5 drops a charge with flag 2 and leaves ammo[0] at 1.
        game.ammo[0] = 1;
        game.onGameAction(5);
        assertEquals(1, game.ammo[0]);
        assertEquals(2, game.chargeFlags[0]);
    }

    @Test
    public void aLevelPaysPerBoatAndAPerfectWaveBonus() {
        // Pay is boats × 2 × (level + 1). Two boats make the whole level 0 wave, so 4 plus a 20
        // bonus gives 24. At level 1, pressing 5 after one frame gives 8. A whole wave of 4 at
        // level 2 gives 24 plus a 60 bonus.
        SubHuntCanvas game = game(0, 0);
        game.boatsHit = 2;
        game.setState(4, 1);
        for (int frame = 0; frame < 100 && game.level == 0; frame++) game.updateGameState();
        assertEquals(2 * 2 + 20, game.score);
        assertEquals(1, game.level);

        game.boatsHit = 2;
        game.setState(4, 1);
        game.score = 0;
        game.updateGameState();
        game.keyPressed('5');
        assertEquals(2 * 2 * 2, game.score);
        assertEquals(2, game.level);

        game.boatsHit = game.waveBoats;
        game.setState(4, 1);
        game.score = 0;
        for (int frame = 0; frame < 100 && !(game.state == 5 && game.bonusAwarded); frame++) game.updateGameState();
        game.keyPressed('5');
        assertEquals(4 * 2 * 3 + 20 * 3, game.score);
        assertEquals(3, game.level);
    }

    @Test
    public void extraLivesAtFiveHundredThenEachDoubling() {
        SubHuntCanvas game = game(0, 0);
        game.setState(3, 0);
        Image screen = Image.createImage(128, 128);
        int[] scores = {499, 500, 999, 1000, 1999, 2000};
        int[] lives = {3, 4, 4, 5, 5, 6};
        // paint grants the extra lives, so painting each score in turn adds one life on reaching
        // 500, 1000 and 2000, and none at 499, 999 or 1999.
        for (int n = 0; n < scores.length; n++) {
            game.score = scores[n];
            game.paint(screen.getGraphics());
            assertEquals("score " + scores[n], lives[n], game.lives);
        }
    }

    @Test
    public void aShortScoreRecordGivesTheDefaults() throws Exception {
        // A record with one entry is too short, so loadScores falls back to the defaults and
        // writes them back as 2 modes × 10 entries × (2-byte length + 3-byte MrG + 4-byte int) =
        // 180 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(bytes);
        record.writeUTF("ACE");
        record.writeInt(5000);
        Device.writeRecord("AH1Scores", bytes.toByteArray());
        Emu.call(Emu.game, "loadScores");
        assertEquals("MrG", SubHuntCanvas.highScoreNames[0][0]);
        assertEquals(2000, SubHuntCanvas.highScores[0][0]);
        assertEquals(2 * 10 * (2 + 3 + 4), Device.readRecord("AH1Scores").length);
    }

    @Test
    public void aSubmarineEnteringFromTheRightStaysInPlay() {
        SubHuntCanvas game = game(1, 0);
        // A submarine placed 24 pixels past the right edge, moving with direction -1, must still
        // be counted after one update.
        game.spawnSubmarine(game.getWidth() + 24, -1, 1);
        game.updateSubmarines();
        assertEquals(1, game.subCount);
    }

    @Test
    public void soundClipsAreReadWholeFromAStreamThatGivesFewerBytesPerRead() {
        // The stream returns at most one byte per read, so readBytes must keep reading until it
        // has the count asked for; the second call shows the first call took exactly three bytes.
        InputStream oneByteARead = new FilterInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5})) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertArrayEquals(new byte[] {1, 2, 3}, Emu.main.soundPlayer.readBytes(oneByteARead, 3));
        assertArrayEquals(new byte[] {4, 5}, Emu.main.soundPlayer.readBytes(oneByteARead, 2));
    }

    @Test
    public void aSpriteSheetIsCutIntoCellsAndDrawsOneCell() {
        // Cutting the sheet into 4 by 2 cells gives 18 by 16 frames. On the new image, which
        // starts white, the drawn cell covers x 10 to 27 of row 10, exactly one frame width, and
        // leaves x 9 and x 28 white.
        SpriteSheet chop = new SpriteSheet(1, "chop", 4, 2);
        assertEquals(18, chop.frameWidth);
        assertEquals(16, chop.frameHeight);
        Image screen = Image.createImage(40, 40);
        chop.drawFrame(screen.getGraphics(), 5, 10, 10, 20);
        int[] row = new int[40];
        screen.getRGB(row, 0, 40, 0, 10, 40, 1);
        assertEquals(0xffffffff, row[9]);
        assertTrue(row[10] != 0xffffffff && row[27] != 0xffffffff);
        assertEquals(0xffffffff, row[28]);
    }
}
