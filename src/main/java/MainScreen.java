/*
 * Runs the game's front end as a canvas plus a background thread: the thread loads images while a
 * progress bar is painted, scrolls a logo, then loops an attract sequence of backdrop and
 * high-score pages until a key or menu choice starts a game, runs the game, and shows the
 * resulting score page. The thread and the UI callbacks talk through shared flags (startRequested,
 * interruptFlag, phase) and by notifying keyLock, which ends waitFor early. Drawing goes through
 * setPendingImage and refresh, which paint synchronously. Menus, options kept in a record store,
 * and a blocking text prompt are handled here too.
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
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MainScreen extends FullCanvas implements Runnable, CommandListener
{
	private Thread thread;
    public Image backBuffer;
    public Image logoImage;
    public Image splashImage;
    public Image tempImage;
    public Image frameBuffer;
    private long lastFrameTime;
    private int spareCounter;    
    private int fps = 0;
    private static final int SAMPLE_INTERVAL = 10; 
    private int frameCounter = 0;
    private int timeoutMs = (100*1000);
    /**
     * Stage set by run: 0 until the logo is shown, 1 while it scrolls, 2 in the attract loop, 3
     * while playGame runs; paint, keyPressed and the menu choices branch on it.
     */
    private int phase = 0;
    /**
     * Set by Top ten and Reset top ten so the attract loop goes back to its first score page; run
     * clears it once handled.
     */
    private boolean interruptFlag = false;
    /**
     * Set by Start game; every wait loop checks it, so the attract sequence ends and a game
     * starts.
     */
    private boolean startRequested = false;
    private Start midlet;
    private SubHuntCanvas game = null;
    public SoundPlayer soundPlayer;
    /**
     * Screen shown again when a menu, form or text box is dismissed.
     */
    private Displayable returnScreen;
    private String aboutText;	

	private final String storyText = 
		"Your coast patrol mission is suddenly interrupted by a sneaky attack from " +
			"underwater. You now have no choice but to fight the hostile submarines to " +
			"defend the coast. Luckily, your AH-1 helicopter is armed and ready for these " +
			"kinds of unexpected surprises. Dodge missiles and destroy enemy submarines to " +
			"advance to the next level. You can drop depth charges to your left and right. " +
			"The available charges are visible in the upper left and right corners of the " +
			"screen. You receive a bonus if you destroy all enemy submarines.\n \nControl the " +
			"AH-1 with the arrow or number keys.\nTo drop a bomb on the left, press *. To " +
			"drop a bomb on the right, press #.\n \nTIP: You can also move your AH-1 up and " +
			"down.\n";

	/**
	 * commandAction matches the selected text against these by index, so the two menus may order
	 * items freely but the texts must stay distinct; Sound and Vibra are matched by prefix because
	 * their items carry an on/off suffix.
	 */
	private String[]
                        menuLabels = { "Start game", "Top ten", "Sound", "Vibra", 
                     		             "Instructions", "About", "Exit game", 
                        "Continue", "New game", "Reset top ten" };
	private String  onSuffix = " (on)",
                        offSuffix = " (off)";
	private String  okLabel = "Ok",
                        backLabel = "Back";
	private String  menuTitle = "Menu";
	final Command    okCommand = new Command(okLabel, Command.OK, 0),
                        backCommand = new Command(backLabel, Command.CANCEL, 0);
	/**
	 * Static so Device and SoundPlayer read them without a reference; saved and restored through
	 * the Options record.
	 */
	public static boolean soundEnabled = true;
	public static boolean vibraEnabled = true;
	private List activeMenu, mainMenu, gameMenu;
	/**
	 * Image that paint draws horizontally centred with its top at pendingY; a negative pendingY
	 * moves it upward to scroll it.
	 */
	private Image pendingImage;
	private int pendingY;
	private boolean animating;
	/**
	 * Progress bar geometry, computed in run before the loading paints.
	 */
	private int barX, barY, barWidth, barHeight;
	private int progress = 0;
    private int progressMax = 1;
	/**
	 * Monitor that waitFor sleeps on; keyPressed and several menu choices notify it to end a wait
	 * early.
	 */
	private Object keyLock = new Object();
   	/**
   	 * Last non-exit key code; waitFor clears it before waiting and reports a key only if it became
   	 * non-zero.
   	 */
   	private int pressedKey;
   	private boolean hidden;
  	/**
  	 * Monitor on which askText blocks until a non-select command arrives.
  	 */
  	private Object textLock = new Object();
   	/**
   	 * Drops the game's and this screen's large images, with gc in between, before building the
   	 * back buffer, so old and new images are not held together. The buffer is composed once,
   	 * backdrop then logo, and kept until released.
   	 */
   	void loadImages()
        {
             if (game != null)
              {
        	      if (game.backdropImage != null)
                      {
        		         game.backdropImage = null; System.gc();
               	  }
        			  if (game.chopImage != null)
                      {
        		          game.unloadPlayImages();
        			      game.unloadMenuImages();
				      }
	          } 
              if (splashImage != null) { splashImage = null; }
              if (logoImage != null) { logoImage = null; } 
              if (frameBuffer != null) frameBuffer = null;
              System.gc();
	          if (backBuffer == null) 	  
              {
                      tempImage = Device.loadImage("backdrop");
                      System.gc();
                      backBuffer = Image.createImage(this.getWidth(), this.getHeight());
                      backBuffer.getGraphics().drawImage(tempImage, 0, 0, 0);
			          tempImage = null;
			          System.gc();
                      tempImage = Device.loadImage("logo");
                      backBuffer.getGraphics().drawImage(tempImage, 0, 0, 0);
                      tempImage = null;
			          System.gc();
 			}
         }
        void releaseBackBuffer()
        {
			backBuffer = null;
			System.gc();
	    }
