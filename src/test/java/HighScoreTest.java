/*
 * Plays one game into the mode 0 high-score table. The score is set while paused, and a missile
 * then ends the last life. The name typed in the prompt lands in memory and in the AH1Scores
 * record, and loadScores reads it back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class HighScoreTest {

    @Test
    public void aBeatenEntryAsksForANameAndIsSavedAndReadBack() throws Exception {
        Emu.start();
        Emu.startGame(0);
        SubHuntCanvas game = Emu.game;
        Emu.pause();
        // 1300 lies between the defaults 1500 and 1250, so it goes third, ACE at index 2, and
        // every lower entry moves down one place, which drops the last default of 100.
        game.score = 1300;
        // With the next bonus raised above 1300, painting grants no extra life, so the single life
        // left is lost to the missile.
        game.nextBonusScore = 2000;
        game.lives = 1;
        game.level = 1;
        Emu.missileUnderPlayer();
        Emu.resume();
        Emu.await("game over", () -> game.state == 12);
        Emu.keyUntil('5', "name prompt", () -> Emu.current() instanceof TextBox);
        // The prompt is shown before askText waits for Ok.
        Emu.awaitGameWaitingIn("askText");
        TextBox box = (TextBox) Emu.current();
        assertEquals(8, box.getMaxSize());
        box.setString("ACE");
        Emu.command(Emu.main.okCommand);
        Emu.await("attract loop", () -> Emu.current() == Emu.main && (Integer) Emu.get(Emu.main, "phase") == 2);

        assertArrayEquals(new int[] {2000, 1500, 1300, 1250, 1000, 800, 600, 400, 300, 200}, SubHuntCanvas.highScores[0]);
        assertEquals("ACE", SubHuntCanvas.highScoreNames[0][2]);
        assertEquals("MrG", SubHuntCanvas.highScoreNames[0][3]);
        // The record holds a UTF name and then an int score for each entry, so skipping two pairs
        // reaches the third entry.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Device.readRecord("AH1Scores")));
        for (int n = 0; n < 2; n++) {
            saved.readUTF();
            saved.readInt();
        }
        assertEquals("ACE", saved.readUTF());
        assertEquals(1300, saved.readInt());

        // The entry is cleared in memory first, so the asserts below show that loadScores restored
        // it from the record.
        SubHuntCanvas.highScores[0][2] = 0;
        SubHuntCanvas.highScoreNames[0][2] = "";
        Emu.call(game, "loadScores");
        assertEquals(1300, SubHuntCanvas.highScores[0][2]);
        assertEquals("ACE", SubHuntCanvas.highScoreNames[0][2]);
    }
}
