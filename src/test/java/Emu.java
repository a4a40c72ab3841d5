import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/** Starts Start in the headless emulator (one per JVM) and drives it as a user would. */
class Emu {
    static final int SOFT_LEFT = -6, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, HASH = 35;

    static MainScreen main;
    static SubHuntCanvas game;

    /** Starts the MIDlet at 128x128 with an empty record store and waits for the attract loop. */
    static void start() {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--propertiesjad", System.getProperty("jad"), "--resizableDevice", "128", "128", "Start"});
        await("MainScreen shown", () -> Start.display != null && Start.display.getCurrent() instanceof MainScreen);
        main = (MainScreen) Start.display.getCurrent();
        game = (SubHuntCanvas) get(main, "game");
        await("attract loop", () -> (Integer) get(main, "phase") == 2);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return Start.display.getCurrent();
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /**
     * A key in play, pressed as a user's next press comes: once the game has read the previous key.
     */
    static void press(int code) {
        await("previous key read", () -> game.lastKey == 0);
        display().keyPressed(code);
    }

    /** Presses the key again every half second until the condition holds: a wait drops earlier keys. */
    static void keyUntil(int code, String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            key(code);
            long step = System.currentTimeMillis() + 500;
            while (System.currentTimeMillis() < step) {
                if (condition.getAsBoolean()) return;
                sleep(10);
            }
        }
        fail("timed out: " + what);
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what);
            sleep(10);
        }
    }

    /** Chooses the entry that starts with label in the menu on screen. */
    static void choose(String label) {
        await("menu shown", () -> current() instanceof List);
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(label)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no menu entry " + label);
    }

    static void command(Command command) {
        display().commandAction(command, current());
    }

    /** From the attract loop through the title and controls pages into play in the given mode. */
    static void startGame(int mode) {
        keyUntil('1', "title page", () -> game.showingTitle && game.isShown());
        keyUntil('5', "controls page", () -> game.menuSelection == 1);
        if (mode == 1) keyUntil('1', "second mode", () -> !game.menuAtStart);
        keyUntil('5', "play", () -> game.state == 3);
    }

    /** A soft key in the game: the game menu is shown and the game thread waits. */
    static void pause() {
        key(SOFT_LEFT);
        await("menu", () -> current() instanceof List);
        awaitGameWaitingIn("waitWhilePaused");
    }

    /** Until the game thread is in Object.wait called from the given method: a notify sent before is lost. */
    static void awaitGameWaitingIn(String method) {
        Thread gameThread = (Thread) get(main, "thread");
        await("game waits in " + method, () -> {
            StackTraceElement[] stack = gameThread.getStackTrace();
            int i = 0;
            while (i < stack.length && stack[i].getClassName().equals("java.lang.Object")) i++;
            return i > 0 && i < stack.length && stack[i].getMethodName().equals(method);
        });
    }

    /** Back from the menu to the game. */
    static void resume() {
        command(main.backCommand);
        await("game shown", () -> game.isShown());
    }

    /** With the game paused: a missile that reaches the helicopter in two frames. */
    static void missileUnderPlayer() {
        game.fireMissile(game.playerX - game.scrollX, game.playerY + 20, -1);
    }

    static Object get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object owner, String name) {
        try {
            Method m = owner.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
