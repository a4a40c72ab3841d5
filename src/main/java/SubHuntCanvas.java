/*
 * Runs a full-screen arcade game in which the player's craft near the top drops charges through
 * the water surface (near y 46) at targets crossing below, which in turn fire missiles upward or
 * release pickups. playGame shows the title menu and then repeats runLoop, whose updateFrame
 * advances every entity list, steps the updateGameState state machine and repaints, at about 20
 * frames a second; paint draws by the same state field. keyPressed runs on the UI thread and
 * shares lastKey, the held-direction flags and state with the game thread, which waits on
 * pauseLock or keyLock. Entities live in parallel fixed-size arrays with a count, and
 * loadGameImages allocates them, so it must run before playGame.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SubHuntCanvas extends FullCanvas
{
    /**
     * Caches the screen size and centre once. The entity arrays and sprite sheets are not created
     * here, so the update and draw methods fail until loadGameImages has run. The labels table is
     * indexed by paint: 0 and 1 to 2 frame the level intro, 3 is the wave-end text, 4 to 7 the
     * bonus tally, 8 the hit message, 9 and 10 the game-over screen.
     */
    SubHuntCanvas(MainScreen main)
    {
        modeIdle = 0;
        modeLevel = 1;
        modeSub = 2;
        modeBonus = 3;
        modeSplash = 9;
        modeDive = 4;
        modeEngage = 5;
        modeDeath = 6;
        modeSpare = 7;
        modeSonar = 8;
        floorY = 46;
        wavePeriod = 49;
        subTimeMax = 20;
        maxSubs = 14;
        hudTopY = 50;
        fps = 0;
        blastX = 0;
        blastY = 0;
        blastFrame = 0;
        powerUpActive = new boolean[3];
        powerUpTimers = new int[3];
        mode = 0;
        waveFrame = 0;
        boatTimer = 0;
        subTimer = 0;
        pauseLock = new Object();
        restartRequested = false;
        quitRequested = false;
        inputPrompted = true;
        suppressHide = false;
        keyLock = new Object();
        labels = new String[]{"Level ", "Engage ", " subs", "Level complete", "Bonus", "Sub ", "Perfect", "Bonus +", "You are hit", "Game over", "Press any key"};
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        mainScreen = main;
    }

    void vibrate(int i)
    {
        Device.vibrate(i);
    }

    /**
     * Read in two places: runTitleMenu leaves its loop when it is set, and playGame then skips the
     * title menu and starts a game in mode 0 straight away.
     */
    public void requestRestart()
    {
        restartRequested = true;
    }

    /**
     * quitRequested makes playGame return -1 rather than the mode. gameOver is the flag that ends
     * runLoop, updateFrame, waitWhilePaused and the title menu loop, so this stops the game thread
     * at its next check.
     */
    public void abort()
    {
        quitRequested = true;
        stopGame();
    }

    protected void markPaused()
    {
        paused = true;
    }

    /**
     * paused is cleared before the notify so a thread woken in waitWhilePaused sees false on its
     * loop test and returns, not waiting again.
     */
    protected void resumeFromPause()
    {
        paused = false;
        synchronized(pauseLock)
        {
            pauseLock.notifyAll();
        }
    }

    protected void stopGame()
    {
        gameOver = true;
    }

    /**
     * Blocks the game thread in waits of at most 5 seconds, so it also notices gameOver when
     * stopGame sets it without a notify. An InterruptedException ends the wait at once, even if
     * the game is still paused.
     */
    protected void waitWhilePaused()
    {
        try
        {
            while(!gameOver && paused)
                synchronized(pauseLock)
                {
                    pauseLock.wait(5000L);
                }
        }
        catch(InterruptedException _ex) { }
    }

    /**
     * suppressHide is set before the game itself hides the canvas (exit key, high-score name
     * entry, instructions), so in those cases the menu is not shown a second time here. In every
     * case the game thread is paused.
     */
    protected void hideNotify()
    {
        if(!suppressHide)
            mainScreen.showMenu(this);
        markPaused();
    }

    /**
     * suppressHide is cleared only after showing again, so a later hide caused by something
     * outside the game brings up the menu.
     */
    protected void showNotify()
    {
        resumeFromPause();
        suppressHide = false;
    }

    public Image[] getScoreboardImages()
    {
        return scoreboardImages;
    }

    /**
     * Builds every sprite sheet and entity array the game needs, moving the progress bar of
     * mainScreen between steps and calling System.gc between groups. Any exception stops the rest
     * silently, so everything after the failing step stays null. loadScores runs last and fills
     * the static high-score tables from the record store.
     */
    public void loadGameImages()
    {
        try
        {
            mainScreen.setProgressMax(16);
            topBannerImages = new Image[] {
                Device.loadImage("tope"),
                Device.loadImage("toph")
            };
            mainScreen.incrementProgress();
            System.gc();
            smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            System.gc();
            mainScreen.incrementProgress();
            scoreImages = new Image[2];
            // bannerWidth is the narrower of the screen and the banner image; bannerHeight holds
            // the banner, a 5-pixel gap and ten rows of small text, the ten rows drawHighScores
            // draws.
            bannerWidth = screenWidth <= topBannerImages[0].getWidth() ? screenWidth : topBannerImages[0].getWidth();
            bannerHeight = 5 + topBannerImages[0].getHeight() + smallFont.getHeight() * 10;
            scoreboardImages = new Image[2];
            scoreboardImages[0] = scoreImages[0];
            scoreboardImages[1] = scoreImages[1];
            mainScreen.incrementProgress();
            System.gc();
            // The bonus sheet is drawn with frame pickupFlags & 7, which addPickup keeps in 0 to
            // 2, and with frames 1 and 2 as the power-up icons in drawPlayfield.
            bonusImage = new SpriteSheet(1, "bonus", 3, 1);
            sub2Image = new SpriteSheet(1, "sub2", 1, 4);
            mainScreen.incrementProgress();
            textImage = new SpriteSheet(1, "text");
            mainScreen.incrementProgress();
            lifeImage = new SpriteSheet(1, "life");
            mainScreen.incrementProgress();
            wavesImage = new SpriteSheet(1, "waves", 6, 1);
            mainScreen.incrementProgress();
            // updateFrame cycles waveFrame through this count to animate the waves.
            wavesImage.frameCount = 6;
            depthChargeImage = new SpriteSheet(1, "dcharge", 2, 1);
            mainScreen.incrementProgress();
            System.gc();
            splashImage = new SpriteSheet(1, "splash", 5, 1);
            mainScreen.incrementProgress();
            bubbleImage = new SpriteSheet(1, "bubble", 2, 1);
            sbubbleImage = new SpriteSheet(1, "sbubble", 1, 4);
            subImage = new SpriteSheet(1, "sub", 1, 4);
            mainScreen.incrementProgress();
            missileImage = new SpriteSheet(1, "missile");
            mainScreen.incrementProgress();
            ammo = new int[4];
            ammoRecharge = new int[2];
            // These capacities must match the hard limits in dropCharge (14), addSplash (12),
            // spawnBoat (16), addBubble (16) and fireMissile (20). Pickups and submarines are
            // limited by their array length instead.
            chargeX = new int[14];
            chargeY = new int[14];
            chargeFlags = new int[14];
            chargeVX = new int[14];
            chargeVY = new int[14];
            splashX = new int[12];
            splashAge = new int[12];
            System.gc();
            boatX = new int[16];
            boatY = new int[16];
            boatVX = new int[16];
            boatTimers = new int[16];
            boatKinds = new int[16];
            boatStates = new int[16];
            subX = new int[4];
            subY = new int[4];
            subVX = new int[4];
            subTimers = new int[4];
            subKinds = new int[4];
            subStates = new int[4];
            bubbleX = new int[16];
            bubbleY = new int[16];
            bubbleAge = new int[16];
            missileX = new int[20];
            missileY = new int[20];
            missileVY = new int[20];
            missileStates = new int[20];
            pickupX = new int[8];
            pickupY = new int[8];
            pickupVY = new int[8];
            pickupFlags = new int[8];
            blastXs = new int[4];
            blastYs = new int[4];
            System.gc();
            mainScreen.incrementProgress();
            menuImages = new Image[2];
            menuButtonImages = new Image[2];
            mainScreen.incrementProgress();
            loadScores();
            System.gc();
            mainScreen.incrementProgress();
            System.gc();
        }
        catch(Exception _ex) { }
    }

    /**
     * serviceRepaints does not return until the pending paint has run, so paint sees the fields as
     * this frame left them before the next update starts changing them.
     */
    private void repaintAndMeasureFps()
    {
        repaint();
        serviceRepaints();
        Thread.yield();

        // Recompute the frame rate every tenth frame
        if(stateTimer % 10 == 0)
        {
            long l = System.currentTimeMillis() - lastFrameTime;
            if(l == 0L)
                l = 1L;
            // l is the time since the last measurement, which happens every ten frames as
            // stateTimer counts. 65536000 / l * 10 >> 16 is about 10000 / l, ten frames per l
            // milliseconds: with l = 500, 65536000 / 500 = 131072, times 10 is 1310720, shifted
            // right by 16 gives 20. Forcing l to 1 keeps the division away from zero.
            fps = (int)(65536000L / l * 10L >> 16);
            lastFrameTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts a whole new game. The first extra life comes at 500 points and drawPlayfield doubles
     * the threshold after each one, giving 500, 1000, 2000 and so on.
     */
    void resetLevel()
    {
        level = 0;
        score = 0;
        nextBonusScore = 500;
        lives = 3;
        powerUpActive[0] = false;
        powerUpActive[1] = false;
        powerUpActive[2] = false;
        startWave();
        gameOver = false;
        repaintAndMeasureFps();
    }

    /**
     * Sets up the next wave from the level and mode. For boats: 2 + offset, with anything past 8
     * halved and a cap of 12; level 10 of mode 0 gives 12, then 8 + 4 / 2 = 10. Submarines stay at
     * 0 until the offset reaches 3 (level 3 of mode 0 gives 5 / 5 = 1) and are capped at 3.
     */
    public void startWave()
    {
        boatsHit = 0;
        subsHit = 0;
        waveBoats = 2 + difficultyOffset(level);
        if(waveBoats > 8)
            waveBoats = 8 + (waveBoats - 8) / 2;
        if(waveBoats > 12)
            waveBoats = 12;
        waveSubs = (2 + difficultyOffset(level)) / 5;
        if(waveSubs > 3)
            waveSubs = 3;
        // This drives the boat launch cooldown (spawnRate / 2 plus up to spawnRate / 2 - 1
        // frames). Level 0 in mode 0 gives 26, that is, 13 to 25 frames between boats. It stays at
        // 2 or more, as the cooldown takes a remainder by spawnRate / 2.
        spawnRate = 26 - difficultyOffset(level);
        if(spawnRate < 2)
            spawnRate = 2;
        // Spreads the submarines across the wave's expected length. Level 3 of mode 0: spawnRate
        // 23, 5 boats, 1 submarine gives 23 * 5 / 2 = 57, so updateSubmarines waits 28 to 55
        // frames between them.
        subInterval = (spawnRate * waveBoats) / (waveSubs + 1);
        playerX = centerX;
        // Starts the player far above the screen; state 2 of updateGameState then lowers it to y
        // 10 over its 30 frames.
        playerY = -150;
        // The first boat may come after 10 to 14 frames and the first submarine after 40 to 56, as
        // nextRandom never returns a negative value.
        boatCooldown = 10 + (nextRandom() % 5);
        subCooldown = 4 * (10 + (nextRandom() % 5));
        boatsLaunched = 0;
        subsSpawned = 0;
        playerTilt = 3;
        ammo[0] = ammo[1] = 2;
        playerDrift = 0;
        animFrame = 0;
        chargeCount = 0;
        splashCount = 0;
        boatCount = 0;
        bubbleCount = 0;
        missileCount = 0;
        subCount = 0;
        pickupCount = 0;
        fireCooldown = 0;
        // Begins the intro sequence: state 0 for 7 frames, then state 1 for 7, then state 2 for
        // 30, then play in state 3.
        setState(0, 7);
    }

    /**
     * Returns once keyPressed records a key or the game ends; playGame calls it again, and
     * clearing lastKey here lets the next press be recorded. The boolean from updateFrame is not
     * needed, as the loop test reads lastKey itself.
     */
    void runLoop()
    {
        lastKey = 0;
        for(; lastKey == 0 && !gameOver; updateFrame());
    }

    /**
     * One frame: entity lists first, then the state machine, then the draw, then a sleep. The
     * entity updates must come before updateGameState, which reads the boatsOnScreen count they
     * build to decide whether the wave is over. State 15 freezes every entity.
     */
    boolean updateFrame()
    {
        if(gameOver)
            return false;
        if(paused)
            waitWhilePaused();
        long frameStart = System.currentTimeMillis();

        if(state != 15)
        {
            // Cleared each frame so updateBoats and updateSubmarines count only the entities alive
            // in this frame.
            boatsOnScreen = 0;
            subsOnScreen = 0;
            waveFrame++;
            if(waveFrame >= wavesImage.frameCount)
                waveFrame = 0;
            updateMissiles();
            updatePickups();
            updateSplashes();
            updateCharges();
            updateBoats();
            updateSubmarines();
            updateBubbles();
        }
        updateGameState();

        repaintAndMeasureFps();
        // Waits out the rest of a 50 ms frame: 20 frames a second.
        long rest = 50L - (System.currentTimeMillis() - frameStart);
        if(rest > 0L)
            try { Thread.sleep(rest); } catch(InterruptedException _ex) { }
        return lastKey != 0;
    }

    /**
     * Clears lastKey and waits up to i milliseconds for keyPressed to notify keyLock; true only if
     * a key was recorded in that time. Pauses are waited out both before and after the wait.
     */
    private boolean waitForInput(int i)
        throws Exception
    {
        if(paused)
            waitWhilePaused();
        lastKey = 0;
        synchronized(keyLock)
        {
            keyLock.wait(i);
        }
        if(paused)
            waitWhilePaused();
        return lastKey != 0;
    }

    /**
     * Runs on the UI thread while the game thread runs updateFrame, so every change here lands
     * between or during frames. The exit key sets suppressHide first so the hideNotify that
     * follows showMenu does not open the menu again.
     */
    public synchronized void keyPressed(int i)
    {
        try
        {
            if(Device.isExitKey(i))
            {
                suppressHide = true;
                markPaused();
                mainScreen.showMenu(this);
            }
            else
            {
                // The first key since lastKey was cleared wins. Later presses still wake the
                // waiting thread but are not recorded; in play below, each press acts on its
                // own key.
                if(lastKey == 0)
                {
                    lastKey = i;
                    lastGameAction = getGameAction(i);
                }
                synchronized(keyLock)
                {
                    keyLock.notifyAll();
                }
                // In the level intro any key ends the descent at once, putting the player at its
                // final height and starting play.
                if(state == 2)
                {
                    playerY = 10;
                    setState(3, 0);
                    mainScreen.playTone();
                    return;
                }
                // Presses in the first two frames of state 4 are ignored. After that a key skips
                // the tally and pays it in one go: level 2 of mode 0 has offset 2 and 4 boats, so
                // 4 hits give 2 * 3 * 4 = 24, plus 20 * 3 = 60 for a perfect wave, 84 in all.
                if(state == 4)
                {
                    if(stateTimer < 18)
                    {
                        score += 2 * (1 + difficultyOffset(level)) * boatsHit;
                        if(waveBoats == boatsHit)
                            score += 20 * (1 + difficultyOffset(level));
                        level++;
                        startWave();
                        mainScreen.playTone();
                    }
                    return;
                }
                if(state == 5)
                {
                    // Only boats not yet counted by the running bonus are scored here, and the
                    // perfect-wave bonus only if the running bonus has not paid it.
                    score += 2 * (1 + difficultyOffset(level)) * (boatsHit - bonusCount);
                    if(waveBoats == boatsHit && !bonusAwarded)
                        score += 20 * (1 + difficultyOffset(level));
                    level++;
                    startWave();
                    mainScreen.playTone();
                    return;
                }
                // The hit animation ignores keys for its first two frames; after that a key jumps
                // to state 11 with a timer of 0, so the next updateGameState takes the life at
                // once.
                if(state == 10)
                {
                    if(stateTimer < 10)
                    {
                        setState(11, 0);
                        mainScreen.playTone();
                    }
                    return;
                }
                // A zeroed timer makes the next updateGameState take the life and either restart
                // the wave or move to game over.
                if(state == 11)
                {
                    stateTimer = 0;
                    mainScreen.playTone();
                    return;
                }
                // The game-over screen waits for any key, then shows the final screen for 100
                // frames before insertHighScore.
                if(state == 12)
                {
                    setState(15, 100);
                    mainScreen.soundPlayer.playSound(3);
                    return;
                }
                // Any key whose game action is a direction is handled by the first switch and
                // returns, so only keys that map to no direction reach the digit switch.
                // onGameAction(4) for KEY_NUM5 sets no flag and fires nothing.
                if(state == 3)
                {
                    // MIDP game actions first. The digit keys below add
                    // the diagonals.
                    switch(getGameAction(i))
                    {
                        case UP:
                            onGameAction(0);
                            return;

                        case RIGHT:
                            onGameAction(3);
                            return;

                        case DOWN:
                            onGameAction(1);
                            return;

                        case LEFT:
                            onGameAction(2);
                            return;

                        default:
                            break;
                    }
                    switch(i)
                    {
                        case KEY_NUM6:
                            onGameAction(3);
                            break;

                        case KEY_NUM8:
                            onGameAction(1);
                            break;

                        case KEY_NUM4:
                            onGameAction(2);
                            break;

                        case KEY_NUM2:
                            onGameAction(0);
                            break;

                        case KEY_NUM9:
                            onGameAction(1);
                            onGameAction(3);
                            break;

                        case KEY_NUM3:
                            onGameAction(0);
                            onGameAction(3);
                            break;

                        case KEY_NUM7:
                            onGameAction(1);
                            onGameAction(2);
                            break;

                        case KEY_NUM1:
                            onGameAction(0);
                            onGameAction(2);
                            break;

                        case KEY_NUM5:
                            onGameAction(4);
                            break;

                        case KEY_STAR:
                            onGameAction(5);
                            break;

                        case KEY_POUND:
                            onGameAction(6);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        catch(Exception ex) { }
    }

    /**
     * Clears all four direction flags whatever key is released, so releasing any key stops the
     * player even if another direction key is still held.
     */
    public synchronized void keyReleased(int i)
    {
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
    }

    /**
     * Loads the play-screen sheets only when they are null, so later games reuse them;
     * unloadPlayImages drops them again to free memory.
     */
    public void loadPlayImages()
    {
        System.gc();
        if(skyImage == null)
        {
            skyImage = new SpriteSheet(1, "sky");
            waterImage = new SpriteSheet(1, "vesi");
        }
        if(chopImage == null)
        {
            chopImage = new SpriteSheet(1, "chop", 4, 2);
            blubImage = new SpriteSheet(1, "blub", 6, 1);
            blastImage = new SpriteSheet(1, "blast", 6, 1);
        }
    }

    public void unloadPlayImages()
    {
        skyImage = null;
        waterImage = null;
        chopImage = null;
        blubImage = null;
        blastImage = null;
        System.gc();
    }

    /**
     * Only menuImages[0] is tested, so the four menu images are always loaded together. paint
     * calls this on every title frame, which costs nothing once they are loaded.
     */
    public void loadMenuImages()
    {
        System.gc();
        if(menuImages[0] == null)
        {
            menuImages[0] = Device.loadImage("intro");
            menuImages[1] = Device.loadImage("controls");
            menuButtonImages[0] = Device.loadImage("menu_off");
            menuButtonImages[1] = Device.loadImage("menu_on");
        }
    }

    /**
     * Drops the menu images one at a time with a collection after each. paint tests menuImages[0]
     * to decide whether to call this.
     */
    public void unloadMenuImages()
    {
        menuImages[0] = null;
        System.gc();
        menuImages[1] = null;
        System.gc();
        menuButtonImages[0] = null;
        System.gc();
        menuButtonImages[1] = null;
        System.gc();
    }

    /**
     * stateTimer is the countdown most states end on; updateGameState lowers it by one at the end
     * of every frame, including the frame that called setState. In state 3 it keeps falling below
     * zero and only drives animation and the fps check.
     */
    public void setState(int i, int j)
    {
        state = i;
        stateTimer = j;
    }

    // Non-negative random number
    static int nextRandom() { return random.nextInt() >>> 1; }

    /**
     * Draws one ten-row table (i picks both the table and the banner) shifted by (j, k). Rows
     * whose top passes maxY stop the loop and rows above y 0 are skipped, so k can scroll the
     * table. Anchor 40 is RIGHT | BOTTOM and 36 is LEFT | BOTTOM, so each rank ends at nLine, the
     * name starts just after it and the score ends 8 pixels from maxX.
     */
    public void drawHighScores(Graphics g, int i, int j, int k, int maxX, int maxY)
    {
        g.translate(j, k);
        int l = 15;
        g.drawImage(topBannerImages[i], maxX >> 1, 10, 17);
        g.setFont(smallFont);
        g.setColor(0);
        int nLine = smallFont.stringWidth("10.") + 2;
        int rJustX = maxX - 8;
        int y = topBannerImages[i].getHeight() + 5 + smallFont.getBaselinePosition();
        for(int n = 0; n < 10 && (y - smallFont.getHeight()) + k < maxY; n++, y += smallFont.getHeight())
        {
            if(y + k >= 0)
            {
                g.drawString(new StringBuffer().append(n + 1).append(".").toString(), nLine, y + l, 40);
                g.drawString(highScoreNames[i][n], nLine + 1, y + l, 36);
                g.drawString(new StringBuffer().append("").append(highScores[i][n]).toString(), rJustX, y + l, 40);
                int dotsEnd = rJustX - smallFont.stringWidth(new StringBuffer().append("").append(highScores[i][n]).toString()) - 2;
                // Starts the leader 7 pixels past the name, rounded down to a multiple of 5, then
                // puts one-pixel dots every 5 pixels up to 2 pixels before the score. With nLine
                // 14 and a 20-pixel name: 41 / 5 * 5 = 40, so dots go at 40, 45, 50 and on.
                int x = ((nLine + 7) + smallFont.stringWidth(highScoreNames[i][n])) / 5 * 5;
                // Dotted leader between the name and the score
                if(x < dotsEnd)
                {
                    for(; x < dotsEnd; x += 5)
                        g.drawLine(x, y - 1 + l, x, y - 1 + l);
                }
            }
        }

        g.translate(-j, -k);
    }

    /**
     * Finds the first entry that the score equals or beats, so a tie goes above the older entry,
     * shifts the rows below it down one, dropping the tenth, and stores the new name and score. A
     * score below all ten changes nothing. suppressHide is set because the name prompt hides the
     * canvas.
     */
    private void insertHighScore()
    {
        for(int n = 0; n < highScores[mode].length; n++) {
            if(highScores[mode][n] <= score) {
                for(int m = highScoreNames[mode].length - 1; m > n; m--) {
                    highScoreNames[mode][m] = highScoreNames[mode][m - 1];
                    highScores[mode][m] = highScores[mode][m - 1];
                }

                suppressHide = true;
                highScoreNames[mode][n] = mainScreen.askText("New high score!", "");
                highScores[mode][n] = score;
                try {
                    saveScores();
                }
                catch(Exception _ex) { }
                return;
            }
        }
    }

    /**
     * Writes both tables in order, a UTF name then an int score for each of the 20 entries, under
     * the record name "AH1Scores". loadScores reads in the same order, so the two must be changed
     * together.
     */
    private void saveScores()
    {
        try {
            ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(byteoutputstream);

            for(int n = 0; n < highScores.length; n++) {
                for(int m = 0; m < highScores[n].length; m++) {
                    dataoutputstream.writeUTF(highScoreNames[n][m]);
                    dataoutputstream.writeInt(highScores[n][m]);
                }
            }

            Device.writeRecord("AH1Scores", byteoutputstream.toByteArray());
        }
        catch(Exception _ex) { }
    }

    /**
     * Any failure, including a missing record or too little data, lands in resetScores, which
     * overwrites both tables and saves them, so entries already read are replaced too.
     */
    private void loadScores()
    {
        try {
            byte abyte0[] = Device.readRecord("AH1Scores");
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            for(int n = 0; n < highScores.length; n++) {
                for(int m = 0; m < highScores[n].length; m++) {
                    highScoreNames[n][m] = datainputstream.readUTF();
                    highScores[n][m] = datainputstream.readInt();
                }
            }
        }
        catch(Exception _ex)
        {
            resetScores();
        }
    }

    /**
     * The values for n = 0 to 9 are 100, 200, 300, 400, 600, 800, 1000, 1250, 1500 and 2000,
     * stored at index 9 - n, so index 0 holds 2000 and index 9 holds 100. insertHighScore relies
     * on this descending order. Both modes get the same defaults.
     */
    public void resetScores()
    {
        for(int n = 0; n < 10; n++) {
            highScoreNames[0][n] = (highScoreNames[1][n] = "MrG");
            highScores[0][9 - n] = (highScores[1][9 - n] = n < 4 ? 100 * (n + 1) : n < 7 ? 600 + 200 * (n - 4) : n < 9 ? 1250 + 250 * (n - 7) : 2000);
        }

        saveScores();
    }

    /**
     * Actions 0 to 3 set the held-direction flags that updateGameState moves the player by. In
     * state 3, 5 drops a charge on the left and 6 on the right; both share the 5-frame
     * fireCooldown and reset that side's ammo recharge counter.
     */
    public void onGameAction(int i)
    {
        switch(i) {
            case 0:
                upHeld = true;
                break;

            case 1:
                downHeld = true;
                break;

            case 2:
                leftHeld = true;
                break;

            case 3:
                rightHeld = true;
                break;

            default:
                break;
        }
        switch(state) {
            case 3:
                if(i == 5 && fireCooldown == 0 && ammo[0] > 0) {
                    // Charge flag bit 2 marks a heavy charge. It sinks at 3 pixels per frame,
                    // uses the second sprite frame and is not removed when it hits.
                    int j = powerUpActive[2] ? 2 : 0;
                    // While the free-shot power-up is active the shot still needs ammo above 0 but
                    // does not use it up. A full charge list (14) spends nothing.
                    if(!powerUpActive[1]) { if(dropCharge(playerX - 4 - scrollX, playerY + 5, -3 + playerDrift, -2, j)) { ammo[0]--; }}
                    else { dropCharge(playerX - 4 - scrollX, playerY + 5, -3 + playerDrift, -2, j); }
                    ammoRecharge[0] = 0;
                    fireCooldown = 5;
                }
                if(i == 6 && fireCooldown == 0 && ammo[1] > 0) {
                    int j = powerUpActive[2] ? 2 : 0;
                    if(!powerUpActive[1]) { if(dropCharge(playerX + 6 - scrollX, playerY + 5, 3 + playerDrift, -2, j)) { ammo[1]--; }}
                    else { dropCharge(playerX + 6 - scrollX, playerY + 5, 3 + playerDrift, -2, j); }
                    ammoRecharge[1] = 0;
                    fireCooldown = 5;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Mode 1 plays as if six levels further on: its level 0 has offset 6, mode 0's has 0.
     */
    public int difficultyOffset(int l) { return mode != 0 ? 6 + l : l; }

    /**
     * Play the game.
     */
    public int playGame()
    {
        try
        {
            // Runs one game from the title menu to the end and returns the mode played, or -1 if
            // the game was quit or ended while still in the menu.
            gameOver = false;
            quitRequested = false;
            mode = 0;
            // After requestRestart the menu is skipped and a new game starts at once in mode 0.
            if(!restartRequested)
            {
                showingTitle = true;
                loadMenuImages();
                runTitleMenu();
                if(gameOver)
                {
                    suppressHide = true;
                    return -1;
                }
                showingTitle = false;
            }
            restartRequested = false;
            // The menu images are freed and the backdrop dropped before the play sheets load, so
            // both sets are not held at once.
            unloadMenuImages();
            loadPlayImages();
            mainScreen.useGameMenu();
            backdropImage = null;
            System.gc();
            resetLevel();
            // Each key press makes runLoop return, so this loop restarts it until gameOver is set
            // by the final screen or by abort.
            for(; !gameOver;)
            {
                runLoop();
            }
        }
        catch(Exception _ex) { }
        suppressHide = true;
        return quitRequested ? -1 : mode;
    }

    /**
     * Moves through the game states by stateTimer: 0 to 1 to 2 to play in 3; 3 to 4 for 20 frames
     * when the wave ends; 4 to 5 for the tally; 5 to the next wave. A missile hit gives 10 for 12
     * frames, then 11 for 30, then either a new wave or 12, which waits for a key; 15 ends the
     * game. The ammo and timer upkeep after the switch runs in every state.
     */
    void updateGameState()
    {
        switch(state)
        {
        case 0:
            if(stateTimer < 0)
                setState(1, 7);
            break;
        case 1:
            if(stateTimer < 0)
            {
                setState(2, 30);
                mainScreen.soundPlayer.playSound(1);
            }
            break;
        case 2:
            // stateTimer falls by one a frame, so the player drops from about -20 to 10 over the
            // 30 frames of state 2.
            playerY = 10 - stateTimer;
            if(stateTimer < 1)
                setState(3, 0);
            break;
        case 3:
            if(leftHeld)
            {
                playerDrift = -2;
                // The player moves 2 pixels a frame and stops about half its width plus one pixel
                // from each screen edge. Tilt runs from 0 to 6 with 3 as level, one step per
                // frame; drawHelicopter and missileHitsPlayer both read it.
                if(playerX > (2 + chopImage.frameWidth) >> 1)
                    playerX -= 2;
                if(playerTilt > 0)
                    playerTilt--;
            }
            else if(rightHeld)
            {
                playerDrift = 2;
                if(playerX < screenWidth - ((2 + chopImage.frameWidth) >> 1))
                    playerX += 2;
                if(playerTilt < 6)
                    playerTilt++;
            }
            else
            {
                playerDrift = 0;
                // Level out towards the neutral tilt
                if(playerTilt < 3)
                    playerTilt++;
                else if(playerTilt > 3)
                    playerTilt--;
            }
            if(upHeld)
            {
                // Vertical moves are 2 pixels a frame and keep y between about 1 and 34, the band
                // that missiles and pickups rise through.
                if(playerY > 1)
                    playerY -= 2;
            }
            else if(downHeld && playerY < 33)
            {
                playerY += 2;
            }
            // Power-ups last 300 frames, about 15 seconds at 20 frames a second, and only count
            // down during play.
            for(int l = 0; l < 3; l++)
            {
                if(powerUpActive[l] && --powerUpTimers[l] <= 0)
                    powerUpActive[l] = false;
            }
            break;
        case 4:
            playerY--;
            if(stateTimer < 1)
            {
                setState(5, 40);
                mainScreen.soundPlayer.playSound(2);
                bonusAwarded = false;
                bonusCount = 0;
            }
            break;
        case 5:
            playerY--;
            // Once stateTimer is below 20, counts one hit boat per frame at 2 * (1 + offset)
            // points. When the last hit boat is counted and every boat of the wave was hit, it
            // adds the perfect bonus of 20 * (1 + offset) and lengthens the state by bonusCount
            // frames, which paint uses to time the "Perfect" message. With 4 boats the count runs
            // at timers 19 to 16.
            if(stateTimer < 20 && !bonusAwarded && bonusCount < boatsHit)
            {
                bonusCount++;
                score += 2 * (1 + difficultyOffset(level));
                mainScreen.soundPlayer.playSound(6);
                if(bonusCount == boatsHit && boatsHit == waveBoats)
                {
                    score += 2 * (1 + difficultyOffset(level)) * 10;
                    stateTimer += bonusCount;
                    bonusAwarded = true;
                }
            }
            if(stateTimer < 1)
            {
                level++;
                startWave();
            }
            break;
        case 10:
            if(stateTimer < 1)
                setState(11, 30);
            break;
        case 11:
            if(stateTimer < 1)
            {
                lives--;
                powerUpActive[0] = false;
                powerUpActive[1] = false;
                powerUpActive[2] = false;
                if(lives < 1)
                {
                    setState(12, 100);
                    break;
                }
                startWave();
            }
            break;
        case 15:
            if(stateTimer < 1)
            {
                insertHighScore();
                gameOver = true;
            }
            break;
        default:
            break;
        }
        // Each side holds at most 2 charges and regains one after 56 frames (55 counts, then the
        // refill), about 2.8 seconds. Firing resets that side's counter, so steady firing delays
        // the refill.
        for(int l = 0; l < 2; l++)
        {
            if(ammo[l] < 2)
            {
                if(ammoRecharge[l] < 55)
                {
                    ammoRecharge[l]++;
                }
                else
                {
                    ammo[l]++;
                    ammoRecharge[l] = 0;
                }
            }
        }
        if(fireCooldown > 0)
            fireCooldown--;
        if(boatTimer > 0)
            boatTimer--;
        if(subTimer > 0)
            subTimer--;
        // Wave is over once every enemy sub has been launched and none is left
        if(boatsOnScreen == 0 && boatsLaunched == waveBoats && boatTimer == 0 && state == 3)
        {
            mainScreen.soundPlayer.playSound(2);
            setState(4, 20);
        }

        // animFrame cycles 0 to 3; drawHelicopter turns it into the rotor's one-pixel shift.
        animFrame++;
        if(animFrame > 3)
            animFrame = 0;
        stateTimer--;
    }

    /**
     * Adds a rising missile at world position (k, l); once 20 are in flight further ones are
     * dropped. State 1 means it has not yet broken the surface; updateMissiles sets 2 when it
     * does, so each missile splashes once.
     */
    public void fireMissile(int k, int l, int i1)
    {
        // Both terms are never negative, so only level 0 of mode 0 is free of missiles.
        if(mode + level == 0) return;
        int j1;
        if((j1 = missileCount) >= 20)
            return;
        missileX[j1] = k;
        missileY[j1] = l;
        // The missiles rise, because y falls: a speed argument of -1, -2 or -3 becomes -3, -4 or -5
        // pixels per frame.
        missileVY[j1] = i1 - 2;
        missileStates[j1] = 1;
        missileCount++;
    }

    /**
     * The low three bits of the flags pick the pickup type. One time in three the type is uniform
     * over 0 to 2, otherwise it is 1 or 2, so type 0 (an extra life) comes up 1 time in 9 and
     * types 1 and 2 each 4 times in 9. Bit 8 is set later by updatePickups after the splash.
     */
    public void addPickup(int k, int l, int i1)
    {
        int j1;
        if((j1 = pickupCount) >= pickupX.length)
            return;
        pickupX[j1] = k;
        pickupY[j1] = l;
        pickupVY[j1] = i1 - 2;
        if(nextRandom() % 3 == 0)
            pickupFlags[j1] = nextRandom() % 3;
        else
            pickupFlags[j1] = 1 + (nextRandom() & 1);
        pickupCount++;
    }

    /**
     * A new bubble starts at age 0; updateBubbles raises it and drops it at age 12. Past 16
     * bubbles, new ones are dropped.
     */
    public void addBubble(int k, int l)
    {
        int i1;
        if((i1 = bubbleCount) >= 16)
            return;
        bubbleX[i1] = k;
        bubbleY[i1] = l;
        bubbleAge[i1] = 0;
        bubbleCount++;
    }

    /**
     * Kind 1 boats enter from the right heading left, kind 2 from the left heading right. The y is
     * 57 to screenHeight - 11, under the surface. The fire timer at level 0 of mode 0 is 40 - 1 -
     * 0 = 39 frames; in mode 1 at level 0 it is 33 minus 0 to 6.
     */
    public void spawnBoat(int k, int j1, int k1)
    {
        int l1 = boatCount;
        int i1 = 57;
        if(l1 >= 16)
            return;
        boatX[l1] = k;
        boatY[l1] = i1 + (nextRandom() % (screenHeight - i1 - 10));
        boatVX[l1] = j1;
        boatTimers[l1] = 40 - (1 + difficultyOffset(level)) - nextRandom() % (1 + difficultyOffset(level));
        boatKinds[l1] = k1;
        boatStates[l1] = 0;
        boatCount++;
    }

    /**
     * Same layout as spawnBoat, but the first pickup comes later: at level 0 of mode 0 the timer
     * is 59 to 78 frames.
     */
    public void spawnSubmarine(int k, int j1, int k1)
    {
        int l1 = subCount;
        int i1 = 57;
        if(l1 >= subX.length)
            return;
        subX[l1] = k;
        subY[l1] = i1 + (nextRandom() % (screenHeight - i1 - 10));
        subVX[l1] = j1;
        subTimers[l1] = 60 + (nextRandom() % 20) - (1 + difficultyOffset(level)) - nextRandom() % (1 + difficultyOffset(level));
        subKinds[l1] = k1;
        subStates[l1] = 0;
        subCount++;
    }

    public void addSplash(int k)
    {
        int i1;
        if((i1 = splashCount) >= 12)
            return;
        splashX[i1] = k;
        splashAge[i1] = 0;
        splashCount++;
    }

    /**
     * Returns false when all 14 slots are in use, which onGameAction uses to avoid spending ammo.
     * Flag value 1 marks that the surface splash has been made, value 2 marks a heavy charge.
     */
    public boolean dropCharge(int k, int l, int i1, int j1, int k1)
    {
        int l1;
        if((l1 = chargeCount) >= 14)
            return false;
        chargeX[l1] = k;
        chargeY[l1] = l;
        chargeVX[l1] = i1;
        chargeVY[l1] = j1 + 2;
        chargeFlags[l1] = k1;
        chargeCount++;
        return true;
    }

    /**
     * Entity x values are world coordinates; every draw adds scrollX and centres the sprite on its
     * x. Anchor 20 is TOP | LEFT.
     */
    public void drawMissiles()
    {
        for(int k = 0; k < missileCount; k++)
            missileImage.drawFrame(graphics, 0, missileX[k] + scrollX - (missileImage.frameWidth >> 1), missileY[k], 20);
    }

    public void drawPickups()
    {
        for(int k = 0; k < pickupCount; k++)
            bonusImage.drawFrame(graphics, pickupFlags[k] & 7, pickupX[k] + scrollX - (bonusImage.frameWidth >> 1), pickupY[k], 20);
    }

    public void drawBubbles()
    {
        // bubbleAge runs 0 to 11, so age >> 1 picks frames 0 to 5 of the six-frame blub sheet.
        for(int k = 0; k < bubbleCount; k++)
            blubImage.drawFrame(graphics, bubbleAge[k] >> 1, bubbleX[k] + scrollX - (blubImage.frameWidth >> 1), bubbleY[k], 20);
    }

    /**
     * boatStates is the sprite frame: 0 heading left, 1 heading right, 2 and 3 sinking. Moving
     * boats get a bubble trail behind them, at the right edge for frame 0 and left of the sprite
     * for frame 1, switching between two trail frames as stateTimer changes.
     */
    public void drawBoats()
    {
        for(int k = 0; k < boatCount; k++)
        {
            subImage.drawFrame(graphics, boatStates[k], boatX[k] + scrollX, boatY[k], 20);
            if(boatStates[k] == 0)
                sbubbleImage.drawFrame(graphics, stateTimer & 1, boatX[k] + scrollX + subImage.frameWidth, boatY[k] + 3, 20);
            else if(boatStates[k] == 1)
                sbubbleImage.drawFrame(graphics, 2 + (stateTimer & 1), (boatX[k] + scrollX) - sbubbleImage.frameWidth, boatY[k] + 3, 20);
        }
    }

    public void drawSubmarines()
    {
        for(int k = 0; k < subCount; k++)
        {
            sub2Image.drawFrame(graphics, subStates[k], subX[k] + scrollX, subY[k], 20);
            if(subStates[k] == 0)
                sbubbleImage.drawFrame(graphics, stateTimer & 1, subX[k] + scrollX + sub2Image.frameWidth, subY[k] + 3, 20);
            else if(subStates[k] == 1)
                sbubbleImage.drawFrame(graphics, 2 + (stateTimer & 1), (subX[k] + scrollX) - sbubbleImage.frameWidth, subY[k] + 3, 20);
        }
    }

    public void drawSplashes()
    {
        // Splashes sit with their bottom at y 48, just under the wave row drawn at 46. splashAge
        // runs 0 to 9, picking frames 0 to 4 of the five-frame sheet.
        for(int k = 0; k < splashCount; k++)
            splashImage.drawFrame(graphics, splashAge[k] >> 1, splashX[k] + scrollX - (splashImage.frameWidth >> 1), 48 - splashImage.frameHeight, 20);
    }

    public void drawCharges()
    {
        for(int k = 0; k < chargeCount; k++) {
            // Trail of bubbles while under water
            if(chargeY[k] >= 56)
            {
                // Clipped to the water below y 49 so the trail bubble above a charge just under
                // the surface is not drawn into the sky; the full-screen clip is restored right
                // after.
                setClip(graphics, 0, 49, screenWidth, screenHeight - 46 - 3);
                bubbleImage.drawFrame(graphics, stateTimer & 1, (chargeX[k] + scrollX) - (bubbleImage.frameWidth >> 1) - (stateTimer & 1), chargeY[k] - bubbleImage.frameHeight, 20);
                setClip(graphics, 0, 0, screenWidth, screenHeight);
            }
            // (flags & 2) >> 1 gives frame 1 for a heavy charge and frame 0 otherwise.
            depthChargeImage.drawFrame(graphics, (chargeFlags[k] & 2) >> 1, chargeX[k] + scrollX - (depthChargeImage.frameWidth >> 1), chargeY[k], 20);
        }
    }

    /**
     * While boats remain to launch, each frame after the cooldown has a 3 * (1 + offset) percent
     * chance of launching one, 3% at level 0 of mode 0, from a random side. Moving boats are
     * removed once outside -30 to width + 24. On removal k is not advanced, because removeBoat
     * moves the last boat into slot k; a true return means the list is empty.
     */
    public void updateBoats() {
        if(boatsLaunched < waveBoats) {
            if(boatCooldown > 0)
                boatCooldown--;
            else if(nextRandom() % 100 < 3 * (1 + difficultyOffset(level))) {
                boatTimer = 4;
                if(nextRandom() % 10 < 5) spawnBoat(getWidth() + 24, -1, 1);
                else spawnBoat(-30, 1, 2);
                boatsLaunched++;
                boatCooldown = (spawnRate >> 1) + (nextRandom() % (spawnRate >> 1));
            }
        }
        int k = 0;
        while(k < boatCount) {
            switch(boatKinds[k]) {
                case 1:
                    boatsOnScreen++;
                    boatStates[k] = 0;
                    break;

                case 2:
                    boatsOnScreen++;
                    boatStates[k] = 1;
                    break;

                case 3:
                    boatStates[k] = 2;
                    break;

                case 4:
                    boatStates[k] = 3;
                    break;

                default:
                    break;
            }
            if(boatKinds[k] < 3) {
                boatX[k] += boatVX[k];
                if(boatX[k] >= -30 && boatX[k] <= getWidth() + 24) {
                    boatTimers[k]--;
                    if(boatTimers[k] < 1) {
                        boatTimers[k] = 40 - (1 + difficultyOffset(level)) - nextRandom() % (1 + difficultyOffset(level));
                        // l is 0 to 99. Above 96 (3%) the missile rises fastest; above 50 - (1 +
                        // offset) it is medium; else slowest. At level 0 of mode 0 that is 50%
                        // slow, 47% medium and 3% fast.
                        int l = nextRandom() % 100;
                        // Missiles leave from the front of the boat: the left edge when it heads
                        // left, the right edge when it heads right.
                        int i1 = boatX[k] + (missileImage.frameWidth >> 1) + (boatVX[k] < 1 ? 0 : subImage.frameWidth);
                        if(l > 96) fireMissile(i1, boatY[k] - 5, -3);
                        else if(l > 50 - (1 + difficultyOffset(level))) fireMissile(i1, boatY[k] - 5, -2);
                        else fireMissile(i1, boatY[k] - 5, -1);
                    }
                    k++;
                    continue;
                }
                if(removeBoat(k)) return;
                continue;
            }
            // Sinking boats fall 1 pixel a frame and, near the bottom, burst into three bubbles
            // and are removed.
            boatY[k]++;
            if(boatY[k] > screenHeight - 8) {
                addBubble(boatX[k], boatY[k]);
                addBubble(boatX[k] + 10, boatY[k]);
                addBubble(boatX[k] + 20, boatY[k]);
                if(removeBoat(k)) return;
                continue;
            }
            k++;
        }
    }

    /**
     * Works as updateBoats does, with subInterval setting the cooldown, but live submarines
     * release pickups, not missiles, and reload their timer to 40 to 79 frames less the level
     * term.
     */
    public void updateSubmarines() {
        // The number of submarines per wave is capped by waveSubs, which is 0 on the early
        // levels.
        if(subsSpawned < waveSubs) {
            if(subCooldown > 0)
                subCooldown--;
            else if(nextRandom() % 100 < 3 * (1 + difficultyOffset(level))) {
                subTimer = 4;
                if(nextRandom() % 10 < 5) spawnSubmarine(getWidth() + 24, -1, 1);
                else spawnSubmarine(-30, 1, 2);
                subsSpawned++;
                subCooldown = (subInterval >> 1) + (nextRandom() % (subInterval >> 1));
            }
        }
        int k = 0;
        while(k < subCount) {
            switch(subKinds[k]) {
                case 1:
                    subsOnScreen++;
                    subStates[k] = 0;
                    break;

                case 2:
                    subsOnScreen++;
                    subStates[k] = 1;
                    break;

                case 3:
                    subStates[k] = 2;
                    break;

                case 4:
                    subStates[k] = 3;
                    break;

                default:
                    break;
            }
            if(subKinds[k] < 3) {
                subX[k] += subVX[k];
                if(subX[k] >= -30 && subX[k] <= getWidth() + 24) {
                    subTimers[k]--;
                    if(subTimers[k] < 1) {
                        subTimers[k] = 40 + (nextRandom() % 40) - (1 + difficultyOffset(level)) - nextRandom() % (1 + difficultyOffset(level));
                        int l = nextRandom() % 100;
                        int i1 = subX[k] + (bonusImage.frameWidth >> 1) + (subVX[k] < 1 ? 0 : sub2Image.frameWidth);
                        if(l > 96) addPickup(i1, subY[k] - 5, -3);
                        else if(l > 50 - (1 + difficultyOffset(level))) addPickup(i1, subY[k] - 5, -2);
                        else addPickup(i1, subY[k] - 5, -1);
                    }
                    k++;
                    continue;
                }
                if(removeSubmarine(k)) return;
                continue;
            }
            subY[k]++;
            if(subY[k] > screenHeight - 8) {
                addBubble(subX[k], subY[k]);
                addBubble(subX[k] + 10, subY[k]);
                addBubble(subX[k] + 20, subY[k]);
                if(removeSubmarine(k)) return;
                continue;
            }
            k++;
        }
    }

    /**
     * Moves each missile by its speed; negative speeds take it up the screen. The collision pass
     * runs only during play and stops at the first hit: it places the explosion and the four
     * pieces, removes that missile and enters state 10 for 12 frames.
     */
    public void updateMissiles() {
        int k = 0;
        while(k < missileCount) {
            missileY[k] += missileVY[k];
            // Missiles are dropped once they are fully above the top edge.
            if(missileY[k] < -missileImage.frameHeight) {
                if(removeMissile(k)) return;
                continue;
            }
            if(missileY[k] <= 44 && missileStates[k] == 1) {
                addSplash(missileX[k]);
                missileStates[k] = 2;
            }
            k++;
        }
        for(int n = 0; n < missileCount; n++) {
            if(state == 3 && missileHitsPlayer(n)) {
                // blastX is a screen position, centred on the player, unlike the world x of the
                // entities.
                blastX = playerX - (blastImage.frameWidth >> 1);
                blastY = playerY;
                blastFrame = 0;
                // The four 9-by-8 quarters of the helicopter start at these corners.
                // drawHelicopter then pushes them apart each frame.
                blastXs[0] = blastXs[2] = playerX;
                blastXs[1] = blastXs[3] = playerX + 9;
                blastYs[0] = blastYs[1] = playerY;
                blastYs[2] = blastYs[3] = playerY + 7;
                mainScreen.soundPlayer.playSound(5);
                vibrate(200);
                removeMissile(n);
                setState(10, 12);
                return;
            }
        }
    }

    /**
     * Pickups rise like missiles and splash once, marked by flag bit 8. Catching one during play
     * scores 2 * (1 + offset). Type 0 adds a life; types 1 and 2 start their power-up for 300
     * frames, and type 1 also refills both sides to 2 charges. At most one pickup is caught per
     * frame.
     */
    public void updatePickups() {
        int k = 0;
        while(k < pickupCount) {
            pickupY[k] += pickupVY[k];
            if(pickupY[k] < -bonusImage.frameHeight) {
                if(removePickup(k)) return;
                continue;
            }
            if(pickupY[k] <= 44 && (pickupFlags[k] & 8) == 0) {
                addSplash(pickupX[k]);
                pickupFlags[k] |= 8;
            }
            k++;
        }
        for(int n = 0; n < pickupCount; n++) {
            if(state == 3 && pickupHitsPlayer(n)) {
                mainScreen.soundPlayer.playSound(7);
                score += 2 * (1 + difficultyOffset(level));
                if((pickupFlags[n] & 7) == 0) lives++;
                else {
                    powerUpActive[pickupFlags[n] & 7] = true;
                    powerUpTimers[pickupFlags[n] & 7] = 300;
                    if((pickupFlags[n] & 7) == 1) { ammo[0] = ammo[1] = 2; }
                }
                removePickup(n);
                return;
            }
        }
    }

    public void updateBubbles() {
        int k = 0;
        while(k < bubbleCount) {
            // Bubbles rise 1 pixel a frame and live 12 frames.
            bubbleAge[k]++;
            bubbleY[k]--;
            if(bubbleAge[k] >= 12) {
                if(removeBubble(k)) return;
                continue;
            }
            k++;
        }
    }

    public void updateSplashes() {
        int k = 0;
        while(k < splashCount) {
            splashAge[k]++;
            if(splashAge[k] >= 10) {
                if(removeSplash(k)) return;
                continue;
            }
            k++;
        }
    }

    /**
     * Returns the first boat in list order whose box contains the test point, or -1 if none does.
     */
    public int findBoatHit(int k) {
        for(int n = 0; n < boatCount; n++) {
            // The test point is the charge's (x + 2, y + 2), strictly inside the sprite. Only
            // kinds 1 and 2 count, so sinking boats can't be hit again.
            if((boatKinds[n] == 1 || boatKinds[n] == 2) && chargeX[k] + 2 > boatX[n] && chargeX[k] + 2 < boatX[n] + subImage.frameWidth && chargeY[k] + 2 > boatY[n] && chargeY[k] + 2 < boatY[n] + subImage.frameHeight) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Works as findBoatHit against the submarine sheet, with the test point 3 pixels down instead
     * of 2.
     */
    public int findSubHit(int k) {
        for(int n = 0; n < subCount; n++) {
            if((subKinds[n] == 1 || subKinds[n] == 2) && chargeX[k] + 2 > subX[n] && chargeX[k] + 2 < subX[n] + sub2Image.frameWidth && chargeY[k] + 3 > subY[n] && chargeY[k] + 3 < subY[n] + sub2Image.frameHeight) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Horizontally the missile must be inside half the player's width each side of playerX.
     * Vertically it hits if its top is below the player's top and above a lower edge that depends
     * on tilt, or if the point 8 pixels below its top is inside the body.
     */
    public boolean missileHitsPlayer(int k) {
        // The player is in screen coordinates, so the missile's world x is shifted by scrollX before
        // the test against half the helicopter width.
        if(missileX[k] + scrollX > playerX - (chopImage.frameWidth >> 1) && missileX[k] + scrollX < playerX + (chopImage.frameWidth >> 1)) {
            if(missileY[k] > playerY) {
                // The lower edge tested moves by a few pixels with the tilt; 3 is level. The later
                // test catches the missile's y + 8 point inside the body.
                if(playerTilt < 3) {
                    if(missileY[k] + 5 - playerTilt < playerY + chopImage.frameHeight) return true;
                } else if(playerTilt > 3) {
                    if(missileY[k] + playerTilt - 1 < playerY + chopImage.frameHeight) return true;
                } else {
                    if(missileY[k] < playerY + chopImage.frameHeight) return true;
                }
            }
            if(missileY[k] + 8 > playerY && missileY[k] + 8 < playerY + chopImage.frameHeight) return true;
        }
        return false;
    }

    /**
     * Like missileHitsPlayer, but the pickup's x is allowed 4 pixels of slack on each side, and
     * only its top and the point 8 pixels below it are tested.
     */
    public boolean pickupHitsPlayer(int l) {
        if(pickupX[l] + scrollX + 4 > playerX - (chopImage.frameWidth >> 1) && pickupX[l] + scrollX - 4 < playerX + (chopImage.frameWidth >> 1))
        {
            if(pickupY[l] > playerY && pickupY[l] < playerY + chopImage.frameHeight) return true;
            if(pickupY[l] + 8 > playerY && pickupY[l] + 8 < playerY + chopImage.frameHeight) return true;
        }
        return false;
    }

    /**
     * Each frame moves a charge, makes its surface splash once it reaches y 39, slows its sideways
     * speed by 1 toward 0 and sets its fall speed. A left charge with speed -3 moves 3, 2 and 1
     * pixels and then falls straight, 6 pixels left in all. Hits on boats score; hits on
     * submarines cost 1 + offset points, not going below 0. Charges near the bottom leave a bubble
     * and are removed.
     */
    public void updateCharges() {
        int k = 0;
        while(k < chargeCount) {
            chargeX[k] += chargeVX[k];
            chargeY[k] += chargeVY[k];
            if(chargeY[k] >= 39 && (chargeFlags[k] & 1) == 0) {
                addSplash(chargeX[k]);
                chargeFlags[k] |= 1;
            }
            if(chargeVX[k] < 0)
                chargeVX[k]++;
            if(chargeVX[k] > 0)
                chargeVX[k]--;
            // Accelerate until the water surface, then sink at a fixed speed
            if(chargeY[k] < 44) {
                chargeVY[k]++;
            } else if((chargeFlags[k] & 2) == 0) {
                chargeVY[k] = 1;
            } else {
                chargeVY[k] = 3;
            }
            int hit = findBoatHit(k);
            if(hit > -1) {
                // A hit boat becomes kind 4 (sinking, facing right) if it was heading right, else
                // kind 3; findBoatHit then ignores it.
                if(boatVX[hit] > 0) boatKinds[hit] = 4;
                else boatKinds[hit] = 3;
                addBubble(chargeX[k] - 2, chargeY[k]);
                vibrate(50);
                score += 2 * (1 + difficultyOffset(level));
                boatsHit++;
                mainScreen.soundPlayer.playSound(5);
                // Heavy charges stay in play and can hit further targets on later frames. Boats
                // are checked before submarines, so one charge hits at most one target per frame.
                if((chargeFlags[k] & 2) == 0) {
                    if(removeCharge(k)) return;
                    continue;
                }
            } else {
                int subHit = findSubHit(k);
                if(subHit > -1) {
                    if(subVX[subHit] > 0) subKinds[subHit] = 4;
                    else subKinds[subHit] = 3;
                    addBubble(chargeX[k] - 2, chargeY[k]);
                    if((score -= 1 + difficultyOffset(level)) < 0) score = 0;
                    subsHit++;
                    mainScreen.soundPlayer.playSound(8);
                    if((chargeFlags[k] & 2) == 0) {
                        if(removeCharge(k)) return;
                        continue;
                    }
                }
            }
            if(chargeY[k] > screenHeight - 2 - depthChargeImage.frameHeight) {
                addBubble(chargeX[k] - 2, chargeY[k]);
                if(removeCharge(k)) return;
                continue;
            }
            k++;
        }
    }

    // Each remove* moves the last entry into slot k; returns true when the list is emptied
    public boolean removeMissile(int k) {
        // List order is not kept. A caller that removes slot k must look at slot k again, since it
        // now holds what was the last entry.
        if(missileCount < 2) {
            missileCount = 0;
            return true;
        }
        int i1 = missileCount - 1;
        missileX[k] = missileX[i1];
        missileY[k] = missileY[i1];
        missileVY[k] = missileVY[i1];
        missileStates[k] = missileStates[i1];
        missileCount--;
        return false;
    }

    public boolean removePickup(int k) {
        if(pickupCount < 2) {
            pickupCount = 0;
            return true;
        }
        int i1 = pickupCount - 1;
        pickupX[k] = pickupX[i1];
        pickupY[k] = pickupY[i1];
        pickupVY[k] = pickupVY[i1];
        pickupFlags[k] = pickupFlags[i1];
        pickupCount--;
        return false;
    }

    public boolean removeBubble(int k) {
        if(bubbleCount == 1) {
            bubbleCount = 0;
            return true;
        }
        int i1 = bubbleCount - 1;
        bubbleX[k] = bubbleX[i1];
        bubbleY[k] = bubbleY[i1];
        bubbleAge[k] = bubbleAge[i1];
        bubbleCount--;
        return false;
    }

    public boolean removeBoat(int k) {
        if(boatCount < 2) {
            boatCount = 0;
            return true;
        }
        int i1 = boatCount - 1;
        boatX[k] = boatX[i1];
        boatY[k] = boatY[i1];
        boatVX[k] = boatVX[i1];
        boatStates[k] = boatStates[i1];
        boatKinds[k] = boatKinds[i1];
        boatTimers[k] = boatTimers[i1];
        boatCount--;
        return false;
    }

    public boolean removeSubmarine(int k) {
        if(subCount < 1) {
            subCount = 0;
            return true;
        }
        int i1 = subCount - 1;
        subX[k] = subX[i1];
        subX[k] = subX[i1];
        subY[k] = subY[i1];
        subVX[k] = subVX[i1];
        subStates[k] = subStates[i1];
        subKinds[k] = subKinds[i1];
        subTimers[k] = subTimers[i1];
        subCount--;
        return false;
    }

    public boolean removeSplash(int k) {
        if(splashCount == 1) {
            splashCount = 0;
            return true;
        }
        int i1 = splashCount - 1;
        splashX[k] = splashX[i1];
        splashAge[k] = splashAge[i1];
        splashCount--;
        return false;
    }

    public boolean removeCharge(int k) {
        if(chargeCount == 1) {
            chargeCount = 0;
            return true;
        }
        int i1 = chargeCount - 1;
        chargeX[k] = chargeX[i1];
        chargeY[k] = chargeY[i1];
        chargeVX[k] = chargeVX[i1];
        chargeVY[k] = chargeVY[i1];
        chargeFlags[k] = chargeFlags[i1];
        chargeCount--;
        return false;
    }

    /**
     * While alive, draws the player sprite for its tilt and then a rotor line. Each endpoint is
     * offset by -8 or 8, plus the animation shift, along the tilt's direction, divided by 1024
     * with >> 10. At tilt 3 the direction is (1024, 0), so the line runs from playerX - 8 to
     * playerX + 8 at playerY.
     */
    public void drawHelicopter() {
        if(state < 10) {
            chopImage.drawFrame(graphics, playerTilt, playerX - (chopImage.frameWidth >> 1), playerY, 20);
            // Rotor direction (cos, sin scaled by 1024) and offset for the current tilt
            int l;
            int i1;
            int j1;
            int k1;
            switch(playerTilt) {
                case 0:
                    l = 945;
                    i1 = -394;
                    j1 = -5;
                    k1 = 0;
                    break;

                case 1:
                    l = 985;
                    i1 = -281;
                    j1 = -4;
                    k1 = 0;
                    break;

                case 2:
                    l = 1016;
                    i1 = -127;
                    j1 = -1;
                    k1 = 0;
                    break;

                case 4:
                    l = 1016;
                    i1 = 127;
                    j1 = 1;
                    k1 = 0;
                    break;

                case 5:
                    l = 985;
                    i1 = 281;
                    j1 = 5;
                    k1 = 0;
                    break;

                case 6:
                    l = 945;
                    i1 = 394;
                    j1 = 5;
                    k1 = 0;
                    break;

                default:
                    l = 1024;
                    i1 = 0;
                    j1 = 0;
                    k1 = 0;
                    break;
            }
            // Java's % keeps the sign, so animFrame 0 to 3 gives -2 % 2 = 0, -1, 0 and 1, moving
            // the rotor by one pixel each frame.
            int l1 = (animFrame - 2) % 2;
            int i2 = playerX + j1 + ((l * (-8 + l1)) >> 10);
            int j2 = playerY + k1 + ((i1 * (-8 + l1)) >> 10);
            int k2 = playerX + j1 + ((l * (8 + l1)) >> 10);
            int l2 = playerY + k1 + ((i1 * (8 + l1)) >> 10);
            graphics.setColor(4210816);
            graphics.drawLine(i2, j2, k2, l2);
        } else {
            // Four quarters of the helicopter fly apart
            blastXs[0] -= 4;
            blastXs[1] -= 2;
            blastXs[2] += 2;
            blastXs[3] += 4;
            blastYs[1] -= 4;
            blastYs[2] -= 4;
            setClip(graphics, blastXs[0], blastYs[0], 9, 8);
            chopImage.drawFrame(graphics, playerTilt, blastXs[0], blastYs[0], 20);
            setClip(graphics, blastXs[1], blastYs[1], 9, 8);
            chopImage.drawFrame(graphics, playerTilt, blastXs[1] - 9, blastYs[1], 20);
            setClip(graphics, blastXs[2], blastYs[2], 9, 8);
            chopImage.drawFrame(graphics, playerTilt, blastXs[2], blastYs[2] - 8, 20);
            setClip(graphics, blastXs[3], blastYs[3], 9, 8);
            chopImage.drawFrame(graphics, playerTilt, blastXs[3] - 9, blastYs[3] - 8, 20);
            setClip(graphics, 0, 0, screenWidth, screenHeight);
            if(blastFrame / 2 < 6)
                blastImage.drawFrame(graphics, blastFrame / 2, blastX, blastY, 20);
            blastFrame++;
        }
    }

    /**
     * scrollX shifts the scene against the player: at playerX 60 it is -12, at 100 it is -22. The
     * sky scrolls at half that rate. The first wave tile starts between two tile widths left of 0
     * and 0, so the row always covers the left edge, and it moves one pixel every two frames as
     * stateTimer falls.
     */
    public void drawPlayfield() {
        scrollX = -(12 + (playerX - 60) / 4);
        skyImage.drawFrame(graphics, 0, scrollX >> 1, 0, 20);
        skyImage.drawFrame(graphics, 0, (scrollX >> 1) + 71, 0, 20);
        waterImage.drawFrame(graphics, 0, 0, 50, 20);
        waterImage.drawFrame(graphics, 0, 32, 50, 20);
        waterImage.drawFrame(graphics, 0, 64, 50, 20);
        waterImage.drawFrame(graphics, 0, 96, 50, 20);
        for(int l = (scrollX - (stateTimer >> 1)) % wavesImage.frameWidth - wavesImage.frameWidth; l < screenWidth; l += wavesImage.frameWidth) {
            wavesImage.drawFrame(graphics, waveFrame, l, 46, 20);
        }

        // Extra life each time the score passes the doubling threshold
        if(score >= nextBonusScore) {
            lives++;
            nextBonusScore *= 2;
        }
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("").append(score).toString(), 0, 0, 20);

        drawHelicopter();
        drawSubmarines();
        drawBoats();
        drawPickups();
        drawMissiles();
        drawCharges();
        drawBubbles();
        drawSplashes();

        // Life icons use anchor 24 (TOP | RIGHT) and are spaced 8 pixels leftward from the right
        // edge.
        for(int l = 0; l < lives; l++)
            lifeImage.drawFrame(graphics, 0, screenWidth - 1 - l * 8, 2, 24);

        // Active power-up icons blink while they run out
        if(powerUpActive[1] && (state != 3 || powerUpTimers[1] > 60 || (powerUpTimers[1] & 7) < 4)) bonusImage.drawFrame(graphics, 1, 0, screenHeight - bonusImage.frameHeight, 20);
        if(powerUpActive[2] && (state != 3 || powerUpTimers[2] > 60 || (powerUpTimers[2] & 7) < 4)) bonusImage.drawFrame(graphics, 2, screenWidth - bonusImage.frameWidth, screenHeight - bonusImage.frameHeight, 20);

        // Charges left on each side are stacked down the screen edges below the score text, drawn
        // with the heavy frame while that power-up is active.
        for(int l = 0; l < ammo[0]; l++) depthChargeImage.drawFrame(
            graphics, powerUpActive[2] ? 1 : 0, 0, smallFont.getHeight() + 1 + l * (depthChargeImage.frameHeight + 1), 20);
        for(int l = 0; l < ammo[1]; l++) depthChargeImage.drawFrame(
            graphics, powerUpActive[2] ? 1 : 0, screenWidth - depthChargeImage.frameWidth, smallFont.getHeight() + 1 + l * (depthChargeImage.frameHeight + 1), 20);
    }

    /**
     * The last colour set is left in place for the text paint draws over the box.
     */
    public void drawPauseBox(Graphics g) {
        g.setColor(0xbf);
        g.fillRect(16, 28, 94, 50);
        g.setColor(0xffffff);
        g.drawRect(16, 28, 94, 49);
        g.setColor(0xe6f0ff);
    }

    /**
     * The l argument is not used; the whole screen gets one fixed translucent fill through Nokia's
     * DirectGraphics.
     */
    public void drawFlashOverlay(Graphics g, int l) {
        DirectUtils.getDirectGraphics(g).setARGBColor(0x3f000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void drawFadeOverlay(Graphics g, int l) {
        // Shifts bind tighter than |, so l + 1 lands in the top three bits, the alpha byte, and
        // 0x40 goes to the low byte. In state 1 l falls from 6 to -1, so alpha goes 0xE0, 0xC0 and
        // on to 0x20, then 0, which fades the playfield in.
        DirectUtils.getDirectGraphics(g).setARGBColor(0x40 | l + 1 << 5 << 24);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The title screen is drawn while showingTitle is set. Otherwise g is stored in the graphics
     * field, which every draw helper uses, so those helpers only work when called from paint.
     */
    public void paint(Graphics g) {
        if(showingTitle) {
            loadMenuImages();
            drawTitleScreen(g);
            return;
        }
        if(menuImages[0] != null)
            unloadMenuImages();
        graphics = g;
        setClip(graphics, 0, 0, screenWidth, screenHeight);
        graphics.setFont(smallFont);
        graphics.setColor(0xffffff);
        switch(state) {
        default:
            break;

        case 0:
            drawFlashOverlay(graphics, stateTimer);
            break;

        case 1:
            drawPlayfield();
            drawFadeOverlay(graphics, stateTimer);
            break;

        case 2:
            drawPlayfield();
            drawPauseBox(graphics);
            // Anchor 33 (HCENTER | BOTTOM) at y 45 and anchor 17 (HCENTER | TOP) at y 50 put the
            // two lines just above and below the same point.
            graphics.drawString(new StringBuffer().append(labels[0]).append(level + 1).toString(), centerX, 45, 33);
            if(stateTimer < 20)
                graphics.drawString(new StringBuffer().append(labels[1]).append(waveBoats).append(labels[2]).toString(), centerX, 50, 17);
            break;

        case 3:
            drawPlayfield();
            break;

        case 4:
            drawPlayfield();
            drawPauseBox(graphics);
            graphics.drawString(labels[3], centerX, 45, 33);
            break;

        case 5:
            drawPlayfield();
            drawPauseBox(graphics);
            graphics.drawString(labels[4], centerX, 45, 33);
            // Matches the extra frames updateGameState adds after a perfect wave: "Perfect" and
            // the bonus show once the timer falls below 20 - bonusCount; otherwise the running
            // count shows.
            if(bonusAwarded && waveBoats == boatsHit && stateTimer < 20 - bonusCount) {
                graphics.drawString(labels[6], centerX, 50, 17);
                graphics.drawString(new StringBuffer().append(labels[7]).append((difficultyOffset(level) + 1) * 20).append("!").toString(), centerX, 50 + smallFont.getHeight(), 17);
            }
            else if(stateTimer < 20) {
                String s = new StringBuffer().append(labels[5]).append(2 * (1 + difficultyOffset(level))).append(" x ").append(bonusCount).append("/").append(waveBoats).toString();
                graphics.drawString(s, centerX, 50, 17);
            }
            break;

        case 10:
            drawPlayfield();
            break;

        case 11:
            drawPlayfield();
            if(stateTimer < 20) {
                drawPauseBox(graphics);
                graphics.drawString(labels[8], centerX, 50, 17);
            }
            break;

        case 12:
            drawPlayfield();
            drawPauseBox(graphics);
            graphics.drawString(labels[9], centerX, 45, 33);
            graphics.drawString(labels[10], centerX, 50, 17);
            break;

        case 15:
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);
            textImage.drawFrame(graphics, 0, centerX - (textImage.frameWidth >> 1), centerY - (textImage.frameHeight >> 1), 20);
            break;
        }
    }

    /**
     * Two pages (menuSelection 0 for the intro image, 1 for the controls) each have two entries,
     * with menuAtStart marking the first as highlighted. Any other key moves the highlight; a 500
     * ms timeout blinks it. The loop ends when a game starts, when requestRestart sets its flag,
     * or when gameOver is set, which returns false.
     */
    private boolean runTitleMenu()
    {
        try
        {
            menuAtStart = true;
            menuSelection = 0;
            repaintAndMeasureFps();
            while(!restartRequested)
            {
                if(waitForInput(500))
                {
                    if(lastKey != KEY_NUM5 && lastGameAction != FIRE)
                    {
                        mainScreen.playShortTone();
                        menuBlink = true;
                        menuAtStart = !menuAtStart;
                        repaintAndMeasureFps();
                    }
                    else
                    {
                        // On the controls page a select starts the game, with the highlighted
                        // entry choosing the mode. On the intro page the first entry opens the
                        // controls and the second shows the instructions.
                        if(menuSelection != 0)
                        {
                            mainScreen.playTone();
                            mode = menuAtStart ? 0 : 1;
                            break;
                        }
                        if(menuAtStart)
                        {
                            menuSelection = 1;
                        }
                        else
                        {
                            suppressHide = true;
                            mainScreen.showInstructions(this);
                        }
                    }
                }
                else
                {
                    menuBlink = !menuBlink;
                    repaintAndMeasureFps();
                }
                if(gameOver)
                    return false;
            }

            mainScreen.playTone();
            menuSelection = 0;
        }
        catch(Exception _ex) { }
        return !menuAtStart;
    }

    /**
     * Centres the page image plus half the button sheet vertically, then moves the page up 10 and
     * the buttons down 20 (k is 20). The button sheet has two halves, one per page, each clipped
     * to half its height; page 1 draws the sheet moved up so its lower half shows. The highlight
     * clips to one quarter-height strip of that half and draws the "on" sheet there.
     */
    private void drawTitleScreen(Graphics g)
    {
        int i, j;
        setClip(g, 0, 0, screenWidth, screenHeight);
        if(backdropImage == null) backdropImage = Device.loadImage("backdrop");
        g.drawImage(backdropImage, 0, 0, 20);

        int k = 20;
        i = getHeight() - (menuImages[menuSelection].getHeight() + (menuButtonImages[0].getHeight() >> 1) + 1) >> 1;
        if(i < 0) i = 0;
        g.drawImage(menuImages[menuSelection], centerX, i - k / 2, 17);

        j = i + (menuImages[menuSelection].getHeight() + 1);
        i = getWidth() - menuButtonImages[0].getWidth() >> 1;
        drawClippedImage(menuButtonImages[0], i, j + k, menuButtonImages[0].getWidth(), menuButtonImages[0].getHeight() >> 1, g, i, (j + k) - (menuSelection == 0 ? 0 : menuButtonImages[0].getHeight() >> 1));
        int l = menuButtonImages[0].getHeight() >> 2;

        // Highlight the selected menu entry
        if(menuBlink) {
            if(menuAtStart) {
                setClip(g, 0, j + k, screenWidth, l);
            }
            else {
                setClip(g, 0, j + l + k, screenWidth, l);
            }
            drawClippedImage(menuButtonImages[1], i, j + k, menuButtonImages[0].getWidth(), menuButtonImages[0].getHeight() >> 1, g, i, (j + k) - (menuSelection == 0 ? 0 : menuButtonImages[0].getHeight() >> 1));
        }
    }

    /**
     * Saves the current clip, intersects it with the rectangle (i, j, k, l), draws the image at
     * (i1, j1) and restores the clip. drawTitleScreen's highlight relies on the intersection
     * keeping the strip clip it set just before.
     */
    public void drawClippedImage(Image image, int i, int j, int k, int l, Graphics g, int i1, int j1)
    {
        int k1 = g.getClipX();
        int l1 = g.getClipY();
        int i2 = g.getClipWidth();
        int j2 = g.getClipHeight();
        clipRect(g, i, j, k, l);
        g.drawImage(image, i1, j1, 20);
        setClip(g, k1, l1, i2, j2);
    }

    public static void setClip(Graphics g, int i, int j, int k, int l)
    {
        g.setClip(i, j, k, l);
    }

    public static void clipRect(Graphics g, int i, int j, int k, int l)
    {
        g.clipRect(i, j, k, l);
    }

    final int modeIdle;
    final int modeLevel;
    final int modeSub;
    final int modeBonus;
    final int modeSplash;
    final int modeDive;
    final int modeEngage;
    final int modeDeath;
    final int modeSpare;
    final int modeSonar;
    final int floorY;
    final int wavePeriod;
    final int subTimeMax;
    final int maxSubs;
    final int hudTopY;

    /**
     * Time of the last fps measurement, in milliseconds since the epoch.
     */
    private long lastFrameTime;
    private int spareKey;
    private int fps;
    private static final int scoreSlots = 10;
    public Image scoreImages[];
    public Image topBannerImages[];
    public int bannerWidth;
    public int bannerHeight;
    public Image backdropImage;
    public SpriteSheet skyImage;
    public SpriteSheet waterImage;
    public SpriteSheet textImage;
    public SpriteSheet lifeImage;
    public SpriteSheet chopImage;
    public SpriteSheet wavesImage;
    public SpriteSheet splashImage;
    public SpriteSheet depthChargeImage;
    public SpriteSheet subImage;
    public SpriteSheet sub2Image;
    public SpriteSheet missileImage;
    public SpriteSheet blubImage;
    public SpriteSheet bonusImage;
    public SpriteSheet blastImage;
    public SpriteSheet bubbleImage;
    public SpriteSheet sbubbleImage;
    int blastX;
    int blastY;
    int blastFrame;
    Image scoreboardImages[];

    // Two tables of ten entries, one per game mode
    static String highScoreNames[][] = new String[2][10];
    static int highScores[][] = new int[2][10];

    public static final int keyFireNone = 0;
    public static final int keyFireA = 1;
    public static final int keyFireB = 2;
    /**
     * Indexed by pickup type 1 and 2; type 0 is an extra life and never sets its entry.
     */
    public boolean powerUpActive[];
    public int powerUpTimers[];
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public int mode;
    /**
     * The state updateGameState and paint both switch on; see updateGameState for the values and
     * their order.
     */
    public int state;
    public int stateTimer;
    public int level;
    public int score;
    public int shotsFired;
    public int lives;
    public int waveBoats;
    public int waveSubs;
    public int boatsHit;
    public int subsHit;
    /**
     * Set in drawPlayfield each paint and added to world x to get screen x; the update methods use
     * the value from the last paint.
     */
    public int scrollX;
    public int spawnRate;
    public int playerX;
    public int subInterval;
    public int playerY;
    public int boatCooldown;
    public int subCooldown;
    public int boatsLaunched;
    public int subsSpawned;
    public int playerTilt;
    public int waveFrame;
    public int boatsOnScreen;
    public int subsOnScreen;
    public int chargeCount;
    public int splashCount;
    public int boatCount;
    public int bubbleCount;
    public int missileCount;
    public int subCount;
    public int pickupCount;
    public int playerDrift;
    public int bonusCount;
    public int animFrame;
    public int fireCooldown;
    public int boatTimer;
    public int subTimer;
    public int chargeX[];
    public int chargeY[];
    /**
     * Value 1 means the surface splash is done, value 2 a heavy charge.
     */
    public int chargeFlags[];
    public int chargeVX[];
    public int chargeVY[];
    public int splashX[];
    public int splashAge[];
    public int boatX[];
    public int boatY[];
    public int boatVX[];
    public int boatTimers[];
    /**
     * 1 heading left, 2 heading right, 3 and 4 sinking; updateBoats turns these into boatStates
     * frames 0 to 3.
     */
    public int boatKinds[];
    public int boatStates[];
    public int subX[];
    public int subY[];
    public int subVX[];
    public int subTimers[];
    public int subKinds[];
    public int subStates[];
    public int bubbleX[];
    public int bubbleY[];
    public int bubbleAge[];
    public int missileX[];
    public int missileY[];
    public int missileVY[];
    public int missileStates[];
    public int pickupX[];
    public int pickupY[];
    public int pickupVY[];
    /**
     * The low three bits are the type, 0 to 2; value 8 marks that the surface splash is done.
     */
    public int pickupFlags[];
    /**
     * Charges ready on the left (0) and right (1) sides, 0 to 2 each.
     */
    public int ammo[];
    public int ammoRecharge[];
    public int blastXs[];
    public int blastYs[];
    static final int anchorA = 17;
    static final int anchorB = 33;
    static final int anchorC = 20;
    static final int anchorD = 24;
    static final int anchorE = 36;
    static final int anchorF = 40;
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean bonusAwarded;
    public boolean gameOver;
    public boolean paused;
    public int nextBonusScore;
    Graphics graphics;
    MainScreen mainScreen;
    Font smallFont, boldFont, largeFont;
    Object pauseLock;
    private boolean restartRequested;
    boolean quitRequested;
    private boolean inputPrompted;
    private boolean suppressHide;
    Object keyLock;
    /**
     * The first key since the last clear; keyPressed writes it on the UI thread and the game
     * thread reads it.
     */
    int lastKey;
    int lastGameAction;
    static Random random = new Random(System.currentTimeMillis());
    final String labels[];
    boolean showingTitle;
    Image menuImages[];
    Image menuButtonImages[];
    /**
     * 0 shows the intro page and 1 the controls page of the title menu.
     */
    int menuSelection;
    boolean menuAtStart;
    boolean menuBlink;
}
