/*
 * Drives one game through these steps: flying left, dropping both charges, sinking a boat set
 * under a charge, losing a life to a missile, and losing the last life to reach state 15.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {

    @Test
    public void flyDropSinkGetHitAndLoseTheGame() {
        Emu.start();
        Emu.startGame(0);
        SubHuntCanvas game = Emu.game;
        int x = game.playerX;
        Emu.press(Emu.LEFT);
        Emu.await("flies left", () -> game.playerX < x);
        Emu.display().keyReleased(Emu.LEFT);

        // HASH drops from ammo index 1 and STAR from ammo index 0.
        Emu.press(Emu.HASH);
        Emu.display().keyReleased(Emu.HASH);
        Emu.await("right charge dropped", () -> game.ammo[1] == 1);
        Emu.press(Emu.STAR);
        Emu.display().keyReleased(Emu.STAR);
        Emu.await("second launcher ready", () -> game.fireCooldown == 0);
        Emu.press(Emu.STAR);
        Emu.display().keyReleased(Emu.STAR);
        Emu.await("left charge dropped", () -> game.ammo[0] == 1);
        Emu.await("charges under water", () -> game.chargeCount > 0 && game.chargeY[0] >= 50);

        Emu.pause();
        // The boat is spawned while paused, ten pixels left of and below the first charge, inside
        // the area findBoatHit checks, so the sinking charge meets it after resume.
        game.spawnBoat(game.chargeX[0] - 10, 0, 1);
        int boat = game.boatCount - 1;
        game.boatY[boat] = game.chargeY[0] + 10;
        int score = game.score;
        Emu.resume();
        Emu.await("boat sinks", () -> game.boatKinds[boat] == 3);
        // The boat sunk here scores two points.
        assertEquals(score + 2, game.score);

        Emu.pause();
        game.level = 1;
        Emu.missileUnderPlayer();
        Emu.resume();
        Emu.await("hit", () -> game.lives == 2);

        Emu.await("next try", () -> game.state == 3);
        Emu.pause();
        // With one life left, the next hit ends the game.
        game.lives = 1;
        Emu.missileUnderPlayer();
        Emu.resume();
        Emu.await("game over", () -> game.state == 12);
        Emu.keyUntil('5', "final screen", () -> game.state == 15);
    }
}