/**
 * Builds the back buffer before the game canvas exists, so the game-image branch of loadImages is
 * skipped, then starts the thread, which runs until thread is set to null.
 */
public MainScreen(Start midlet) throws IOException
{
    this.midlet = midlet;
    aboutText = midlet.getAppProperty("MIDlet-Name") + " " +
                                                midlet.getAppProperty("MIDlet-Version") +
                                                "\nCopyright 2002\nSample Studio\nwww.studio.example";
    loadImages();
	this.game = new SubHuntCanvas(this);
	thread = new Thread(this);
    thread.start();
}
    /**
     * Rewrites only the first item whose text begins with prefix; e.g. prefix Sound with suffix
     * (off) turns Sound (on) into Sound (off). A menu with no such item is left unchanged.
     */
    private void updateLabel(List menu, String prefix, String suffix)
    {
        for (int i = 0; i < menu.size(); ++i )
        {
            if (menu.getString(i).startsWith(prefix))
            {
                menu.set(i, prefix + suffix, null);
                break;
            }
        }
    }
    public void commandAction(Command command, Displayable screen)
    {
        // Any command other than a list selection, such as Back on a form or Ok on the text box,
        // wakes askText and returns to returnScreen.
        if ((command != List.SELECT_COMMAND))
        {
			synchronized (textLock) { textLock.notifyAll(); }
            Start.display.setCurrent(this.returnScreen); 
			return;
        }
        // Save selected index.
        int selectedIndex = activeMenu.getSelectedIndex();
        String selected = activeMenu.getString(selectedIndex);
            if (selected.equals(menuLabels[7]))  // Continue
            {
				Start.display.setCurrent(this.returnScreen); 
            }
            else if  ( selected.equals(menuLabels[0]))  // Start game
            {  
                // Setting startRequested and waking the waiting thread makes the current scroll or
                // score page return true, so run leaves the attract loop and starts a game.
                this.game.requestRestart();
                this.startRequested = true;
                synchronized (keyLock) { keyLock.notifyAll(); }
				Start.display.setCurrent(this.returnScreen); 
            }
            else if ( selected.equals(menuLabels[8]))  // New game
            {  
				Start.display.setCurrent(this.returnScreen);                 
                this.game.abort();
            }
            else if (selected.equals(menuLabels[1]))  // Top ten
            {
                // In phase 3 the running game is aborted first; the interrupt then makes the
                // attract loop restart at its first score page.
                if (phase == 3) this.game.abort();
                this.interruptFlag = true;
                synchronized (keyLock) { keyLock.notifyAll(); }
				Start.display.setCurrent(this.returnScreen); 

            }
            else if (selected.startsWith(menuLabels[2]))  // Sound
            {
                soundEnabled = !soundEnabled;
                updateLabel(mainMenu, menuLabels[2],
                    soundEnabled ?  this.onSuffix : this.offSuffix);
                updateLabel(gameMenu, menuLabels[2], 
                    soundEnabled ? this.onSuffix : this.offSuffix);
                this.saveOptions();
                if (soundEnabled == false) soundPlayer.stopAll();
            }
            else if (selected.startsWith(menuLabels[3]))  // Vibra
            {
                vibraEnabled = !vibraEnabled;
                updateLabel(mainMenu, menuLabels[3],
                    vibraEnabled ? onSuffix : offSuffix);
                updateLabel(gameMenu, menuLabels[3], 
                    vibraEnabled ?  onSuffix :  offSuffix);
                this.saveOptions();
            }
            else if  (selected.equals(menuLabels[4]))  // Instructions
            {
                this.showInstructions(this.returnScreen);                
            }
            else if ( selected.equals(menuLabels[5]))  // About
            {
                Form       aboutForm = new Form(menuLabels[5]);
                aboutForm.append(aboutText);
                aboutForm.addCommand(backCommand);
                aboutForm.setCommandListener(this);
				Start.display.setCurrent(aboutForm);                
            }
            else if  ( selected.equals(menuLabels[6]))  // Exit game
            {  
                // Clearing thread ends the loop in run; options are saved before the MIDlet exits.
                thread = null;
                game.stopGame();
                saveOptions();
                midlet.exit();
				return;
            }
			else if (selected.equals(menuLabels[9])) { // Reset top ten
				game.resetScores();
				if (phase == 3) this.game.abort();
                this.interruptFlag = true;
                synchronized (keyLock) { keyLock.notifyAll(); }
				Start.display.setCurrent(this.returnScreen);  
			}		
            // Restores the selection so the menu reopens on the same item.
            activeMenu.setSelectedIndex(selectedIndex, true);
	}
	/**
	 * Both menus are built once, after loadOptions, so the Sound and Vibra suffixes show the
	 * stored settings; the main menu starts active, and useGameMenu switches to the in-game one.
	 */
	private void buildMenus()
    {
        mainMenu = new List(menuTitle, List.IMPLICIT);
        mainMenu.append(menuLabels[0], null);
        mainMenu.append(menuLabels[2] + (soundEnabled ? onSuffix : offSuffix), null);
        mainMenu.append(menuLabels[3] + (vibraEnabled ? onSuffix : offSuffix), null);
        mainMenu.append(menuLabels[1], null);
        mainMenu.append(menuLabels[4], null);
        mainMenu.append(menuLabels[5], null);
		mainMenu.append(menuLabels[9], null);
        mainMenu.append(menuLabels[6], null);
        mainMenu.addCommand(backCommand);
        mainMenu.setCommandListener(this);
        gameMenu = new List(menuTitle, List.IMPLICIT);
        gameMenu.append(menuLabels[8], null);
        gameMenu.append(menuLabels[2] + (soundEnabled ? onSuffix : offSuffix), null);
        gameMenu.append(menuLabels[3] + (vibraEnabled ? onSuffix : offSuffix), null);
        gameMenu.append(menuLabels[4], null);
        gameMenu.append(menuLabels[5], null);
        gameMenu.append(menuLabels[6], null);
        gameMenu.addCommand(backCommand);
        gameMenu.setCommandListener(this);
        activeMenu = mainMenu;
    }
	public void useGameMenu()
	{
		activeMenu = gameMenu;
    }
