/*
 * Runs a side-view game on a full-screen canvas: the player's craft on the surface throws depth
 * charges at subs that cross the water and fire torpedoes upward. runGame shows the title menu,
 * resets the game, then drives a loop of updateFrame calls; each call moves the object pools
 * (torpedoes, splashes, depth charges, subs, bubbles), then steps the state machine in
 * updateState, then repaints synchronously. Key events arrive on another thread through
 * keyPressed, which sets held-direction flags, fires charges or cuts timed states short; waits for
 * keys and for the end of a pause go through keyLock and pauseLock. Each object kind lives in
 * parallel int arrays with a count, and removal swaps in the last entry. High scores for both
 * difficulties are drawn into off-screen images and stored as one record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Game extends FullCanvas {
    final int index0 = 0;
    final int index1 = 1;
    final int index2 = 2;
    final int index3 = 3;
    final int index4 = 4;
    final int index5 = 5;
    final int index6 = 6;
    final int index7 = 7;
    final int index8 = 8;
    final int index9 = 9;
   
    /**
     * Current phase: 0 and 1 run a wipe transition, 2 lowers the craft under the level banner, 3
     * is play, 4 level complete, 5 the bonus tally, 10 and 11 the hit sequence, 15 game over;
     * updateState moves between them, and paint and keyPressed branch on it.
     */
    public int state;

    /**
     * 0 selects the easy tables and 1 the hard ones; it indexes highScores and highScoreNames and
     * makes levelScale add six.
     */
    public int difficulty = 0;

    public int screenWidth;
    
    public int screenHeight;
    
    /**
     * Half the screen size, computed once in the constructor; used to centre text, life icons and
     * the wipe rectangles.
     */
    public int centerX;
    
    public int centerY;

    /**
     * Read by the frame loop and by waitForInput, which block in waitWhilePaused while it is set.
     */
    public boolean paused;
    
    /**
     * Graphics of the paint call in progress; the draw methods below use it, so they only work
     * when called from paint.
     */
    Graphics graphics;

    public SpriteSheet chopSprite;
    public SpriteSheet depthChargeSprite;
    public SpriteSheet lifeSprite;
    public SpriteSheet waveSprite;
    public SpriteSheet textSprite;
    public SpriteSheet splashSprite;
    public SpriteSheet subSprite;
    public SpriteSheet bubbleSprite;
    public SpriteSheet torpedoSprite;
    /**
     * Wave animation frame, wrapped in updateFrame at waveSprite.frameCount, which loadAssets sets
     * to 14.
     */
    public int animFrame = 0;
    // Counts down after a sub spawns; the level cannot complete while it runs
    public int alertTimer = 0;
    Font smallFont;
    Font boldFont;
    Font largeFont;
    /**
     * Zero-based level; the banner shows level + 1, and levelScale turns it into the value that
     * sets sub count, spawn rate, firing rate and pay.
     */
    public int level;

    GameCanvas game;
    public int score;

    /**
     * Holds the same two images as scoreboardBuffers and is what getScoreboardImages hands out.
     */
    Image[] scoreboardImages;
    Image[] menuImages;
    Image[] buttonImages;

    public int extraCount;
    public int lives;
    public int subsDestroyed;
    /**
     * Number of subs this level spawns; the level ends once all have spawned and none is still
     * alive.
     */
    public int targetSubs;
    /**
     * Base for the gap between spawns, in frames; updateSubs draws each gap from half of it up to
     * just under the full value.
     */
    public int spawnDelay;
    /**
     * Screen x of the craft's centre; world objects are drawn shifted by scrollOffset, so playerX
     * - scrollOffset gives the craft's world x.
     */
    public int playerX;
    public int playerY;
    /**
     * Pose frame 0 to 6, with 3 level: it steps one per frame toward 0 while moving left, toward 6
     * while moving right, and back toward 3 otherwise.
     */
    public int gunAngle;
    /**
     * -2, 0 or 2 by the current move direction; added to the sideways speed of each new depth
     * charge.
     */
    public int gunDrift;
    /**
     * Cycles 0 to 3 once per update and picks the animated line drawn across the craft.
     */
    public int animTick;
    // Cooldown after firing a depth charge; counts down to 0
    public int fireCooldown;
    // Lock used to wait while the game is paused
    Object pauseLock = new Object();
    private boolean restartRequested = false;
    boolean quitRequested = false;
    boolean initialized = true;
    /** Set when the canvas is left on purpose, so hideNotify does not pause the game. */
    boolean exiting = false;

    /**
     * Smallest step observed in System.currentTimeMillis at class load.
     */
    static long startupDelta;
    static {
        // Measure the timer granularity of System.currentTimeMillis.
        long l = System.currentTimeMillis();
        long l1;
        // Spins until the clock value changes, so the difference is one clock step, for example 10
        // if the clock moves in 10 ms steps.
        for (l1 = System.currentTimeMillis(); l == l1; l1 = System.currentTimeMillis())
            ;
        startupDelta = l1 - l;
        // Shared generator behind nextRandom, seeded from the clock once per class load.
        random = new Random(System.currentTimeMillis());
    }

    public Image[] scoreboardBuffers;
    public Image[] topImages;

    /**
     * Subs paid so far in the bonus tally of state 5.
     */
    public int bonusCount;
    /**
     * Live subs seen in this frame's updateSubs pass; reset before the world update, so zero after
     * it means no sub is still in play.
     */
    public int hitCount;
    public int depthChargeCount;
    public int splashCount;
    public int subCount;
    public int bubbleCount;
    public int torpedoCount;

    // Player move keys currently held
    public boolean raiseHeld;
    public boolean lowerHeld;
    public boolean moveLeftHeld;
    public boolean moveRightHeld;

    // Set once the perfect bonus has been awarded in the Bonus state
    public boolean perfectBonus;

    // Transient objects in the game world
    public int[] depthChargeX;
    /**
     * Each object kind is stored across parallel arrays indexed by slot; its count field gives the
     * number of live slots from 0, and slots at or past the count hold stale values.
     */
    public int[] depthChargeY;
    /**
     * 1 until the charge first reaches y 22 and makes a splash, then 2, so each charge splashes
     * once.
     */
    public int[] depthChargeState;
    public int[] depthChargeVelX;
    public int[] depthChargeVelY;
    public int[] splashX;
    public int[] splashFrame;
    /**
     * Subs move in world x from -30 to 120 and are removed when they leave that band.
     */
    public int[] subX;
    public int[] subY;
    public int[] subVelX;
    /**
     * Frames left until the sub fires its next torpedo.
     */
    public int[] subTimer;
    /**
     * 1 is alive moving left, 2 alive moving right, 3 and 4 sinking after a hit; updateSubs sets
     * frames 0 to 3 to match.
     */
    public int[] subState;
    public int[] subFrame;
    public int[] bubbleX;
    public int[] bubbleY;
    public int[] bubbleFrame;
    public int[] torpedoX;
    public int[] torpedoY;
    public int[] torpedoVelY;
    /**
     * 1 until the torpedo climbs to y 27 and splashes, then 2.
     */
    public int[] torpedoState;
    /**
     * Charges ready on the left (index 0) and right (index 1) launchers, from 0 to 2.
     */
    public int[] ammo;
    /**
     * Reload progress per launcher, counted up by updateState while that side holds fewer than 2
     * charges.
     */
    public int[] reloadTick;
    // Countdown timer for entering the next state
    public int stateTimer;
    /**
     * Subs spawned so far this level; spawning stops when it reaches targetSubs.
     */
    public int subsSpawned;
    /**
     * Frames before spawn rolls start; once it reaches 0, a roll happens every frame until one
     * succeeds.
     */
    public int nextSpawnTimer;
    // View offset used to scroll the battlefield horizontally 
    public int scrollOffset; 
   // Set to stop the game loop.
    public boolean stopped;

    /**
     * Score that awards an extra life; it starts at 500 and doubles each time it is reached, so
     * lives are added at 500, 1000, 2000 and so on.
     */
    public int nextBonusScore;

    // Setup up the screen variables
    Game(GameCanvas game) {
        // Canvas size is read once here and kept in fields that the layout code reads.
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = (screenWidth >> 1);
        centerY = (screenHeight >> 1);
        this.game = game;
    }

    /**
     * Passes the value through to GameUtil; callers here pass 200 for a hit on the craft and 50
     * for a hit on a sub.
     */
    void vibrate(int index) {
        GameUtil.vibrate(index);
    }

    /** Skip the title menu on the next run. */
    public void requestRestart() {
        restartRequested = true;
    }
    /** Request exit and sets the quit flag. */
    public void requestQuit() {
        // quitRequested makes runGame return -1 once the loop sees stopped.
        quitRequested = true;
        stopGame();
    }

    /** Mark game as paused */
    protected void pauseGame() {
        paused = true;
    }

    /** Mark game as not paused */
    protected void resumeGame() {
        paused = false;
        // Wakes waitWhilePaused at once instead of at its next 5 second timeout.
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    protected void stopGame() {
        stopped = true;
    }

    protected void waitWhilePaused() {
        try {
            // Loops because the wait ends on a timeout as well as on notify; it returns only when
            // paused is cleared or the game is stopped. An interrupt leaves the loop early,
            // possibly with paused still set.
            while (!stopped && paused) {
                synchronized (pauseLock) {
                    pauseLock.wait(5000L);
                }
            }
        } catch (InterruptedException e) {
        }
    }

    /** Pause the game when it is interrupted. */
    public void hideNotify() {
        // exiting is set when the game itself leaves the canvas (menu key, name prompt, exit), so
        // only an outside interruption opens the menu and pauses here.
        if (!exiting) {
            game.showMenu(this);
            pauseGame();
        }
    }

    /** Resume the game when the interruption ends. */
    public void showNotify() {
        // Clearing exiting makes the next hide count as an interruption again.
        resumeGame();
        exiting = false;
    }

    public Image[] getScoreboardImages() {
        return scoreboardImages;
    }

    public void loadAssets() {
        // An exception at any step skips the remaining loads and is ignored.
        try {
            // The 17 incrementProgress calls below match this maximum.
            GameCanvas.setProgressMax(17);
            topImages = new Image[] {
                GameUtil.loadImage("tope"), GameUtil.loadImage("toph")
            };
            GameCanvas.incrementProgress();

            System.gc();
            smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            GameCanvas.incrementProgress();
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            GameCanvas.incrementProgress();
            largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            GameCanvas.incrementProgress();
            System.gc();
            scoreboardBuffers = new Image[2];
            // Each buffer is as wide as the first top image, capped at the screen width, and tall
            // enough for that image, a 5 pixel gap and ten rows of the small font.
            scoreboardBuffers[0] = Image.createImage(screenWidth > topImages[0].getWidth()?topImages[0].getWidth():screenWidth, 5 + topImages[0].getHeight() + smallFont.getHeight() * 10);
            scoreboardBuffers[1] = Image.createImage(screenWidth > topImages[0].getWidth()?topImages[0].getWidth():screenWidth, 5 + topImages[0].getHeight() + smallFont.getHeight() * 10);
            scoreboardImages = new Image[2];
            // Both arrays refer to the same two images, so drawing into the buffers updates what
            // getScoreboardImages returns.
            scoreboardImages[0] = scoreboardBuffers[0];
            scoreboardImages[1] = scoreboardBuffers[1];
            new SoundPlayer();
            GameCanvas.incrementProgress();
            System.gc();
            textSprite = new SpriteSheet(1, "text");
            GameCanvas.incrementProgress();
            lifeSprite = new SpriteSheet(1, "life");
            GameCanvas.incrementProgress();
            chopSprite = new SpriteSheet(1, "chop", 4, 2);
            GameCanvas.incrementProgress();
            waveSprite = new SpriteSheet(1, "wave", 1, 14);
            GameCanvas.incrementProgress();
            // Sets the frame count that animFrame wraps on in updateFrame.
            waveSprite.frameCount = 14;
            depthChargeSprite = new SpriteSheet(1, "dcharge");
            GameCanvas.incrementProgress();
            System.gc();
            splashSprite = new SpriteSheet(1, "splash", 5, 1);
            GameCanvas.incrementProgress();
            subSprite = new SpriteSheet(1, "sub", 1, 4);
            GameCanvas.incrementProgress();
            torpedoSprite = new SpriteSheet(1, "missile");
            GameCanvas.incrementProgress();
            bubbleSprite = new SpriteSheet(1, "blub", 6, 1);
            GameCanvas.incrementProgress();
            System.gc();
            // Pool capacities: 10 depth charges, 12 splashes and 16 for subs, bubbles and
            // torpedoes; the spawn methods drop a new object once its pool is full.
            ammo = new int[4];
            reloadTick = new int[2];
            depthChargeX = new int[10];
            depthChargeY = new int[10];
            depthChargeState = new int[10];
            depthChargeVelX = new int[10];
            depthChargeVelY = new int[10];
            splashX = new int[12];
            splashFrame = new int[12];
            System.gc();
            subX = new int[16];
            subY = new int[16];
            subVelX = new int[16];
            subTimer = new int[16];
            subState = new int[16];
            subFrame = new int[16];
            bubbleX = new int[16];
            bubbleY = new int[16];
            bubbleFrame = new int[16];
            torpedoX = new int[16];
            torpedoY = new int[16];
            torpedoVelY = new int[16];
            torpedoState = new int[16];
            // Four pieces, one per 9 by 8 quarter of the craft, used by drawPlayer after a hit.
            explosionX = new int[4];
            explosionY = new int[4];
            System.gc();
            GameCanvas.incrementProgress();

            menuImages = new Image[2];
            menuImages[0] = GameUtil.loadImage("intro");
            menuImages[1] = GameUtil.loadImage("controls");
            // Off and on images for the two menu pages, stored in pairs: page p uses index 2p for
            // off and 2p + 1 for on, which drawTitleScreen relies on.
            buttonImages = new Image[4];
            buttonImages[0] = GameUtil.loadImage("start_off");
            buttonImages[1] = GameUtil.loadImage("start_on");
            buttonImages[2] = GameUtil.loadImage("diff_off");
            buttonImages[3] = GameUtil.loadImage("diff_on");
            GameCanvas.incrementProgress();
            // Scores are loaded before rendering so the tables show the saved entries.
            loadScores();
            System.gc();
            renderHighScores();
            GameCanvas.incrementProgress();

            System.gc();
        } catch (Exception e) {
        }
    }

    private void flushFrame() {
        // Request a paint callback and process it synchronously so the
        // canvas always shows the latest frame before the thread continues.
        repaint();
        serviceRepaints();
        // Lets other threads run between frames.
        Thread.yield();
    }

    /**
     * Starts a new game at level 0 with 3 lives; resetLevel returns the state machine to the
     * wipe-in.
     */
    void resetGame() {
        level = 0;
        score = 0;
        nextBonusScore = 500;
        lives = 3;
        resetLevel();
        stopped = false;
        flushFrame();
    }


    // Reset variables for a new level
    public void resetLevel() {
        subsDestroyed = 0;
        // Example: easy level 0 asks for 2 subs with spawnDelay 26; hard level 0 asks for 8 with
        // spawnDelay 20. spawnDelay stays at 2 or more, as the spawn gap takes a remainder by half
        // of it.
        targetSubs = 2 + levelScale(level);
        spawnDelay = 26 - levelScale(level);
        if (spawnDelay < 2) {
            spawnDelay = 2;
        }
        // The craft starts centred and far above the screen; state 2 later sets playerY to 10 -
        // stateTimer, lowering it from -20 toward 10.
        playerX = centerX;
        playerY = -150;
        // nextRandom is never negative, so this gives 10 to 14 frames before the first spawn roll.
        nextSpawnTimer = 10 + nextRandom() % 5;
        subsSpawned = 0;
        // Gun level and both launchers full at the start of each level.
        gunAngle = 3;
        ammo[1] = 2;
        ammo[0] = 2;
        gunDrift = 0;
        animTick = 0;
        depthChargeCount = 0;
        splashCount = 0;
        subCount = 0;
        bubbleCount = 0;
        torpedoCount = 0;
        fireCooldown = 0;

        // State 0 lasts 10 frames and is followed by the 10-frame state 1.
        setState(0, 10);
    }



    /**
     * Runs frames until keyPressed stores a key or the game stops; runGame calls it in a loop, so
     * play goes on across key presses.
     */
    void runUntilKey() {
        pendingKey = 0;
        while (pendingKey == 0 && !stopped) {
            updateFrame();
        }
    }

    /**
     * In game over (state 15) the world stops and only updateState runs. World updates come before
     * updateState because hitCount, counted in updateSubs, tells updateState whether the level is
     * done. Returns whether a key arrived since pendingKey was last cleared.
     */
    boolean updateFrame() {
        if (!stopped) {
            if (paused) {
                waitWhilePaused();
            }
            System.currentTimeMillis();
            if (state != 15) {
                // Cleared here so updateSubs counts live subs afresh each frame.
                hitCount = 0;
                animFrame++;
                if (animFrame >= waveSprite.frameCount) {
                    animFrame = 0;
                }
                updateTorpedoes();
                updateSplashes();
                updateDepthCharges();
                updateSubs();
                updateBubbles();
            }
            updateState();
            flushFrame();

            return pendingKey != 0;
        } else {
            return false;
        }
    }

    /* Waits up to the given time for a key press; true if one arrived. */
    private boolean waitForInput(int i) throws Exception {
        if (paused) {
            waitWhilePaused();
        }

        // Clearing first means a press that came before this call is ignored; keyPressed stores
        // the key and notifies keyLock, which ends the wait before i milliseconds pass.
        pendingKey = 0;
        synchronized (keyLock) {
            keyLock.wait(i);
        }

        if (paused) {
            waitWhilePaused();
        }

        return pendingKey != 0;
    }

    public synchronized void keyPressed(int keyCode) {
        try {
            // The action key leaves the canvas for the menu; exiting is set first so the
            // hideNotify caused by showing the menu does not open it a second time.
            if (GameUtil.isActionKey(keyCode)) {
                exiting = true;
                pauseGame();
                game.showMenu(this);
            } else {
                // Only the first key since pendingKey was cleared is kept. Later presses still
                // wake any waiter; in state 3 below, each press acts on its own key.
                if (pendingKey == 0) {
                    pendingKey = keyCode;
                    pendingAction = getGameAction(keyCode);
                }

                synchronized (keyLock) {
                    keyLock.notifyAll();
                }
                // State 2 can be cut short: the craft jumps to play height 10 and play starts at
                // once.
                if (state == 2) {
                    // Waiting to engage subs
                    playerY = 10;
                    setState(3, 0);
                    GameCanvas.playConfirm();
                } else if (state == 4) {
                    // Level complete
                    if (stateTimer < 18) {
                        score += 2 * (levelScale(level) + 1) * (subsDestroyed - 0);
                        if (targetSubs == subsDestroyed) {
                            score += 10 * 2 * (levelScale(level) + 1);
                        }
                        level++;
                        resetLevel();
                        GameCanvas.playConfirm();
                    }
                } else if (state == 5) {
                    // Advance through bonus
                    score += 2 * (levelScale(level) + 1) * (subsDestroyed - bonusCount);
                    // Pays the subs the bonus count had not reached yet, and the perfect bonus
                    // unless the count already paid it, then moves to the next level.
                    if (targetSubs == subsDestroyed && !perfectBonus) {
                        score += 10 * 2 * (levelScale(level) + 1);
                    }
                    level++;
                    resetLevel();
                    GameCanvas.playConfirm();
                } else if (state == 10) {
                    // Skip the hit animation after a short delay
                    if (stateTimer < 10) {
                        setState(11, 0);
                        GameCanvas.playConfirm();
                    }
                } else if (state == 11) {
                    // Advance after player hit
                    stateTimer = 0;
                    GameCanvas.playConfirm();
                } else if (state == 3) {
                    // Direction keys set held flags that stay set until any key is released;
                    // number keys map to directions and diagonals, '*' fires the left launcher and
                    // '#' the right one.
                    switch (getGameAction(keyCode)) {
                        case UP:
                            handleKeyAction(0);
                            break;

                        case LEFT:
                            handleKeyAction(2);
                            break;

                        case RIGHT:
                            handleKeyAction(3);
                            break;

                        case DOWN:
                            handleKeyAction(1);
                            break;

                        default:
                            switch (keyCode) {
                                case 49: // '1'
                                    handleKeyAction(0);
                                    handleKeyAction(2);
                                    break;

                                case 50: // '2'
                                    handleKeyAction(0);
                                    break;

                                case 51: // '3'
                                    handleKeyAction(0);
                                    handleKeyAction(3);
                                    break;

                                case 52: // '4'
                                    handleKeyAction(2);
                                    break;

                                case 53: // '5'
                                    handleKeyAction(4);
                                    break;

                                case 54: // '6'
                                    handleKeyAction(3);
                                    break;

                                case 55: // '7'
                                    handleKeyAction(1);
                                    handleKeyAction(2);
                                    break;

                                case 56: // '8'
                                    handleKeyAction(1);
                                    break;

                                case 57: // '9'
                                    handleKeyAction(1);
                                    handleKeyAction(3);
                                    break;

                                case 42: // '*'
                                    handleKeyAction(5);
                                    break;

                                case 35: // '#'
                                    handleKeyAction(6);
                                    break;
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    // Releasing any key clears all held directions
    public synchronized void keyReleased(int i) {
        raiseHeld = false;
        lowerHeld = false;
        moveLeftHeld = false;
        moveRightHeld = false;
    }

    /**
     * stateTimer counts down once per updateState and most states move on when it drops below 1,
     * so cooldown is roughly the state's length in frames.
     */
    public void setState(int state, int cooldown) {
        this.state = state;
        stateTimer = cooldown;
    }

    static Random random;

    /**
     * The unsigned shift drops the sign bit, so results are 0 or more and nextRandom() % n falls
     * in 0 to n - 1.
     */
    static int nextRandom() {
        return random.nextInt() >>> 1;
    }

    /**
     * Default tables, one row per difficulty, highest first; loadScores overwrites them from the
     * saved record.
     */
    static String highScoreNames[][] = { {"AAA", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "III", "JJJ" }, { "AAA", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "III", "JJJ" }};
    static int highScores[][] = { { 500, 450, 400, 350, 300, 250, 200, 150, 100, 50 }, { 500, 450, 400, 350, 300, 250, 200, 150, 100, 50 } };

    /**
     * Graphics anchor combinations.
     */
    static final int anchorHCenterTop = 17;
    /**
     * Values are sums of Graphics anchor flags: HCENTER 1, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, so
     * 17 is HCENTER|TOP and 40 is RIGHT|BOTTOM.
     */
    static final int anchorHCenterBottom = 33;
    static final int anchorLeftTop = 20;
    static final int anchorRightTop = 24;
    static final int anchorLeftBottom = 36;
    static final int anchorRightBottom = 40;

    /**
     * The translated keyboard gesture action returned by
     * getGameAction().
     */
    int pendingAction;

    /**
     * Lock notified when a key is pressed.
     */
    Object keyLock = new Object();
    /**
     * Key code of the first press since the last clear, 0 when none; read by runUntilKey,
     * updateFrame and waitForInput.
     */
    int pendingKey;

    /**
     * Redraws both tables; called after loading and after a new entry is recorded.
     */
    public void renderHighScores() {
        drawScoreTable(scoreboardBuffers[0], topImages[0], highScoreNames[0], highScores[0]);
        drawScoreTable(scoreboardBuffers[1], topImages[1], highScoreNames[1], highScores[1]);
    }

    void drawScoreTable(Image buffer, Image top, String names[], int scores[]) {
        // Fills the buffer white, centres the top image, then draws ten black rows: rank
        // right-aligned at x, name just after it, score right-aligned 8 pixels from the edge, with
        // a dotted leader between.
        Graphics dst = buffer.getGraphics();
        Font font = smallFont;
        dst.setFont(font);
        dst.setColor(0xffffff);
        dst.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        dst.setColor(0);
        dst.drawImage(top, buffer.getWidth() >> 1, 0, anchorHCenterTop);
        // x is the right edge for the rank labels, wide enough for '10.', so all ranks line up on
        // their dots.
        int x = 2 + font.stringWidth("10.");
        int rightmost = buffer.getWidth() - 8;
        int y = top.getHeight() + 2 + 3 + font.getBaselinePosition();
        for (int i = 0; i < 10; i++) {
            // Text is anchored on its baseline
            dst.drawString((new StringBuffer()).append(Integer.toString(i + 1)).append(".").toString(), x, y, 72);
            // 72 is BASELINE|RIGHT and 68 is BASELINE|LEFT.
            dst.drawString(names[i], x + 1, y, 68);
            dst.drawString(Integer.toString(scores[i]), rightmost, y, 72);
            int last = (rightmost - font.stringWidth(Integer.toString(scores[i]))) - 2;
            // Dots run from the multiple of 5 at or below the name's end plus 7, every 5 pixels,
            // to 2 pixels before the score. Example: x 20 and a name 18 wide give (7 + 38) / 5 × 5
            // = 45, so dots go at 45, 50 and on while below last.
            int next = ((7 + (x + font.stringWidth(names[i]))) / 5) * 5;
            if (next < last) {
                for (; next < last; next += 5) {
                    dst.drawLine(next, y, next, y);
                }
            }
            y += font.getHeight();
        }
    }

    private void recordHighScore() {
        // The first entry not above the score takes it, so a tie ranks above the older entry;
        // entries below shift down one and the last drops off. A score below all ten is not
        // recorded.
        for (int i = 0; i < highScores[difficulty].length; i++) {
            if (highScores[difficulty][i] <= score) {
                for (int j = highScoreNames[difficulty].length - 1; j > i; j--) {
                    highScoreNames[difficulty][j] = highScoreNames[difficulty][j - 1];
                    highScores[difficulty][j] = highScores[difficulty][j - 1];
                }

                // exiting keeps hideNotify from opening the menu while the name prompt covers the
                // canvas.
                exiting = true;
                highScoreNames[difficulty][i] = game.promptText("New high score!", "Enter your name:");
                highScores[difficulty][i] = score;
                renderHighScores();
                try {
                    saveScores();
                } catch (Exception e) {
                }
                return;
            }
        }

    }

    private void saveScores() {
        try {
            // Record layout: for each difficulty in turn, ten pairs of a UTF name and an int score
            // in table order; loadScores reads the same order.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(data);
            for (int i = 0; i < highScores.length; i++) {
                for (int j = 0; j < highScores[i].length; j++) {
                    dos.writeUTF(highScoreNames[i][j]);
                    dos.writeInt(highScores[i][j]);
                }

            }

            GameUtil.writeRecord("Scores", data.toByteArray());
        } catch (Exception e) {
        }
    }

    private void loadScores() {
        try {
            // If reading fails partway, entries read so far keep the loaded values and the rest
            // keep their current ones.
            byte data[] = GameUtil.readRecord("Scores");
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < highScores.length; i++) {
                for (int j = 0; j < highScores[i].length; j++) {
                    highScoreNames[i][j] = dis.readUTF();
                    highScores[i][j] = dis.readInt();
                }

            }
        } catch (Exception e) {
        }
    }
    

    /** Applies a key action: sets a held direction or fires a depth charge. */
    public void handleKeyAction(int action) {
        // Actions 0 to 3 set held directions; 5 and 6 fire the left or right launcher, and only in
        // state 3.
        switch (action) {
            case 0: // '\0'
                raiseHeld = true;
                break;

            case 1: // '\001'
                lowerHeld = true;
                break;

            case 2: // '\002'
                moveLeftHeld = true;
                break;

            case 3: // '\003'
                moveRightHeld = true;
                break;
        }
        switch (state) {
            case 3: // '\003'
                // Both launchers share the 5-frame cooldown. The charge starts in world
                // coordinates just below the craft's top, thrown sideways at 3 plus gunDrift and
                // up at 2; moving left gives an x speed of -5. Firing restarts that side's reload
                // count.
                if (action == 5 && fireCooldown == 0 && ammo[0] > 0) {
                    spawnDepthCharge((playerX - scrollOffset) + 0, 5 + playerY, -3 + gunDrift, -2);
                    ammo[0]--;
                    reloadTick[0] = 0;
                    fireCooldown = 5;
                }
                if (action == 6 && fireCooldown == 0 && ammo[1] > 0) {
                    // The right charge starts 6 pixels further right and is thrown the other way.
                    spawnDepthCharge(6 + (playerX - scrollOffset) + 0, 5 + playerY, 3 + gunDrift, -2);
                    ammo[1]--;
                    reloadTick[1] = 0;
                    fireCooldown = 5;
                }
                break;
        }
    }


    /**
     * Tests the point 2 right and 3 below the charge's x and y, strictly inside each live sub's
     * box (state 1 or 2); returns the first match or -1. Sinking subs cannot be hit again.
     */
    public int findHitSub(int i) {
        for (int j = 0; j < subCount; j++) {
            if ((subState[j] == 1 || subState[j] == 2) && depthChargeX[i] + 2 > subX[j] && depthChargeX[i] + 2 < subX[j] + subSprite.frameWidth && depthChargeY[i] + 3 > subY[j] && depthChargeY[i] + 3 < subY[j] + subSprite.frameHeight) {
                return j;
            }
        }

        return -1;
    }


    /**
     * Converts the torpedo to screen x to compare with playerX; a hit needs x strictly within half
     * a frame width of the centre, and either the torpedo's y or the point 8 below it strictly
     * inside the craft's height.
     */
    public boolean isTorpedoOverPlayer(int i) {
        int j = torpedoX[i] + scrollOffset;
        if (j > playerX - (chopSprite.frameWidth >> 1) && j < playerX + (chopSprite.frameWidth >> 1)) {
            if (torpedoY[i] > playerY && torpedoY[i] < playerY + chopSprite.frameHeight) {
                return true;
            }
            if (torpedoY[i] + 8 > playerY && torpedoY[i] + 8 < playerY + chopSprite.frameHeight) {
                return true;
            }
        }
        return false;
    }


    // Level number adjusted for the difficulty setting
    public int levelScale(int i) {
        // Hard play starts six levels in: hard level 0 scales like easy level 6, giving 8 subs, a
        // 21% spawn chance and 14 points per sub.
        if (difficulty == 0) {
            return i;
        } else {
            return i + 6;
        }
    }

    boolean introShowing;

    public int runGame() {
        // Returns -1 when the player quits or leaves from the title, otherwise the difficulty
        // played; restartRequested skips the title and plays easy.
        try {
            stopped = false;
            quitRequested = false;
            if (!restartRequested) {
                introShowing = true;
                runTitleMenu();
                if (stopped) {
                    exiting = true;
                    return -1;
                }
                introShowing = false;
            } else {
                restartRequested = false;
                difficulty = 0;
            }
            resetGame();
            // runUntilKey returns on each key press, so this loop keeps frames going until stopped
            // is set by game over or a quit.
            while (!stopped) {
                runUntilKey();
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("\n").append(e.toString()).append("\n").toString());
        }
        exiting = true;
        return quitRequested ? -1 : difficulty;
    }

    // Process changes to the game world by the player state
    void updateState() {
        // Runs once per frame after the world update: the per-state step, then reloads, cooldowns,
        // the level-complete check, animTick, and last the state timer countdown.
        switch (state) {
            case 0: // '\0'
                if (stateTimer < 1) {
                    // Wipe in for 10 frames, wipe out for 10, then the 30-frame level intro with
                    // its sound.
                    setState(1, 10);
                }
                break;

            case 1: // '\001'
                if (stateTimer < 1) {
                    setState(2, 30);
                    SoundPlayer.playSound(1);
                }
                break;

            case 2: // '\002'
                // With stateTimer counting down from 30 the craft moves from y -20 to 9, then play
                // starts.
                playerY = 10 - stateTimer;
                if (stateTimer < 1) {
                    setState(3, 0);
                }
                break;

            case 3: // '\003'
                if (moveLeftHeld) {
                    gunDrift = -2;
                    // Keeps the craft about half its width plus one from each edge, moving 2
                    // pixels per frame.
                    if (playerX > (2 + chopSprite.frameWidth) >> 1) {
                        playerX -= 2;
                    }
                    if (gunAngle > 0) {
                        gunAngle--;
                    }
                } else if (moveRightHeld) {
                    gunDrift = 2;
                    if (playerX < screenWidth - ((2 + chopSprite.frameWidth) >> 1)) {
                        playerX += 2;
                    }
                    if (gunAngle < 6) {
                        gunAngle++;
                    }
                } else {
                    gunDrift = 0;
                    if (gunAngle < 3) {
                        gunAngle++;
                    } else if (gunAngle > 3) {
                        gunAngle--;
                    }
                }
                // Height stays within 0 to 17: it rises by 2 while above 1 and sinks by 2 while
                // below 16.
                if (raiseHeld) {
                    if (playerY > 1) {
                        playerY -= 2;
                    }
                } else if (lowerHeld) {
                    if (playerY < 16) {
                        playerY += 2;
                    }
                }
                break;

            case 4: // '\004'
                // The craft climbs one pixel a frame through the level-complete and bonus states.
                playerY--;
                if (stateTimer < 1) {
                    setState(5, 40);
                    SoundPlayer.playSound(2);
                    perfectBonus = false;
                    bonusCount = 0;
                }
                break;

            case 5: // '\005'
                playerY--;
                // Once stateTimer drops below 20, one sub is paid per frame. Example on easy level
                // 0 with 2 of 2 sunk: two frames pay 2 each, the second also pays the perfect 20.
                if (stateTimer < 20 && !perfectBonus && bonusCount < subsDestroyed) {
                    bonusCount++;
                    score += 2 * (levelScale(level) + 1);
                    SoundPlayer.playSound(9);
                    if (bonusCount == subsDestroyed && subsDestroyed == targetSubs) {
                        score += 2 * (levelScale(level) + 1) * 10;
                        // Adds one frame per sub paid to the time left; paint shows PERFECT once
                        // stateTimer drops below 20 - bonusCount.
                        stateTimer += bonusCount;
                        perfectBonus = true;
                    }
                }
                if (stateTimer < 1) {
                    level++;
                    resetLevel();
                }
                break;

            case 10: // '\n'
                if (stateTimer < 1) {
                    setState(11, 30);
                    SoundPlayer.playSound(3);
                }
                break;

            case 11: // '\013'
                if (stateTimer < 1) {
                    // lives can also rise in drawScene when nextBonusScore is reached.
                    lives--;
                    if (lives < 1) {
                        // Game over shows for 100 frames, then the score is offered to the table
                        // and the loop stops.
                        setState(15, 100);
                        SoundPlayer.playSound(4);
                    } else {
                        resetLevel();
                    }
                }
                break;

            case 15: // '\017'
                if (stateTimer < 1) {
                    recordHighScore();
                    stopped = true;
                }
                break;
        }
        // A side below 2 charges gains one every 56 frames: the tick climbs from 0 to 55, and the
        // next frame adds the charge and restarts the count.
        for (int i = 0; i < 2; i++) {
            if (ammo[i] < 2) {
                if (reloadTick[i] < 55) {
                    reloadTick[i]++;
                } else {
                    ammo[i]++;
                    reloadTick[i] = 0;
                }
            }
        }

        if (fireCooldown > 0) {
            fireCooldown--;
        }
        if (alertTimer > 0) {
            alertTimer--;
        }
        // The level ends when every sub has spawned, none is alive, and 4 frames have passed since
        // the last spawn.
        if (hitCount == 0 && subsSpawned == targetSubs && alertTimer == 0 && state == 3) {
            SoundPlayer.playSound(2);
            setState(4, 20);
        }
        animTick++;
        if (animTick > 3) {
            animTick = 0;
        }
        if (stateTimer > 0) {
            stateTimer--;
        }
    }

    public void spawnTorpedo(int x, int y, int vy) {
        // No torpedoes on easy level 0; a full pool drops the new torpedo.
        if (difficulty + level == 0) {
            return;
        }
        int i = torpedoCount;
        if (i >= 16) {
            return;
        }
        torpedoX[i] = x;
        torpedoY[i] = y;
        torpedoVelY[i] = vy;
        torpedoState[i] = 1;
        torpedoCount++;
    }

    public void spawnBubble(int x, int y) {
        int i = bubbleCount;
        if (i >= 16) {
            return;
        }
        bubbleX[i] = x;
        bubbleY[i] = y;
        bubbleFrame[i] = 0;
        bubbleCount++;
    }

    /**
     * Adds a new enemy submarine to the game world.
     */
    /*param direction direction: -1 for right-to-left, 1 for left-to-right. */
    public void spawnSub( int x, int direction, int state) {
        int i = subCount;
        if (i >= 16) {
            return;
        }
        subX[i] = x;
        // y falls in 40 to screenHeight - 6, which needs screenHeight above 45 for the remainder
        // to be in range.
        subY[i] = 40 + (nextRandom() % (screenHeight - 45));
        subVelX[i] = direction;
        // First shot delay: 39 frames on easy level 0; on hard level 0, 33 minus 0 to 6, so 27 to
        // 33.
        subTimer[i] = (40 - (levelScale(level) + 1)) - nextRandom() % (levelScale(level) + 1);
        subState[i] = state;
        subFrame[i] = 0;
        subCount++;
    }

    public void spawnSplash(int x) {
        int i = splashCount;
        if (i >= 12) {
            return;
        }
        splashX[i] = x;
        splashFrame[i] = 0;
        splashCount++;
    }

    public void spawnDepthCharge(int x, int y, int vx, int vy) {
        int i = depthChargeCount;
        if (i >= 10) {
            return;
        }
        depthChargeX[i] = x;
        depthChargeY[i] = y;
        depthChargeVelX[i] = vx;
        depthChargeVelY[i] = vy;
        depthChargeState[i] = 1;
        SoundPlayer.playSound(6);
        depthChargeCount++;
    }

    /**
     * Renders all active torpedoes sprites at their current positions.
     */
    public void drawTorpedoes() {
        for (int i = 0; i < torpedoCount; i++) {
            torpedoSprite.drawFrame(graphics, 0, (torpedoX[i] + scrollOffset) - (torpedoSprite.frameWidth >> 1), torpedoY[i], 20);
        }

    }

    /**
     * Renders all rising bubble sprites at their current positions with frame animation.
     */
    public void drawBubbles() {
        for (int i = 0; i < bubbleCount; i++) {
            bubbleSprite.drawFrame(graphics, bubbleFrame[i], (bubbleX[i] + scrollOffset) - (bubbleSprite.frameWidth >> 1), bubbleY[i], 20);
        }

    }

    /**
     * Renders all active submarine sprites at their current positions.
     */
    public void drawSubs() {
        for (int i = 0; i < subCount; i++) {
            subSprite.drawFrame(graphics, subFrame[i], subX[i] + scrollOffset, subY[i], 20);
        }

    }

    public void drawSplashes() {
        for (int i = 0; i < splashCount; i++) {
            splashSprite.drawFrame(graphics, splashFrame[i], (splashX[i] + scrollOffset) - (splashSprite.frameWidth >> 1), 29 - splashSprite.frameHeight, 20);
        }

    }

    public void drawDepthCharges() {
        for (int i = 0; i < depthChargeCount; i++) {
            depthChargeSprite.drawFrame(graphics, 0,
                    (depthChargeX[i] + scrollOffset) - (depthChargeSprite.frameWidth >> 1), depthChargeY[i], 20);
        }
    }

    public int[] explosionX;
    public int[] explosionY;

    public void updateSubs() {
        if (subsSpawned < targetSubs) {
            if (nextSpawnTimer > 0) {
                nextSpawnTimer--;
            } else {
                // Spawn chance per frame in percent is 3 × (scale + 1), so 3% on easy level 0. A
                // left-moving sub enters at x 120 in state 1, a right-moving one at x -30 in state
                // 2, with even odds.
                int i = (levelScale(level) + 1) * 3;
                if (nextRandom() % 100 < i) {
                    alertTimer = 4;
                    if (nextRandom() % 10 < 5) {
                        spawnSub(-30 + 150, -1, 1);
                    }else {
                        spawnSub(-30, 1, 2);
                    }
                    
                    subsSpawned++;
                    // Next gap is spawnDelay/2 plus 0 to spawnDelay/2 - 1 frames: 13 to 25 for a
                    // spawnDelay of 26.
                    nextSpawnTimer = (spawnDelay >> 1) + nextRandom() % (spawnDelay >> 1);
                }
            }
        }
        // A removed slot is refilled with the last entry, so the same index is processed again
        int j = 0;
        while (j < subCount) {
            switch (subState[j]) {
                case 1: // '\001'
                    // Only live subs count toward hitCount; sinking ones do not hold the level
                    // open.
                    hitCount++;
                    subFrame[j] = 0;
                    break;

                case 2: // '\002'
                    hitCount++;
                    subFrame[j] = 1;
                    break;

                case 3: // '\003'
                    subFrame[j] = 2;
                    break;

                case 4: // '\004'
                    subFrame[j] = 3;
                    break;
            }
            if (subState[j] < 3) {
                subX[j] += subVelX[j];
                // A sub leaving the band is removed and the same index is checked again, now
                // holding the former last sub.
                if (subX[j] < -30 || subX[j] > -30 + 150) {
                    if (removeSub(j)) {
                        return;
                    }
                    continue;
                }
                subTimer[j]--;
                if (subTimer[j] < 1) {
                    subTimer[j] = (40 - (levelScale(level) + 1)) - nextRandom() % (levelScale(level) + 1);
                    // k runs 0 to 99: above 96 (3%) gives speed 3, above 50 - (scale + 1) gives 2,
                    // the rest 1. On easy level 0, k 50 to 96 (47%) gives 2 and 0 to 49 (50%)
                    // gives 1.
                    int k = nextRandom() % 100;
                    // Launch point is at the sub's leading end, its left edge moving left or its
                    // right edge moving right, shifted by half a torpedo width and 5 above the
                    // sub.
                    int l = subX[j] + (torpedoSprite.frameWidth >> 1) + (subVelX[j] >= 1 ? subSprite.frameWidth : 0);
                    if (k > 96) {
                        spawnTorpedo(l, subY[j] - 5, -3);
                    } else if (k > 50 - (levelScale(level) + 1)) {
                        spawnTorpedo(l, subY[j] - 5, -2);
                    } else {
                        spawnTorpedo(l, subY[j] - 5, -1);
                    }
                }
                j++;
                continue;
            }
            // A sinking sub drops 1 pixel a frame; at the bottom it leaves three bubbles 10 apart
            // and is removed.
            subY[j]++;
            if (subY[j] > screenHeight - 8) {
                spawnBubble(subX[j], subY[j]);
                spawnBubble(subX[j] + 10, subY[j]);
                spawnBubble(subX[j] + 20, subY[j]);
                if (removeSub(j)) {
                    return;
                }
                continue;
            }
            j++;
        }

    }

    /**
     * Moves all torpedoes upward, spawns a splash when they reach the surface, and checks
     * for player hits. On player impact enters the hit state.
     */
    public void updateTorpedoes() {
        int i = 0;
        do {
            if (i >= torpedoCount) {
                break;
            }
            torpedoY[i] += torpedoVelY[i];
            // Speeds are negative, so torpedoes climb; one is removed once wholly above the screen
            // top.
            if (torpedoY[i] < -torpedoSprite.frameHeight) {
                if (removeTorpedo(i)) {
                    return;
                }
            } else {
                // Each torpedo splashes once, when it first reaches y 27.
                if (torpedoY[i] <= 27 && torpedoState[i] == 1) {
                    spawnSplash(torpedoX[i]);
                    torpedoState[i] = 2;
                }
                i++;
            }
        } while (true);
        // At most one hit is taken per frame; the explosion pieces start at the craft's four 9 by
        // 8 quarters and drawPlayer spreads them.
        for (int j = 0; j < torpedoCount; j++) {
            if (state == 3 && isTorpedoOverPlayer(j)) {
                explosionX[0] = explosionX[2] = playerX;
                explosionX[1] = explosionX[3] = playerX + 9;
                explosionY[0] = explosionY[1] = playerY;
                explosionY[2] = explosionY[3] = playerY + 7;
                SoundPlayer.playSound(7);
                vibrate(200);
                removeTorpedo(j);
                // State 10 lasts 12 frames before the hit message of state 11.
                setState(10, 12);
                return;
            }
        }

    }

    /**
     * Advances bubble animations each tick and removes expired bubble entries.
     */
    public void updateBubbles() {
        int i = 0;
        do {
            if (i >= bubbleCount) {
                break;
            }
            // Each bubble lives 6 frames, one per animation frame.
            bubbleFrame[i]++;
            if (bubbleFrame[i] >= 6) {
                if (removeBubble(i)) {
                    return;
                }
            } else {
                i++;
            }
        } while (true);
    }

    /**
     * Advances splash animations each tick and removes expired splash entries.
     */
    public void updateSplashes() {
        int i = 0;
        do {
            if (i >= splashCount) {
                break;
            }
            // Each splash lives 5 frames, one per animation frame.
            splashFrame[i]++;
            if (splashFrame[i] >= 5) {
                if (removeSplash(i)) {
                    return;
                }
            } else {
                i++;
            }
        } while (true);
    }

    public void updateDepthCharges() {
        int i = 0;
        do {
            if (i >= depthChargeCount) {
                break;
            }
            depthChargeX[i] += depthChargeVelX[i];
            depthChargeY[i] += depthChargeVelY[i];
            if (depthChargeY[i] >= 22 && depthChargeState[i] == 1) {
                spawnSplash(depthChargeX[i]);
                depthChargeState[i] = 2;
            }
            // Sideways speed decays by 1 a frame toward 0. Example: thrown at -5, x moves by -5,
            // -4, -3, -2, -1, then stops.
            if (depthChargeVelX[i] < 0) {
                depthChargeVelX[i]++;
            }
            if (depthChargeVelX[i] > 0) {
                depthChargeVelX[i]--;
            }
            // Above y 25 gravity adds 1 a frame, so a charge thrown at -2 rises two frames, holds
            // one, then falls faster; from y 25 down it sinks 1 a frame.
            if (depthChargeY[i] < 25) {
                depthChargeVelY[i]++;
            } else {
                depthChargeVelY[i] = 1;
            }
            int j = findHitSub(i);
            if (j > -1) {
                // The sinking state keeps the facing: 4 for a sub that moved right, 3 for one that
                // moved left.
                if (subVelX[j] > 0) {
                    subState[j] = 4;
                } else {
                    subState[j] = 3;
                }
                spawnBubble(depthChargeX[i] - 2, depthChargeY[i]);
                vibrate(50);
                score += 2 * (levelScale(level) + 1);
                subsDestroyed++;
                SoundPlayer.playSound(7);
                // removeDepthCharge returns true only when the list became empty, which ends this
                // pass; otherwise slot i now holds the last charge, still to be updated.
                if (removeDepthCharge(i)) {
                    return;
                }
                continue;
            }
            // A charge reaching the bottom leaves a bubble and is removed.
            if (depthChargeY[i] > (screenHeight - 2) - depthChargeSprite.frameHeight) {
                spawnBubble(depthChargeX[i] - 2, depthChargeY[i]);
                if (removeDepthCharge(i)) {
                    return;
                }
            } else {
                i++;
            }
        } while (true);
    }

    /**
     * Removes the torpedo at index from the active torpedo arrays.
     */
    /*param index Index of the torpedo slot to remove. */
    /** @return true if the torpedo array is now empty. */
    public boolean removeTorpedo(int index) {
        // Fills the slot from the last one, so order is not kept; callers do not advance the index
        // after a removal. A count below 2 empties the pool.
        if (torpedoCount < 2) {
            torpedoCount = 0;
            return true;
        } else {
            int i = torpedoCount - 1;
            torpedoX[index] = torpedoX[i];
            torpedoY[index] = torpedoY[i];
            torpedoVelY[index] = torpedoVelY[i];
            torpedoState[index] = torpedoState[i];
            torpedoCount--;
            return false;
        }
    }

    /**
     * Removes the bubble at index from the active bubble arrays.
     */
    /*param index Index of the bubble slot to remove. */
    /** @return true if the bubble array is now empty. */
    public boolean removeBubble(int index) {
        // Same swap-with-last removal as removeTorpedo.
        if (bubbleCount == 1) {
            bubbleCount = 0;
            return true;
        } else {
            int i = bubbleCount - 1;
            bubbleX[index] = bubbleX[i];
            bubbleY[index] = bubbleY[i];
            bubbleFrame[index] = bubbleFrame[i];
            bubbleCount--;
            return false;
        }
    }

    /**
     * Removes the submarine at index from the active sub arrays.
     */
    /*param index Index of the submarine slot to remove. */
    /** @return true if the sub array is now empty. */
    public boolean removeSub(int index) {
        // Same swap-with-last removal; all six sub arrays move together.
        if (subCount == 1) {
            subCount = 0;
            return true;
        } else {
            int i = subCount - 1;
            subX[index] = subX[i];
            subY[index] = subY[i];
            subVelX[index] = subVelX[i];
            subFrame[index] = subFrame[i];
            subState[index] = subState[i];
            subTimer[index] = subTimer[i];
            subCount--;
            return false;
        }
    }

    public boolean removeSplash(int i) {
        if (splashCount == 1) {
            splashCount = 0;
            return true;
        } else {
            int j = splashCount - 1;
            splashX[i] = splashX[j];
            splashFrame[i] = splashFrame[j];
            splashCount--;
            return false;
        }
    }

    public boolean removeDepthCharge(int i) {
        if (depthChargeCount == 1) {
            depthChargeCount = 0;
            return true;
        } else {
            int j = depthChargeCount - 1;
            depthChargeX[i] = depthChargeX[j];
            depthChargeY[i] = depthChargeY[j];
            depthChargeVelX[i] = depthChargeVelX[j];
            depthChargeVelY[i] = depthChargeVelY[j];
            depthChargeState[i] = depthChargeState[j];
            depthChargeCount--;
            return false;
        }
    }

    /**
     * Draws the player ship in its current gun-angle pose, or animates the destruct explosion.
     */
    public void drawPlayer() {
        // States below 10 draw the frame for gunAngle centred on playerX, then a line across it in
        // the current colour; poses 0, 3 and 6 shift the line's ends with animTick for a four-step
        // animation, the others draw one fixed line sloped to the pose.
        if (state < 10) {
            chopSprite.drawFrame(graphics, gunAngle, playerX - (chopSprite.frameWidth >> 1), playerY, 20);
            switch (gunAngle) {
                case 0: // '\0'
                    switch (animTick) {
                        case 0: // '\0'
                            graphics.drawLine((playerX - 5) + 0, (playerY + 2) + 1, (playerX + 7) + 0, (playerY - 3) + 1);
                            break;

                        case 1: // '\001'
                            graphics.drawLine((playerX - 6) + 0, (playerY + 2) + 1, (playerX + 6) + 0, (playerY - 3) + 1);
                            break;

                        case 2: // '\002'
                            graphics.drawLine((playerX - 7) + 0, (playerY + 3) + 1, (playerX + 5) + 0, (playerY - 2) + 1);
                            break;

                        case 3: // '\003'
                            graphics.drawLine((playerX - 6) + 0, (playerY + 3) + 1, (playerX + 6) + 0, (playerY - 2) + 1);
                            break;
                    }
                    break;

                case 6: // '\006'
                    switch (animTick) {
                        case 0: // '\0'
                            graphics.drawLine((playerX - 5) + 0, (playerY - 2) + 1, (playerX + 7) + 0, (playerY + 3) + 1);
                            break;

                        case 1: // '\001'
                            graphics.drawLine((playerX - 6) + 0, (playerY - 2) + 1, (playerX + 6) + 0, (playerY + 3) + 1);
                            break;

                        case 2: // '\002'
                            graphics.drawLine((playerX - 7) + 0, (playerY - 3) + 1, (playerX + 5) + 0, (playerY + 2) + 1);
                            break;

                        case 3: // '\003'
                            graphics.drawLine((playerX - 6) + 0, (playerY - 3) + 1, (playerX + 6) + 0, (playerY + 2) + 1);
                            break;
                    }
                    break;

                case 3: // '\003'
                    switch (animTick) {
                        case 0: // '\0'
                            graphics.drawLine(0 + (playerX - 3), 0 + (playerY + 0) + 1, 0 + (playerX + 9), 0 + (playerY + 0) + 1);
                            break;

                        case 1: // '\001'
                            graphics.drawLine(0 + (playerX - 6), 0 + (playerY + 0) + 1, 0 + (playerX + 6), 0 + (playerY + 0) + 1);
                            break;

                        case 2: // '\002'
                            graphics.drawLine(0 + (playerX - 9), 0 + (playerY + 0) + 1, 0 + (playerX + 3), 0 + (playerY + 0) + 1);
                            break;

                        case 3: // '\003'
                            graphics.drawLine(0 + (playerX - 6), 0 + (playerY + 0) + 1, 0 + (playerX + 6), 0 + (playerY + 0) + 1);
                            break;
                    }
                    break;

                case 5: // '\005'
                    graphics.drawLine((playerX - 7) + 0, (playerY - 2) + 1, (playerX + 7) + 0, (playerY + 2) + 1);
                    break;

                case 1: // '\001'
                    graphics.drawLine((playerX - 7) + 0, (playerY + 2) + 1, (playerX + 7) + 0, (playerY - 2) + 1);
                    break;

                case 4: // '\004'
                    graphics.drawLine((playerX - 8) + 0, (playerY - 1) + 1, (playerX + 8) + 0, (playerY + 1) + 1);
                    break;

                case 2: // '\002'
                    graphics.drawLine((playerX - 8) + 0, (playerY + 1) + 1, (playerX + 8) + 0, (playerY - 1) + 1);
                    break;
            }
        } else {
            // After a hit each paint moves the four pieces: x by -4, -2, +2 and +4, and pieces 1
            // and 2 up 4, so the motion follows paints, not updates.
            explosionX[0] -= 4;
            explosionX[1] -= 2;
            explosionX[2] += 2;
            explosionX[3] += 4;
            explosionY[1] -= 4;
            explosionY[2] -= 4;
            // Each piece clips to a 9 by 8 box and offsets the whole frame so only its own quarter
            // shows; the clip is reset to the full screen afterwards.
            graphics.setClip(explosionX[0], explosionY[0], 9, 8);
            chopSprite.drawFrame(graphics, gunAngle, explosionX[0], explosionY[0], 20);
            graphics.setClip(explosionX[1], explosionY[1], 9, 8);
            chopSprite.drawFrame(graphics, gunAngle, explosionX[1] - 9, explosionY[1], 20);
            graphics.setClip(explosionX[2], explosionY[2], 9, 8);
            chopSprite.drawFrame(graphics, gunAngle, explosionX[2], explosionY[2] - 8, 20);
            graphics.setClip(explosionX[3], explosionY[3], 9, 8);
            chopSprite.drawFrame(graphics, gunAngle, explosionX[3] - 9, explosionY[3] - 8, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Draws the full in-game frame: sky background, scrolling water waves, score text,
     * remaining lives, subs destroyed counter, player ship, active enemies, and projectiles.
     */
    public void drawScene() {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Scrolls a quarter of the craft's offset from x 60: playerX 60 gives -12, 100 gives -22,
        // 20 gives -2; the division truncates toward zero, so 57 also gives -12.
        scrollOffset = -(12 + ((playerX - 60) / 4));
        // Two wave copies 60 pixels apart at y 29 follow the scroll.
        waveSprite.drawFrame(graphics, animFrame, (scrollOffset - 1) + 0, 29, 20);
        waveSprite.drawFrame(graphics, animFrame, ((scrollOffset - 1) + 60) + 0, 29, 20);
        String s;
        if (score < 10) {
            s = (new StringBuffer()).append("000").append(score).toString();
        } else if (score < 100) {
            s = (new StringBuffer()).append("00").append(score).toString();
        } else if (score < 1000) {
            s = (new StringBuffer()).append("0").append(score).toString();
        } else {
            s = (new StringBuffer()).append("").append(score).toString();
        }
        // Life icons sit 8 pixels apart in a row centred on centerX; 3 lives start at centerX -
        // 12.
        for (int i = 0; i < lives; i++) {
            lifeSprite.drawFrame(graphics, 0, (centerX - lives * 4) + i * 8, (screenHeight - 4) - lifeSprite.frameHeight, 20);
        }

        // The extra-life check runs here, on each paint: reaching 500 adds a life and moves the
        // mark to 1000.
        if (score >= nextBonusScore) {
            lives++;
            nextBonusScore *= 2;
        }
        graphics.setColor(0);
        graphics.drawString((new StringBuffer()).append("Score:").append(score).toString(), 0, 0, 20);
        graphics.drawString((new StringBuffer()).append("").append(subsDestroyed).append("/").append(targetSubs).toString(), 0 + screenWidth, 0, anchorRightTop);

        drawPlayer();
        drawSubs();
        drawTorpedoes();
        drawBubbles();
        drawSplashes();
        drawDepthCharges();
        // Ready charges stack down the left edge for the left launcher and the right edge for the
        // right one, starting just below the score line.
        for (int j = 0; j < ammo[0]; j++) {
            depthChargeSprite.drawFrame(graphics, 0, 0, (smallFont.getHeight() + 1) + j * (depthChargeSprite.frameHeight + 1), 20);
        }

        for (int k = 0; k < ammo[1]; k++) {
            depthChargeSprite.drawFrame(graphics, 0, screenWidth - depthChargeSprite.frameWidth, (smallFont.getHeight() + 1) + k * (depthChargeSprite.frameHeight + 1), 20);
        }

    }

    /**
     * Implements Canvas.paint() to draw the playing screen.
     */
    public void paint(Graphics g) {
        if (introShowing) {
            drawTitleScreen(g);
            return;
        }
        // Sets the graphics field the draw methods use before any of them run.
        this.graphics = g;
        this.graphics.setClip(0, 0, screenWidth, screenHeight);
        this.graphics.setFont(smallFont);
        this.graphics.setColor(0xffffff);
        switch (state) {
            case 0: // '\0'
                this.graphics.setColor(0);
                // The black box grows as the timer falls: stateTimer 5 gives k 10, a 100 by 80 box
                // centred on screen.
                int k = 15 - stateTimer;
                this.graphics.fillRect(centerX - (k * 5), centerY - (k * 4), (k * 5) * 2, (k * 4) * 2);
                break;

            case 1: // '\001'
                drawScene();
                this.graphics.setColor(0);
                // State 1 shrinks a centred black box over the scene: stateTimer 5 gives 50 by 40.
                this.graphics.fillRect(centerX - (stateTimer * 5), centerY - (stateTimer * 4), (stateTimer * 5) * 2, (stateTimer * 4) * 2);
                break;

            case 2: // '\002'
                drawScene();
                this.graphics.drawString((new StringBuffer()).append("Level ").append(level + 1).toString(), centerX, 28, anchorHCenterBottom);
                if (stateTimer < 20) {
                    this.graphics.drawString((new StringBuffer()).append("Engage ").append(targetSubs).append(" Subs!").toString(), centerX, 34, 1 | anchorHCenterTop);
                }
                break;

            case 3: // '\003'
                drawScene();
                break;

            case 4: // '\004'
                drawScene();
                this.graphics.drawString("Level Complete!", centerX, (screenHeight >> 1) - 12, 1 | anchorHCenterTop);
                break;

            case 5: // '\005'
                drawScene();
                this.graphics.drawString("Bonus", centerX, centerY - 24, 1 | anchorHCenterTop);
                if (stateTimer < 20) {
                    // Shows pay per sub and subs tallied over the target, for example 'Sub 2 x
                    // 1/2' on easy level 0.
                    String s = (new StringBuffer()).append("Sub ").append(2 * (levelScale(level) + 1)).append(" x ").append(bonusCount).append("/").append(targetSubs).toString();
                    this.graphics.drawString(s, centerX, 25, anchorHCenterBottom);
                }
                // Shown only after a perfect tally, and only once stateTimer drops below 20 -
                // bonusCount.
                if (perfectBonus && targetSubs == subsDestroyed && stateTimer < 20 - bonusCount) {
                    this.graphics.drawString("PERFECT!", centerX, centerY + 5, 1 | anchorHCenterTop);
                    this.graphics.drawString((new StringBuffer()).append("Perfect bonus +").append(10 * 2 * (levelScale(level) + 1)).append("!").toString(), centerX, centerY + 15, 1 | anchorHCenterTop);
                }
                break;

            case 10: // '\n'
                drawScene();
                break;

            case 11: // '\013'
                drawScene();
                if (stateTimer < 20) {
                    this.graphics.drawString("You are hit!", centerX, (screenHeight >> 1) + 4, 1 | anchorHCenterTop);
                }
                break;

            case 15: // '\017'
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, screenWidth, screenHeight);
                this.graphics.setColor(0xffffff);
                // Game over draws the text sprite centred on a black screen.
                textSprite.drawFrame(this.graphics, 0, centerX - (textSprite.frameWidth >> 1), centerY - (textSprite.frameHeight >> 1), 20);
                break;
        }
    }

    Image[] unusedImages;
    int menuIndex;
    boolean menuChoiceA;
    boolean blinkOn;

    /** Show title screen, wait for the user. */
    private boolean runTitleMenu() {
        try {
            // Page 0 offers start or exit and page 1 easy or hard, with choice A in the upper half
            // of the button image. Every 500 ms without a key the highlight blinks; key 5 or FIRE
            // confirms, and any other key switches the choice and shows the highlight.
            menuChoiceA = true;
            menuIndex = 0;
            flushFrame();
            while (true) {
                if (waitForInput(500)) {
                    if (pendingKey == KEY_NUM5 || pendingAction == FIRE) {
                        GameCanvas.playConfirm();
                        if (menuIndex == 0) {
                            if (menuChoiceA) {
                                menuIndex = 1;
                            } else {
                                exiting = true;
                                // Leaving from the title sets exiting so hideNotify does not pause
                                // or open the menu.
                                game.exitApp();
                            }
                        } else {
                            // Choice A on page 1 picks easy (0), the other choice hard (1).
                            difficulty = menuChoiceA ? 0 : 1;
                            menuIndex = 0;
                            break;
                        }
                    } else {
                        GameCanvas.playAlert();
                        blinkOn = true;
                        menuChoiceA = !menuChoiceA;
                        flushFrame();
                    }
                } else {
                    blinkOn = !blinkOn;
                    flushFrame();
                }
                // A stop from elsewhere ends the menu without a choice.
                if (stopped) {
                    return false;
                }
            }
        } catch (Exception ex) {
        }
        return !menuChoiceA;
    }

    private void drawTitleScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The page image and its button image are stacked and centred vertically, pinned to the
        // top when taller than the screen.
        int totalHeight = menuImages[menuIndex].getHeight() + (buttonImages[0 + (menuIndex << 1)].getHeight());
        int topY = (getHeight() - totalHeight) >> 1;
        if (topY < 0) {
            topY = 0;
        }
        g.drawImage(menuImages[menuIndex], centerX, topY, anchorHCenterTop);
        int selY = topY + menuImages[menuIndex].getHeight() + 1;
        g.drawImage(buttonImages[0 + (menuIndex << 1)], centerX, selY, anchorHCenterTop);
        // The highlighted image is clipped to the upper or lower half for the selected choice
        int cutout = buttonImages[0 + (menuIndex << 1)].getHeight() >> 1;
        // Example: a 40 pixel button gives a cutout of 20, so choice A lights rows selY to selY +
        // 19 and choice B the next 20.
        if (blinkOn) {
            if (menuChoiceA) {
                g.setClip(0, selY, screenWidth, cutout);
            } else {
                g.setClip(0, selY + cutout, screenWidth, cutout);
            }
            g.drawImage(buttonImages[1 + (menuIndex << 1)], centerX, selY, anchorHCenterTop);
        }
    }
}
