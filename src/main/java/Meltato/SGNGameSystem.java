package Meltato;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Main Canvas
 * <P>
 * 
 */
class SGNGameSystem extends GameCanvas implements CommandListener, Runnable 
{
    /**
     * true if sound is enabled by user
     */
    private boolean SoundAllowed = true;
    
    /**
     * Debug String
     */
    String s; // for debug
    
    private SGNGameShell Game;
    
    // Private constants
    private static final int MILLIS_PER_TICK = 80; // 12 frames per second
    
    /**
     * Draw Mode (Draw Screen normally)
     */
    public static final int DRAWMODE_Draw = 0;
    
    /**
     * Draw Mode (Draw only a black screen)
     */
    public static final int DRAWMODE_BlackScreen = 1;
    
    /**
     * Draw Mode (Do not draw anything)
     */
    public static final int DRAWMODE_Freeze = 2;

    private final MIDlet midlet;
    private final Display display;

    // Graphics objects
    private boolean useColor;                 // true if display supports color
    private boolean FirstDraw;                    // true for first Draw() call

    /**
     * True when menu is blanked, used to force menu repainting after blank.
     */
    public boolean BlankMenu;                 // True when menu is blanked, used
    // to force menu repainting after blank.
    
    /**
     * True if Drawing now
     */
    public boolean Drawing;
    
    // Loop state
    private volatile Thread animationThread = null;

    /**
     * Height of the screen
     */
    public static int ScreenHeight;
    
    /**
     * Width of the screen
     */
    public static int ScreenWidth;
    
    /**
     * What type of display we're in
     */
    public static int DrawMode;
    
    /**
     * Used to show how much the time rolled over last test
     */
    private int TimeRollover;

    public static SGNBobSystem BobSystem;
    
    private boolean Paused = false;
    public GameMIDlet TheGameMIDlet = null;
    long startTime; // Used for fps timing
    
    /**
     * Used for Time taken between screen draws
     */
    long timeTaken; // Used for fps timing
    long endTime; // Used for fps timing

    /**
     * Constructor
     * 
     * @param midlet Mid let
     * @param display The game display
     * @param Game The parent class
     */
    public SGNGameSystem(
            MIDlet midlet, 
            Display display,
            SGNGameShell Game ) 
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        this.midlet = midlet;
        this.display = display;
        this.Game = Game;

        Drawing = false;

        useColor = display.isColor();

        BobSystem = null;
        // Initial call on Draw() should go to rendering for display is necessary
        FirstDraw = true;

        BlankMenu = true;

        // Use the full screen
        setFullScreenMode(true);

        // Read after switching to full screen, so the bob system is sized from these values.
        ScreenHeight = getHeight();
        ScreenWidth = getWidth();

        // The bob system keeps this size. The per-frame refresh in run only updates this class's
        // static fields.
        BobSystem = new SGNBobSystem(ScreenWidth,ScreenHeight); 


        // Set up this Canvas to listen to command events
        this.setCommandListener(this);

        TimeRollover = 0;