/**
 * keyPressed only calls this from phase 2 on, after run has created soundPlayer.
 */
public void showMenu(Displayable newScreen)
{
    returnScreen = newScreen; 
    Start.display.setCurrent(activeMenu); 
    soundPlayer.stopAll();
}
	/**
	 * Writes two booleans, sound then vibra; any failure is ignored and the settings then live
	 * only in memory.
	 */
	private void saveOptions()
    {
		try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream      dos = new DataOutputStream(baos);
            dos.writeBoolean(soundEnabled);
            dos.writeBoolean(vibraEnabled);
            Device.writeRecord("Options", baos.toByteArray());
		} 
        catch (Exception e) { }
	}
	/**
	 * Reads in the same order saveOptions writes; a missing store leaves both defaults, true, in
	 * place.
	 */
	private void loadOptions()
	{
        try {
            byte[]           data = Device.readRecord("Options");
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream      dis = new DataInputStream(bais);
            soundEnabled = dis.readBoolean();
            vibraEnabled = dis.readBoolean();
		} 
        catch (Exception e) { }
	}
	public void run()
		{
			try {
				// Polls every 100 ms until the canvas is visible, because getWidth and getHeight
				// feed the bar geometry below.
				while (!isShown()) { Thread.sleep(100); }	
				Device.setBacklight(true);
                // Centres the 44-pixel bar: on a 128-pixel-wide screen barX = 64 - 22 = 42, so it
                // spans 42 to 86; barY sits 30 pixels below the middle and is pulled up if the bar
                // would pass the bottom edge.
                barX = (getWidth() >> 1) - 27 + 5;
                barY = (this.getHeight() >> 1) + 30;
                barWidth = 44;
                barHeight = 8;
                if ((barY + barHeight) > getHeight()) { barY = getHeight() - barHeight; }
				loadImages();				
				soundPlayer = new SoundPlayer();
				this.game.loadGameImages();
				logoImage = Device.loadImage("mrg");
				splashImage = Device.loadImage("any");
				phase = 1;
                loadOptions();
                buildMenus();
                /* Show logo */
                scrollImage(logoImage, 2000);
                // The logo is freed once shown, as nothing later draws it.
                logoImage = null;
				System.gc();
				phase = 2;
				Image[] scoreboards = this.game.getScoreboardImages();
				// Main loop
                for (this.startRequested = false, playEffect(0); thread != null;) {
                    menuLoop:
                    while (!this.startRequested && (thread != null)) 
                    {
                        /* Show splash screen */
						this.animating = true;
						if (this.backBuffer == null) loadImages(); 
						// A key press during the backdrop ends the attract loop and starts a game.
						if (scrollImage(backBuffer, 3000))
						{
							break;
						}
                        /* Eat aborts */
                        if (this.interruptFlag) { this.interruptFlag = false; }
                        /* Show the pages in turn */
                        this.animating = false;
                        for (int q=0;
                             (q < scoreboards.length) && (this.startRequested == false);
                             q++)                            
                        {
                            if (showHighScores(q, game.bannerWidth, 
                                game.bannerHeight, 3000)) 
							{  
								break menuLoop; 
							}
                            if (this.interruptFlag) 
                            {
                                // q becomes -1 so the loop's increment restarts at the first page.
                                q = -1;
                                // Eat aborts
                                this.interruptFlag = false;
                            }
                        }
                    }
                    /* Start game */
                    playTone();
                    this.animating = false;
                    System.gc();
					Start.display.setCurrent(game);
                    // Phase 3 lets Top ten and Reset top ten abort the game from the menu.
                    phase = 3;
                    int rc = game.playGame();
                    soundPlayer.stopAll();
                    phase = 2;
                    activeMenu = mainMenu;
					Start.display.setCurrent(this);
                    this.startRequested = false;
                    // A non-negative result is shown as that score page; a key press while it is
                    // up sets startRequested, so the attract loop is skipped and the next game
                    // starts at once.
                    if (rc >= 0) 
					 { 
						this.startRequested = showHighScores(rc, game.getWidth(), game.getHeight(), 3000);
					}
				}
                
			} catch (Exception e) {
                System.out.println("Error:" + e);
				e.printStackTrace();
			}
		}
