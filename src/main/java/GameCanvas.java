/*
 * Runs the game's front end on its own thread: a loading screen with logo and progress bar, a
 * splash image, then a loop that cycles the logo and scoreboard images until a key is pressed,
 * hands control to Game.runGame, and shows the image for the result. Key presses wake the waiting
 * thread through keyLock, while the menu keys open an implicit List that toggles sound and vibra,
 * shows help or about, or starts, restarts and continues play. The static sound and vibra flags
 * are read from the "Options" record at start-up and saved on exit. promptText blocks its caller
 * on textLock until an OK command releases it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class GameCanvas extends FullCanvas implements Runnable, CommandListener {

    Thread gameThread;
    /**
     * Set by the constructor so the static progress methods can repaint; they need a constructed
     * canvas.
     */
    static GameCanvas instance;
    Image logoImage;
    Image splashImage;
    Image promptImage;
    /**
     * 0 makes paint draw the logo and progress bar; run sets 1 once assets and images are loaded,
     * switching paint to the current image.
     */
    int loadStage = 0;
    Start midlet;
    Game game;

    private static String helpText =
            "Your coast patrol mission is suddenly interrupted by a sneaky attack from underwater. You have now no choice but to fight the hostile submarines to defend the coast. Luckily, your AH-1 helicopter is armed and ready for this kind of unexpected surprises. Dodge missiles and destroy enemy submarines to make it to the next level. You can drop depth charges to your left and right. Available charges are visible on the upper left and right corners of the screen. You will get a bonus if you destroy all the submarines.\n \n" +
            "Control AH-1 with cursor or number keys.\n" +
            "* drops the bomb to the left, # to the right.\n" +
            "TIP: You can move your AH-1 up and down as well.\n";
    private static String aboutText;

    /**
     * Screen restored when a menu or form is dismissed; overwritten by showMenu, promptText and
     * openHelp.
     */
    Displayable previousScreen;
    final Command okCommand = new Command("OK", Command.OK, 0);
    final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);

    /**
     * Static so other classes, such as GameUtil.vibrate, can read them without a canvas reference.
     */
    public static boolean soundOn = true;
    public static boolean vibraOn = true;

    private List menu;

    private Image currentImage;
    private int imageY;

    // Are we waiting for a key ?
    private boolean waitingForKey;
    private static int barX, barY, barWidth, barHeight;
    /**
     * progressMax starts at 1 because paint divides by it; it must not be set to 0 while loadStage
     * is 0.
     */
    private static int progress = 0, progressMax = 1;

    /**
     * keyPressed notifies this monitor and waitForKey waits on it with a timeout.
     */
    private Object keyLock = new Object();

    /**
     * Zeroed before each wait, so a nonzero value afterwards means a non-menu key arrived during
     * that wait.
     */
    protected int keyCode;

    // Set when app is paused
    private boolean hidden;

    private Object textLock = new Object();

    /**
     * The logo is loaded before the thread starts so paint has something to draw during loading;
     * run itself waits until the canvas is shown.
     */
    public GameCanvas(Start ms) throws IOException {
        instance = this;
        midlet = ms;

        aboutText = ms.getAppProperty("MIDlet-Name") + " " + ms.getAppProperty("MIDlet-Version")
                + "\nCopyright 2002\n" + "Northwind Software Inc.";

        logoImage = GameUtil.loadImage("logo");
        game = new Game(this);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Menu indexes follow the append order in createMenu; any other command, including OK on a
     * form and Cancel on the menu, wakes promptText and returns to previousScreen.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND) {
            int i = menu.getSelectedIndex();
            switch (i) {
                case 0: // Sound
                    soundOn = !soundOn;
                    menu.set(i, "Sound (" + (soundOn ? "on" : "off") + ")", null);
                    break;
                case 1: // Vibra
                    vibraOn = !vibraOn;
                    menu.set(i, "Vibra (" + (vibraOn ? "on" : "off") + ")", null);
                    break;
                case 2: // Help
                    Form f = new Form("Help");
                    f.append(helpText);
                    f.addCommand(okCommand);
                    f.setCommandListener(this);
                    Start.display.setCurrent(f);
                    break;
                case 3: // About
                    f = new Form("About");
                    f.append(aboutText);
                    f.addCommand(okCommand);
                    f.setCommandListener(this);
                    Start.display.setCurrent(f);
                    break;
                case 4: // Exit
                    exitApp();
                    return;
                case 5: // Start / Restart
                    String label = menu.getString(i);
                    // run labels item 5 "Restart" only while runGame is active, so this asks the
                    // running game to quit. Otherwise the restart is requested and a fake KEY_NUM5
                    // press sets keyCode, ending the intro wait so run goes straight into the
                    // game.
                    if (label.equals("Restart")) {
                        game.requestQuit();
                        Start.display.setCurrent(previousScreen);
                    } else {
                        game.requestRestart();
                        keyPressed(KEY_NUM5);
                        Start.display.setCurrent(previousScreen);
                    }
                    break;
                case 6: // Continue
                    Start.display.setCurrent(previousScreen);
                    break;
            }
            // Reselects the item so the menu reopens on the same entry.
            menu.setSelectedIndex(i, true);
        } else { // OK
            synchronized (textLock) {
                textLock.notifyAll();
            }
            Start.display.setCurrent(previousScreen);
        }
    }

    void exitApp() {
        // Clearing gameThread ends run's loops at their next check; options are saved before the
        // midlet exits.
        gameThread = null;
        game.stopGame();
        saveOptions();
        midlet.exit();
    }

    /**
     * The append order fixes the indexes used by commandAction and run; labels use the current
     * flags, so run calls this after loadOptions.
     */
    private void createMenu() {
        menu = new List("Menu", List.IMPLICIT);
        menu.append("Sound (" + (soundOn ? "on" : "off") + ")", null);
        menu.append("Vibra (" + (vibraOn ? "on" : "off") + ")", null);
        menu.append("Help", null);
        menu.append("About", null);
        menu.append("Exit Game", null);

        // Index 5
        menu.append("Start Game", null);
        menu.append("Continue Game", null);
        menu.addCommand(cancelCommand);
        menu.setCommandListener(this);
    }

    public void showMenu(Displayable s) {
        previousScreen = s;
        Start.display.setCurrent(menu);
    }

    /**
     * Writes sound then vibra as two booleans, the order loadOptions reads them; any failure is
     * ignored and the settings go unsaved.
     */
    private void saveOptions() {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(o);
            d.writeBoolean(soundOn);
            d.writeBoolean(vibraOn);
            GameUtil.writeRecord("Options", o.toByteArray());
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * A missing record throws and keeps the defaults; if only the second read fails, sound is
     * updated and vibra keeps its value.
     */
    private void loadOptions() {
        try {
            byte [] r = GameUtil.readRecord("Options");
            ByteArrayInputStream i = new ByteArrayInputStream(r);
            DataInputStream d = new DataInputStream(i);
            soundOn = d.readBoolean();
            vibraOn = d.readBoolean();
        } catch (Exception e) {
            // Ignore
        }
    }

    public void run() {
        try {
            System.gc();

            // Polls until shown so getWidth and getHeight give the real screen size before the bar
            // is placed.
            while (!isShown()) {
                Thread.sleep(500);
            }
            GameUtil.setBacklight(true);

            // Center progress bar
            barX = (getWidth() >> 1) - 27 + 5;
            barY = (getHeight() >> 1) + 30;
            barWidth = 44;
            barHeight = 8;
            if (barY + barHeight > getHeight()) {
                barY = getHeight() - barHeight;
            }

            // loadStage is still 0 here, so any repaint during loading shows the logo and progress
            // bar.
            game.loadAssets();

            splashImage = GameUtil.loadImage("mrg");
            promptImage = GameUtil.loadImage("any");
            loadStage = 1;

            loadOptions();
            createMenu();

            // Show splash screen ASAP
            showImageAndWait(splashImage, 3000);

            System.gc();

            Image images[] = game.getScoreboardImages();

            boolean skipIntro = false;

            playTitleSound();
            // Ends only when gameThread is cleared by exitApp.
            while (gameThread != null) {

                // Cycle the logo and the images until a key is pressed
                intro:
                while (!skipIntro && gameThread != null) {
                    // The prompt is drawn, and blinks, only while the logo is shown; a key during
                    // the logo or any scoreboard image leaves the intro.
                    waitingForKey = true;
                    if (showImageAndWait(logoImage, 3000)) {
                        break;
                    }
                    waitingForKey = false;
                    for (int i = 0; i < images.length; i++) {
                        if (showImageAndWait(images[i], 3000)) {
                            break intro;
                        }
                    }
                }

                playAlert();
                waitingForKey = false;

                System.gc();
                Start.display.setCurrent(game);
                // While runGame runs, menu item 5 reads "Restart", so commandAction treats it as a
                // quit request.
                menu.set(5, "Restart", null);
                int result = game.runGame();
                menu.set(5, "Start Game", null);
                Start.display.setCurrent(this);
                // A nonnegative result indexes the scoreboard images; a key during that image sets
                // skipIntro so the next round starts the game at once. A negative result leaves
                // skipIntro as it was.
                if (result >= 0) {
                    // Show the image for the game's result
                    skipIntro = showImageAndWait(images[result], 3000);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * All drawing here depends on loadStage and on the fields set by setCurrentImage and the
     * progress methods.
     */
    public void paint(Graphics g) {
        if (loadStage == 0) {
            g.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

            g.setColor(0x00000000);
            g.fillRect(barX, barY, barWidth, barHeight);
            g.setColor(0x00FFFFFF);
            g.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
            g.setColor(0x00000000);
            // Filled width is progress*(barWidth-4)/progressMax, e.g. 5 of 10 gives 5*40/10 = 20
            // pixels.
            g.fillRect(barX + 2, barY + 2, progress * (barWidth - 4) / progressMax, barHeight - 4);
        } else {
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (currentImage != null) {
                g.drawImage(currentImage, getWidth() >> 1, imageY, Graphics.TOP | Graphics.HCENTER);
            }
            if (waitingForKey) {
                g.drawImage(promptImage, getWidth() >> 1, getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * Returns true as soon as a key arrives. An image taller than the screen scrolls: half the
     * duration at the top, one pixel per 10 ms wait, then half at the bottom; e.g. 200 pixels on a
     * 128 screen gives h = 72, so 73 steps.
     */
    private boolean showImageAndWait(Image img, int duration) {
        int h = img.getHeight() - getHeight();
        if (h > 0) {
            // Scroll
            setCurrentImage(img, 0);
            if (waitForKey(duration >> 1)) {
                return true;
            }
            for (int i = 0; i <= h; i++) {
                setCurrentImage(img, -i);
                if (waitForKey(10)) {
                    return true;
                }
            }
            if (waitForKey(duration >> 1)) {
                return true;
            }
            return false;
        }

        // Here h <= 0, so y = -(h>>1) centres the image: 100 pixels on 128 gives h = -28, y = 14.
        // The prompt is hidden for this first frame and its flag then restored.
        boolean oldFlag = waitingForKey;
        waitingForKey = false;
        setCurrentImage(img, -(h >> 1));
        waitingForKey = oldFlag;
        if (waitingForKey) {
            // Blinks the prompt by repainting and toggling the flag every 500 ms; 3000 ms gives
            // six waits, so the flag ends as it started unless a key cuts the loop short.
            int time = 0;
            do {
                if (waitForKey(500)) {
                    return true;
                }
                repaintNow();
                waitingForKey = !waitingForKey;
                time += 500;
            } while (time < duration);
        } else if (waitForKey(duration)) {
            return true;
        }

        return false;
    }

    private void setCurrentImage(Image img, int y) {
        imageY = y;
        currentImage = img;
        repaintNow();
    }

    /**
     * serviceRepaints blocks until paint has run, so callers know the new frame is drawn.
     */
    public void repaintNow() {
        repaint();
        serviceRepaints();
        // Let the paint thread continue ASAP
        Thread.yield();
    }

    /**
     * Clamps progress so the bar never exceeds its full width.
     */
    public static void setProgressMax(int i) {
        progressMax = i;
        if (progress > i) {
            progress = i;
        }
        instance.repaintNow();
    }

    public static void incrementProgress() {
        if (progress < progressMax) {
            progress++;
            instance.repaintNow();
        }
    }

    /**
     * Menu keys open the menu over the canvas; other keys are recorded and wake waitForKey.
     * commandAction also calls this to simulate a key.
     */
    public void keyPressed(int i) {
        if (GameUtil.isActionKey(i)) {
            showMenu(this);
        } else {
            keyCode = i;
            synchronized (keyLock) {
                keyLock.notifyAll();
            }
        }
    }

    /**
     * Pauses while hidden both before and after waiting; a key pressed before keyCode is reset
     * here is not counted.
     */
    protected boolean waitForKey(int time) {
        if (hidden) {
            pauseWhileHidden();
        }
        keyCode = 0;
        try {
            synchronized (keyLock) {
                keyLock.wait(time);
            }
        } catch (InterruptedException e) {
        }
        if (hidden) {
            pauseWhileHidden();
        }
        return keyCode != 0;
    }

    /**
     * Rechecks hidden under the monitor that showNotify notifies, so a wake-up between the check
     * and the wait is not missed.
     */
    private void pauseWhileHidden() {
        try {
            synchronized (this) {
                if (hidden) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
        }
    }

    public void hideNotify() {
        hidden = true;
    }

    public void showNotify() {
        hidden = false;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Blocks the caller until an OK command; previousScreen is set to the current screen so OK
     * returns there. The field holds at most 10 characters, and an interrupt yields "".
     */
    public String promptText(String title, String prompt) {
        Form f = new Form(title);
        TextField tf = new TextField(prompt, null, 10, TextField.ANY);
        f.append(tf);
        f.addCommand(okCommand);
        f.setCommandListener(this);
        previousScreen = Start.display.getCurrent();
        Start.display.setCurrent(f);
        try {
            synchronized (textLock) {
                textLock.wait();
            }
        } catch (InterruptedException e) {
            return "";
        }
        return ((TextField) f.get(0)).getString();
    }

    /**
     * Two tones with a short pause, only when sound is on.
     */
    public static void playAlert() {
        if (soundOn) {
            GameUtil.playTone(1245, 50);
            try {
                Thread.sleep(45);
            } catch (Exception e) {
            }
            GameUtil.playTone(2489, 50);
        }
    }

    public static void playConfirm() {
        if (soundOn) {
            GameUtil.playTone(2489, 50);
        }
    }

    public static void playTitleSound() {
        if (soundOn) {
            SoundPlayer.playSound(0);
        }
    }

    /**
     * Reuses the menu's Help branch by selecting index 2; previousScreen is set first so OK
     * returns to the screen that was showing.
     */
    public void openHelp() {
        previousScreen = Start.display.getCurrent();
        menu.setSelectedIndex(2, true);
        commandAction(List.SELECT_COMMAND, menu);
    }
}
