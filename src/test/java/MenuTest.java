/*
 * Checks both soft-key menus. The main menu has eight entries and Back returns from it. Start game
 * goes into play without the title pages. Pausing shows the game menu, and Back resumes play. New
 * game returns to the attract loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {

    @Test
    public void softKeysOpenTheMainAndGameMenusAndTheirEntriesWork() {
        Emu.start();
        Emu.key(Emu.SOFT_LEFT);
        Emu.await("main menu", () -> Emu.current() == Emu.get(Emu.main, "mainMenu"));
        List menu = (List) Emu.current();
        assertEquals(8, menu.size());
        assertEquals("Start game", menu.getString(0));
        Emu.command(Emu.main.backCommand);
        Emu.await("attract loop", () -> Emu.current() == Emu.main);

        Emu.key(Emu.SOFT_LEFT);
        Emu.choose("Start game");
        Emu.await("play without the title pages", () -> Emu.game.state == 3);
        assertFalse(Emu.game.showingTitle);

        Emu.pause();
        assertSame(Emu.get(Emu.main, "gameMenu"), Emu.current());
        Emu.resume();
        // A stateTimer that changes after resume shows that the game thread is running frames
        // again.
        int timer = Emu.game.stateTimer;
        Emu.await("game runs on", () -> Emu.game.stateTimer != timer);

        Emu.pause();
        Emu.choose("New game");
        Emu.await("attract loop", () -> Emu.current() == Emu.main && (Integer) Emu.get(Emu.main, "phase") == 2);
    }
}