public void paint(Graphics g)
    {
		// While loading, the back buffer is centred vertically: a 100-pixel-tall buffer on a
		// 128-pixel screen gets top (128 - 100 + 1) >> 1 = 14.
		if (this.phase == 0)
        {
			 if (backBuffer == null) loadImages();
             g.drawImage(backBuffer, getWidth() >> 1,
                (getHeight() -
                backBuffer.getHeight() + 1) >> 1,
                Graphics.TOP | Graphics.HCENTER);            
			 /* Draw progress bar */
             g.setColor(0);
			 g.fillRect(barX, barY, barWidth, barHeight);
             g.setColor(0xffffff);
			 g.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
    
             g.setColor(0);
			 // Black outline, white inside, then a fill of (barWidth - 4) * progress / progressMax
			 // pixels; progress 3 of 10 gives 40 * 3 / 10 = 12.
			 g.fillRect(barX + 2, barY + 2, 
                        (barWidth - 4) * progress / progressMax, barHeight - 4);
		} 
        else 
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (this.pendingImage != null) {
                g.drawImage(pendingImage, getWidth() >> 1, pendingY,
                            Graphics.TOP | Graphics.HCENTER); }
			// When animating is set, the splash image is drawn bottom-centred over the pending
			// image; scrollImage toggles the flag so it blinks.
			if (this.animating) 
            {
				if (splashImage == null) splashImage = Device.loadImage("any");
				g.drawImage(splashImage, getWidth() >> 1, getHeight() - 1,
				            Graphics.BOTTOM | Graphics.HCENTER);
			} 
        }
	}
	/* Shows a short debug message on screen. */
	public void showError(String str) 
    {
		// Renders the text into a 128 by 40 white image and shows it through scrollImage for up to
		// ten seconds or until a key.
		Image image = Image.createImage(128, 40);
		Graphics bb = image.getGraphics();
		bb.setColor(0xffffff);
		bb.fillRect(0, 0, 128, 40);
		bb.setColor(0);
		bb.drawString("err: " + str, 1, 1, 0);
		scrollImage(image, 10000);
	}
	/**
	 * Frees the back buffer, the game's play and menu images and any old frame buffer before
	 * allocating a full-screen one, then composes backdrop and score page into it and drops the
	 * backdrop. Returns true when a key is pressed or a start is requested during either half of
	 * timeout, false on an interrupt or once both halves pass.
	 */
	private boolean showHighScores(int index, int imageWidth, int imageHeight, int timeout)
	{
		/* Render the page into the frame buffer */
		releaseBackBuffer();
		this.game.unloadPlayImages();
		if (this.game.menuImages != null)
		{
			this.game.unloadMenuImages();
		}
                if (frameBuffer != null) frameBuffer = null;
		System.gc();
		frameBuffer = Image.createImage(this.getWidth(), this.getHeight());
		Graphics bbGraphics = frameBuffer.getGraphics();
		if (this.game.backdropImage == null) this.game.backdropImage = Device.loadImage("backdrop");
		bbGraphics.drawImage(this.game.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		this.game.backdropImage = null;
		System.gc();
		this.game.drawHighScores(bbGraphics, index, 
                 0, 
                 0,
				 this.game.getWidth(), this.game.getHeight());
		setPendingImage(frameBuffer, 0);
        /* Image is visible for half of timeout milliseconds */
        if (! this.waitFor(timeout >> 1) && ! this.startRequested)
        {
           if (this.interruptFlag) return false;
        }
        else return true;
        /* And for the other half */        
        if ( ! this.waitFor(timeout >> 1) && ! this.startRequested)
        {
           if (this.interruptFlag) return false;
		}
		else return true;
		return false;
	}
	
	private boolean scrollImage(Image image, int timeout)
    {
		// Returns true on a key press or startRequested, false when time runs out or interruptFlag
		// is set. An image taller than the screen is held at its top for half of timeout, scrolled
		// up one pixel per 10 ms wait, then held at its bottom for the other half; a 200-pixel
		// image on a 128-pixel screen takes 73 steps.
		int scrollHeight = image.getHeight() - this.getHeight();
		if (scrollHeight > 0)
        {
			/* Show top part of image */
            setPendingImage(image, 0);
			/* Image is visible for half of timeout milliseconds */
            if (! this.waitFor(timeout >> 1) && ! this.startRequested)
            {
               if (this.interruptFlag) return false;
            }
            else { return true; }
            /* Scroll down to the bottom of the image */
			for (int y = 0; y <= scrollHeight; ++y) 
            { 
				setPendingImage(image, -y);                             
				/* Short wait */
				if (this.waitFor(10) || this.startRequested) { return true; }
				if (this.interruptFlag) return false;
			}
			/* Image is visible once again for half of timeout milliseconds */
			if ( ! this.waitFor(timeout >> 1) && ! this.startRequested)
            {
               if (this.interruptFlag) return false;
			}
			else return true;
		} else {
			/* Show animated image */
			boolean pa = this.animating;
			// animating is cleared for the centring paint, so that frame is drawn without the
			// splash, then restored.
			this.animating = false;
            /* Center image */
            setPendingImage(image, (-scrollHeight + 1) >> 1);  
			this.animating = pa;
			// Each pass waits 500 ms and flips animating so the splash blinks; the loop returns
			// once time reaches timeout, after six passes for 3000 ms.
			if (this.animating) 
            {
                /* Show animation */
				for ( int time = 500; time >= 0; time += 500) 
                {
					if (this.waitFor(500) || this.startRequested) 
                    { return true; }
                    refresh();
					this.animating = !this.animating;
					if (time >= timeout || this.startRequested) return false;
					if (this.interruptFlag) return false;
				}
			} 
            else 
            {
                /* Show static image */
				for ( int time = 0; time < timeout; time += 10) 
                {
					/* Short wait */
					if (this.waitFor(10) || this.startRequested) 
                    { return true; }
					if (this.interruptFlag) return false;
				}
			}
		}
		return false;
	}
	private void setPendingImage(Image image, int y)
    {	
        pendingY = y;
		this.pendingImage = image;
		refresh();
	}
	private void refresh()
    {
		/* Refresh */
        repaint();
        // Paints synchronously, so the caller's next wait starts after the frame is on screen.
        serviceRepaints();
        Thread.yield();
        // Measure
        if ((frameCounter % SAMPLE_INTERVAL) == 0)
        {
            // Every SAMPLE_INTERVAL frames, fps is derived from the time those frames took, in
            // 16.16 fixed point: 500 ms for 10 frames gives (65536000 / 500) * 10 >> 16 = 20. A
            // zero interval counts as 1 ms to avoid dividing by zero.
            long time = System.currentTimeMillis() - lastFrameTime;
            if (time == 0) time = 1;
            this.fps = (int) ((1000L << 16) / time * SAMPLE_INTERVAL >> 16);
            lastFrameTime = System.currentTimeMillis();
         }
         ++frameCounter;
	}
	public void setProgressMax( int max)
    {
         this.progressMax = max;
         // Clamps progress so the fill never grows past the bar.
         if (this.progress > max) { this.progress = max; }
         refresh();
	}
	public void incrementProgress()
	{
		// Stops at progressMax, so extra calls neither grow the bar nor repaint.
		if (this.progress < this.progressMax) {
			this.progress += 1;
			refresh();
		}
	}
    /* GUI events go here */
    public void keyPressed(int keyCode)
    {
        if (this.phase == 0) return;  /* No user interaction while loading */
        // Exit keys open the menu with this canvas as return screen; other keys are stored and
        // wake waitFor, which reports them as a key press.
        if (Device.isExitKey(keyCode)) {
			/* There is no cancel in loading phase */
            if (phase != 1) showMenu(this);
		} 
        else 
        {
            this.pressedKey = keyCode;
	        synchronized (keyLock) { keyLock.notifyAll(); }
	    }
	}
	private boolean waitFor( int millis)
	{
		// Waits up to millis on keyLock and returns true only if keyPressed stored a code
		// meanwhile; a notify from a menu choice ends the wait early but returns false, leaving
		// callers to check startRequested and interruptFlag.
		this.pressedKey = 0;
		try {
			synchronized(keyLock) { keyLock.wait(millis); }
		} 
		catch ( InterruptedException e) {}
		Thread.yield();
		return (this.pressedKey != 0);  
	}
	private synchronized void pauseUntilShown() 
    {
		// Blocks on this screen's own monitor until showNotify calls notifyAll.
		try { this.wait(); } catch (InterruptedException e) {}
	}
    public void hideNotify()  { this.hidden = true; }
    public void showNotify()  { 
		this.hidden = false; 
		synchronized (this) { this.notifyAll(); } 
	}
	public String askText(String labelText, String defaultText)
    {
         // Shows an eight-character text box and blocks the calling thread on textLock until
         // commandAction receives Ok and switches back to the screen that was current; an
         // interrupt yields an empty string.
         TextBox textBox = new TextBox(labelText, defaultText, 8, TextField.ANY);
         textBox.addCommand(okCommand);
         textBox.setCommandListener(this);
         this.returnScreen = Start.display.getCurrent(); 
         Start.display.setCurrent(textBox);
		 try {
           synchronized (textLock) { textLock.wait(); }
		 } catch (InterruptedException e) { return ("");  }
		 return textBox.getString();
    }
    public void playTone()
    {
		if (soundEnabled) {
        Device.playTone(1245, 50);
        try { Thread.sleep(45); } catch (Exception e) {}
        Device.playTone(2489, 50); }
    }    
    public void playShortTone()
    {
		if (soundEnabled) Device.playTone(2489, 50);
    }
    public void playEffect(int index)
	{
		if (soundEnabled) {
			soundPlayer.playSound(index);
		}
	}
	public void showInstructions(Displayable returnScreen) 
    {
		// Uses backCommand, which commandAction handles by returning to the given screen.
		this.returnScreen = returnScreen;
		Form about = new Form(menuLabels[4]);
		about.append(this.storyText);
		about.addCommand(backCommand);
		about.setCommandListener(this);
		Start.display.setCurrent(about);		
	}
}