        // Starts blacked out until the game switches to DRAWMODE_Draw.
        DrawMode = DRAWMODE_BlackScreen;
    }

    //-------------------------------------------------------------------------
    // Thread section to handle animating while not
    // interrupting user inputs
    //-------------------------------------------------------------------------
    /**
     * Start Thread
     */
    public synchronized void start() 
    {
        // Only one loop thread. A second start while running does nothing.
        if (animationThread == null) 
        {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    /**
     * Stop thread
     */
    public synchronized void stop() 
    {
        // The loop compares itself with this volatile field, so clearing it ends run at the next
        // check.
        animationThread = null;
    }


    /**
     * Main thread loop
     */
    public void run() 
    {
        Thread currentThread = Thread.currentThread();
        // One GameCanvas buffer Graphics for the whole loop. flushGraphics pushes it to the
        // display.
        Graphics g = getGraphics();
        while (currentThread == animationThread) 
        {
            try 
            {
                synchronized (this) 
                {
                    // While hidden, waits in one-second steps, and also leaves if stopped.
                    while (Paused && (currentThread == animationThread)) 
                    {
                        this.wait(1000);
                    }
                }
            } 
            catch (InterruptedException ex) 
            {
                ex.printStackTrace();
            }

            ScreenHeight = getHeight();   // check each paint for orientation flip
            ScreenWidth = getWidth();

            // Get exact time that cycle started
            startTime = System.currentTimeMillis();

            // Set end time
            endTime = System.currentTimeMillis() + MILLIS_PER_TICK;

            // BlankScreen polls this flag to know when a frame has finished.
            Drawing = true;
            BobSystem.Tick();               // all animation logic in this routine
            Draw(g);
            Drawing = false;

            // Mark how much time has passed
            timeTaken = System.currentTimeMillis() - startTime;

            // Was the time taken longer than the time scale 
            // if not breath for other threads
            if (timeTaken < MILLIS_PER_TICK) 
            {
                // Pads the frame to 80 ms in 10 ms waits, e.g. a 30 ms frame waits about 50 ms. A
                // slow frame gets no catch-up, and the next one starts at once.
                while (timeTaken < MILLIS_PER_TICK) 
                {                   
                    timeTaken = System.currentTimeMillis() - startTime;
                    try 
                    {
                        synchronized (this) 
                        {
                            this.wait(10);
                        }
                    } 
                    catch (InterruptedException ex) 
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
            	if (DrawMode != DRAWMODE_Draw)
            	{
            		// Just do nothing
            	}
            }
        }
    }

    /**
     * Draw Screen
     * 
     * @param g
     *            The Graphics context used to Draw image to the screen
     *            <p>
     */
    public void Draw(
            Graphics g) 
    {

        // Skip drawing when frozen
        if (DrawMode == DRAWMODE_Freeze)
        {
            return;
        }
        
        BlankMenu = true;

        // On first call of Draw()
        if ((FirstDraw) || (DrawMode == DRAWMODE_BlackScreen)) 
        {
            FirstDraw = false;
            g.setClip(0, 0, getWidth(), getHeight());           
            g.setColor(0x00000);

            g.fillRect(0, 0, getWidth(), getHeight());                
            g.setClip(0, 0, ScreenWidth, ScreenHeight);
            if (DrawMode == DRAWMODE_BlackScreen) 
            {
                flushGraphics();
                // Black mode stops here. Tick still ran in the loop, but nothing else is drawn.
                return;
            }
        }

        // Order matters: background, pre hook, bobs, post hook, each painting over the last.
        BobSystem.DrawBackground(g);

        // Update the screen with whatever game related graphics are needed
    	g.setClip(0, 0, ScreenWidth, ScreenHeight);  // make sure everything is drawn to the same
        Game.PreUpdateScreen(g);
        


        BobSystem.Draw(g);
        // Bob drawing leaves the clip at the last bob's frame, so it is reset for the post hook.
        g.setClip(0, 0, ScreenWidth, ScreenHeight);  // make sure everything is cleared from the same
        Game.PostUpdateScreen(g);


        flushGraphics();

    }

    //-------------------------------------------------------------------------
    // Handle key and menu command events (implements CommandListener)
    //-------------------------------------------------------------------------
    /**
     * Command handler
     * 
     * @param c Command button
     * @param d
     *            Displayable item
     */
    public void commandAction(
            Command c, 
            Displayable d) 
    {
        Game.ExecuteCommand(c);
    }

    /**
     * A key has been pressed
     *
     * @param keyCode Key Code of button pressed
     */
    public void keyPressed(
            int keyCode) 
    {
        Game.ProcessKeyPressed(keyCode);
    }

    /**
     * A key has been released
     * 
     * @param keyCode Key Code of button pressed
     */
    public void keyReleased(
            int keyCode) 
    {
        Game.ProcessKeyReleased(keyCode);
    }

    /**
     * called when application starts or returns from being paused
     */
    protected void showNotify() 
    {
        // Clears both pause flags so the loop resumes, and full screen is requested again on every
        // show.
        SGNGameShell.Paused = false;
        Paused = false;
        setFullScreenMode(true);
    }

    /**
     * called when the application loses control due to an incoming call or
     * text message
     */
    protected void hideNotify() 
    {
        // Both flags are set: the loop waits on this one, and the shell reads the static one.
        SGNGameShell.Paused = true;
        this.Paused = true;
    }

    // //////////////////////////////////////////////////////////////////
    // Emulated Stub Sound Methods when there is no sound system support //
    // ///////////////////////////////////////////////////////////////////
    /**
     * Enable Sound
     */
    void SoundEnable(
            boolean Allow) 
    {
        this.SoundAllowed = Allow;
    }

    /**
     * Load Sound Effect
     * @param Which Which sound to load
     * @param Name Name of sound to load
     */
    void LoadSoundEffect(
            int Which, 
            String Name) 
    {
    }

    /**
     * Stop sounds from playing
     */
    void StopBackgroundMusic() 
    {
    }

    /**
     * Play background music
     * 
     * @param Name Name of music to play
     */
    void PlayBackgroundMusic(
            String Name) 
    {
    }

    /**
     * Play a sound effect
     * 
     * @param Which Which sound to play
     */
    void PlaySoundEffect(
            int Which) 
    {
    }

    /**
     * Play a sound effect
     * 
     * @param Which Which sound to play
     * @param Loops How many times to play it
     */
    void PlaySoundEffectLooped(
            int Which, 
            int Loops) 
    {
    }

    void StopSoundEffects() 
    {
    }

    /**
     * Test for support of certian sounds
     * @param Which Which sound
     * @return Whether of not we support it
     */
    public boolean TestForSupport(
            int Which) 
    {
        // No sound is reported as supported.
        return false;
    }

    /**
     * Set sound type 
     * @param Which Which sound do we want to set
     */
    public void SetSoundType(
            int Which) 
    {
    }
}
