package Meltato;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Manages all of the bobs
 * 
 * 
 */
class SGNBobSystem 
{
	/**
	 * Maximum number of sprites
	 */
	public static final int MAX_BobShapes = 15;
	
	/**
	 * Maximum number of game sprites
	 */
	public static final int MAX_Bobs = 30;

	// Bob system variables
	private int BackgroundX;						// Background x offset
	/**
	 * Background y offset
	 */
	public int BackgroundY;							// Background y offset
	private int BackgroundRed;						// Background red color
	private int BackgroundGreen;					// Background green color
	private int BackgroundBlue;						// Background blue color					
	/**
	 * Set to true to Centre the background
	 */
	public boolean BackgroundCenterY;				// True to Centre the background
	
	/**
	 * Game screen Width
	 */
	public int ScreenWidth;							// Game screen Width
	/**
	 * Game screen height
	 */
	public int ScreenHeight;						// Game screen height
	/**
	 * Slot per bob, indexed by Which. Null means empty. Draw and Tick skip empty slots, but most
	 * getters and setters read the slot directly, so the bob must be created first.
	 */
	private SGNBob Bob[] = new SGNBob[MAX_Bobs];	// Array of bobs
	/**
	 * Current background shape
	 */
	public int BackgroundShape;						// Current background shape
	/**
	 * Array of bob shape widths
	 */
	public int BobShape_Width[] = new int[MAX_BobShapes];	// Array of bob shape widths
	/**
	 * Array of bob shape heights
	 */
	public int BobShape_Height[] = new int[MAX_BobShapes];	// Array of bob shape heights
	/**
	 * Array of bob shapes
	 */
	public Image BobShape_Shape[] = new Image[MAX_BobShapes];	// Array of bob shapes
	/**
	 * Bob shape map image (null if there is none)
	 */
	public Image BobShape_Large = null;				// Bob shape map image
	/**
	 * Bob shapes X position in the Map
	 */
	public int BobShape_MapX[] = new int[MAX_BobShapes];		// Bob X pos in Map
	/**
	 * Bob shapes Y position in the Map
	 */
	public int BobShape_MapY[] = new int[MAX_BobShapes];		// Bob Y pos in Map

	/**
	 * An x map position of -1 marks a shape as a standalone image rather than a region of
	 * BobShape_Large. A BackgroundShape of -1 means a plain colour fill.
	 */
	SGNBobSystem(
			int Width, 
			int Height) 
	{

		// Default values
		BackgroundRed = 0;
		BackgroundGreen = 0;
		BackgroundBlue = 0;
		BackgroundX = 0;
		BackgroundY = 0;
		BackgroundCenterY = false;
		ScreenWidth = Width;
		ScreenHeight = Height;
		BackgroundShape = -1;
		for (int i = 0; i < MAX_BobShapes; i++) {
			BobShape_MapX[i] = -1;
			BobShape_Width[i] = 0;
			BobShape_Height[i] = 0;
			BobShape_Shape[i] = null;
		}
		for (int i = 0; i < MAX_Bobs; i++) {
			Bob[i] = null;
		}

	}

	/**
	 * Load up a bob shape bitmap
	 * @param Name Name of bitmap
	 */
	public void LoadBobShapeMap(
			String Name) 
	{

		String FullName;

		// The name is a resource path with a leading slash and ".png" added, e.g. "tiles" becomes
		// "/tiles.png".
		FullName = "/" + Name + ".png";
		BobShape_Large = null;
		try {
			BobShape_Large = Image.createImage(FullName);
		} catch (IOException e) {
			// On a failed load the map stays null, and map-based shapes are then skipped when
			// drawn.
			BobShape_Large = null;
		}

	}

	/**
	 * Set which shapes to use
	 * @param ShapeNumber Shape number
	 * @param x Starting x position
	 * @param y Starting y position
	 * @param width Width of shape
	 * @param height Height of shape
	 */
	public void CreateBobShapeFromMap(
			int ShapeNumber, 
			int x, 
			int y,
			int width, 
			int height) 
	{

		// BobShape_Shape is left untouched. Any x above -1 makes drawing use the map region, and
		// an x of -1 makes the shape count as standalone.
		BobShape_MapX[ShapeNumber] = x;
		BobShape_MapY[ShapeNumber] = y;
		BobShape_Width[ShapeNumber] = width;
		BobShape_Height[ShapeNumber] = height;

	}

	/**
	 * Load bob bitmap
	 * @param Which Which bob shape
	 * @param Name Name of bob shape
	 */
	public void LoadBobShape(
			int Which, 
			String Name) 
	{

		String FullName;

		// Load image
		FullName = "/" + Name + ".png";
		// Cleared first so a failed load leaves null rather than the previous image. The early
		// return keeps the previous map x, width and height.
		BobShape_Shape[Which] = null;
		try {
			BobShape_Shape[Which] = Image.createImage(FullName);
		} catch (IOException e) {
			BobShape_Shape[Which] = null;
			return;
		}

		// Not from larger image
		BobShape_MapX[Which] = -1;
		// Sizes are of the whole image. SetBobFrames later divides them into frames.
		BobShape_Width[Which] = BobShape_Shape[Which].getWidth();
		BobShape_Height[Which] = BobShape_Shape[Which].getHeight();

	}

	/**
	 * Get rid of bob shape
	 * @param Which Which shape
	 */
	public void UnloadBobShape(
			int Which) 
	{

		// Get rid of reference
		BobShape_Shape[Which] = null;
		// Width and height are kept, but the shape no longer counts as a map region.
		BobShape_MapX[Which] = -1;

	}

	/**
	 * Set background color
	 * @param Red Red (0-255)
	 * @param Green Green (0-255)
	 * @param Blue Blue (0-255)
	 */
	public void SetBackgroundColor(
			int Red, 
			int Green, 
			int Blue) 
	{

		BackgroundRed = Red;
		BackgroundGreen = Green;
		BackgroundBlue = Blue;

	}

	/**
	 * Set the size of the bob screen
	 * 
	 * @param Width Screen width
	 * @param Height Screen height
	 */
	public void SetSize(
			int Width, 
			int Height) 
	{

		ScreenWidth = Width;
		ScreenHeight = Height;

	}

	/**
	 * Draw the background
	 * @param g Graphics object to Draw background to
	 */
	public void DrawBackground(
			Graphics g) 
	{

		// Clean according to clip
		g.setClip(0, 0, ScreenWidth, ScreenHeight);

		// Draw background
		if (BackgroundShape == -1) {
			// MIDP requires each component to be in 0-255 and throws IllegalArgumentException
			// otherwise.
			g.setColor(BackgroundRed, BackgroundGreen, BackgroundBlue);
			g.fillRect(0, 0, ScreenWidth, ScreenHeight);
			g.setClip(0, 0, ScreenWidth, ScreenHeight);
		} else {
			// Clipped to the region's own size so only that part of the map shows. The map is
			// shifted so the region's corner lands at the background position, e.g. region x 40
			// and BackgroundX 10 puts the map at -30.
			if (BobShape_MapX[BackgroundShape] > -1) {
				g.setClip(
						BackgroundX, 
						BackgroundY, 
						BobShape_Width[BackgroundShape], 
						BobShape_Height[BackgroundShape]);
				if (BobShape_Large != null) {
					g.drawImage(
							BobShape_Large, 
							BackgroundX 
							- BobShape_MapX[BackgroundShape], 
							BackgroundY - BobShape_MapY[BackgroundShape], 
							0);
				}
			} else {
				// The shape must be loaded. Graphics.drawImage throws NullPointerException on a
				// null image.
				g.drawImage(BobShape_Shape[BackgroundShape], BackgroundX, BackgroundY,
						0);
			}
		}

	}

	/**
	 * Draw the bobs
	 * @param g The Graphics object to draw bobs to
	 */
	public void Draw(
			Graphics g) 
	{

		// Draw sprites
		g.setClip(0, 0, ScreenWidth, ScreenHeight);
		// Each bob narrows the clip to its frame, and the clip is left at the last bob drawn.
		// Callers reset it afterwards.
		for (int i = 0; i < MAX_Bobs; i++) {
			if (Bob[i] != null) {
				if (Bob[i].Enabled) {
					if (Bob[i].Enabled) {
						// Drawn when not flashing, or when flashing and in the visible phase.
						if (!Bob[i].Flash || Bob[i].FlashOn) {
							int x = Bob[i].X;
							int y = Bob[i].Y;
							// Centered makes X,Y the frame centre, e.g. a 16x16 frame at X 50 is
							// drawn from 42.
							if (Bob[i].Centered) {
								x -= Bob[i].FrameSizeX / 2;
								y -= Bob[i].FrameSizeY / 2;
							}
							if (BobShape_MapX[Bob[i].Shape] > -1) {
								// Clip to one frame, then shift the sheet by frame index times
								// frame size. For example, frame 16 wide, FrameX 2, map x 64 and x
								// 100 puts the map at 100-32-64 = 4.
								g.setClip(
										x, 
										y, 
										Bob[i].FrameSizeX, 
										Bob[i].FrameSizeY);
								if (BobShape_Large != null) {
									g.drawImage(
											BobShape_Large, 
											x 
											- Bob[i].FrameSizeX 
											* Bob[i].FrameX
											- BobShape_MapX[Bob[i].Shape], 
											y 
											- Bob[i].FrameSizeY 
											* Bob[i].FrameY
											- BobShape_MapY[Bob[i].Shape], 
											Graphics.LEFT | Graphics.TOP);
								}
							} else {
								// Same frame selection for a standalone sprite sheet, without the
								// map offset.
								g.setClip(
										x, 
										y, 
										Bob[i].FrameSizeX, 
										Bob[i].FrameSizeY);
								if (BobShape_Shape[Bob[i].Shape] != null) {
									g.drawImage(
											BobShape_Shape[Bob[i].Shape], 
											x 
											- Bob[i].FrameSizeX 
											* Bob[i].FrameX, 
											y 
											- Bob[i].FrameSizeY 
											* Bob[i].FrameY,
											Graphics.LEFT | Graphics.TOP);
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Process the bobs
	 */
	public void Tick() 
	{

		for (int i = 0; i < MAX_Bobs; i++) {
			if (Bob[i] != null) {
				if (Bob[i].Enabled) {
					// Disabled bobs are not ticked, so they do not advance.
					Bob[i].Tick();
				}
			}
		}

	}

	/**
	 * Set the clip of a bob 
	 * 
	 * @param Which Which bob
	 * @param x1 Left X pos
	 * @param y1 Top of bob
	 * @param x2 Right x position
	 * @param y2 Bottom y position
	 */	
	public void SetBobClip(int Which, int x1, int y1, int x2, int y2)
	{
		
	}
	
	/**
	 * Get bob shape
	 * 
	 * @param Which
	 * @return Bob shape
	 */
	public int GetBobShape(
			int Which) 
	{

		// No empty-slot check here or in the other frame and shape getters. The bob must exist.
		return Bob[Which].Shape;

	}

	/**
	 * Get bob shape height
	 * 
	 * @param Which
	 * @return
	 */
	public int GetBobShapeHeight(
			int Which) 
	{

		return BobShape_Height[Which];

	}

	/**
	 * Get Bob Shape Width
	 * 
	 * @param Which
	 * @return
	 */
	public int GetBobShapeWidth(
			int Which) 
	{

		return BobShape_Width[Which];

	}

	/**
	 * Get Bob Height (Whole Height / frames)
	 * 
	 * @param Which
	 * @return
	 */
	public int GetBobHeight(
			int Which) 
	{

		return Bob[Which].FrameSizeY;

	}

	/**
	 * Get Bob Width (Whole Width /Frames)
	 * 
	 * @param Which
	 * @return
	 */
	public int GetBobWidth(
			int Which) 
	{

		return Bob[Which].FrameSizeX;

	}

	/**
	 * Create Bob
	 * @param Which Which Bob
	 * @param x X start pos of bob
	 * @param y Y Start of bob
	 * @param shape Bob Shape
	 */
	public void CreateBob(
			int Which, 
			int x, 
			int y, 
			int shape) 
	{

		// Replaces whatever is in the slot. The frame size starts as the whole shape (one frame),
		// read now, so the shape must already be loaded or defined.
		Bob[Which] = new SGNBob();
		Bob[Which].Create(x, y, shape);
		Bob[Which].FrameSizeX = BobShape_Width[shape];
		Bob[Which].FrameSizeY = BobShape_Height[shape];
		Bob[Which].FrameX = 0;
		Bob[Which].FrameY = 0;
		Bob[Which].Enabled = true;
		Bob[Which].Centered = false;
		Bob[Which].Clipped = false;

	}

	/**
	 * Create bob
	 * @param Which Which bob
	 * @param x X position
	 * @param y Y position
	 * @param shape Bob shape
	 * @param Enable True for enabled
	 */
	public void CreateBob(
			int Which, 
			int x, 
			int y, 
			int shape, 
			boolean Enable) 
	{

		// Same as the four-argument form, but the enabled state comes from the caller.
		Bob[Which] = new SGNBob();
		Bob[Which].Create(x, y, shape);
		Bob[Which].FrameSizeX = BobShape_Width[shape];
		Bob[Which].FrameSizeY = BobShape_Height[shape];
		Bob[Which].FrameX = 0;
		Bob[Which].FrameY = 0;
		Bob[Which].Enabled = Enable;
		Bob[Which].Centered = false;
		Bob[Which].Clipped = false;

	}

	/**
	 * Remove all bobs
	 */
	public void ResetBobs() {

		for (int i = 0; i < MAX_Bobs; i++) {
			Bob[i] = null;
		}

	}

	/**
	 * Set X and Y of bob
	 * @param Which Which Bob to set x and y of
	 * @param X New X position
	 * @param Y New Y position
	 */
	public void SetBobXY(
			int Which, 
			int X, 
			int Y) 
	{

		Bob[Which].X = X;
		Bob[Which].Y = Y;

	}

	/**
	 * Set X of bob
	 * @param Which Which Bob
	 * @param X New X position
	 */
	public void SetBobX(
			int Which, 
			int X) 
	{

		Bob[Which].X = X;

	}

	/**
	 * Set Bob Shape
	 * @param WhichBob Which Bob to change shape of
	 * @param WhichShape New shape
	 */
	public void SetBobShape(
			int WhichBob, 
			int WhichShape) 
	{

		// Frame size is not recomputed. Call SetBobFrames if the new shape's size differs.
		Bob[WhichBob].Shape = WhichShape;

	}

	/**
	 * Set Bob Y
	 * @param Which Which Bob
	 * @param Y Y New Y position
	 */
	public void SetBobY(
			int Which, 
			int Y) 
	{

		Bob[Which].Y = Y;

	}

	/**
	 * Set Background Shape
	 * @param Which Which Background
	 */
	public void SetBackgroundShape(
			int Which) 
	{

		// -1 selects the plain colour fill.
		BackgroundShape = Which;
		if (BackgroundShape >= 0) {
			// Always centred across. Integer division truncates, and the result is negative when
			// the shape is wider, e.g. screen 240 and shape 200 gives 20.
			BackgroundX = (ScreenWidth - 
					BobShape_Width[BackgroundShape]) / 2;
			BackgroundY = (ScreenHeight 
					- BobShape_Height[BackgroundShape]) / 2;
			// Vertical centring only applies if BackgroundCenterY was set before this call.
			if (!BackgroundCenterY) {
				BackgroundY = 0;
			}
		}

	}

	/**
	 * Enable Bobs
	 * @param Which Which bobs to change enable mode of
	 * @param Enable True to set enabled 
	 */
	public void EnableBob(
			int Which, 
			boolean Enable) 
	{

		// A too-high index or an empty slot is ignored.
		if (Which >= MAX_Bobs) {
			return;
		}
		if (Bob[Which] == null) {
			return;
		}
		Bob[Which].Enabled = Enable;

	}

	/**
	 * Get Bob Enabled
	 * @param Which Which Bob to get Enabled of
	 * @return True if enabled
	 */
	public boolean GetBobEnabled(
			int Which) 
	{

		return Bob[Which].Enabled;

	}

	/**
	 * If Bob Enabled then Animate it
	 * @param Which Which Bob
	 * @param Enable True if animation should be enabled
	 */
	public void EnableBobAnimate(
			int Which, 
			boolean Enable) 
	{

	}

	/**
	 * Get Bob X
	 * 
	 * @param Which Which Bob
	 * @return X of bob
	 */
	public int GetBobX(
			int Which) 
	{

		// An empty slot reads as 0.
		if (Bob[Which] == null) {
			return 0;
		}

		// Get the x position
		return Bob[Which].X;

	}

	/**
	 * Get Bob Frame X
	 * 
	 * @param Which Which bob
	 * @return Frame X
	 */
	public int GetBobFrameX(
			int Which) 
	{

		return Bob[Which].FrameX;

	}

	/**
	 * Get Bob Frame Y
	 * 
	 * @param Which Which Bob
	 * @return Frame Y
	 */
	public int GetBobFrameY(
			int Which) 
	{

		return Bob[Which].FrameY;

	}

	/**
	 * Get Bob Y
	 * 
	 * @param Which Which Bob
	 * @return Y of bob
	 */
	public int GetBobY(
			int Which) 
	{

		if (Bob[Which] == null) {
			return 0;
		}

		// Get the y position
		return Bob[Which].Y;

	}

	/**
	 * Set Bob Frames
	 * @param Which Which Bob
	 * @param Across Amount of frames across
	 * @param Down Amount of frames down
	 */
	public void SetBobFrames(
			int Which, 
			int Across, 
			int Down) 
	{

		// Across and Down must be non-zero, or integer division throws. Remainders are dropped,
		// e.g. 100 wide with 6 across gives 16.
		Bob[Which].FrameSizeX = BobShape_Width[Bob[Which].Shape] / Across;
		Bob[Which].FrameSizeY = BobShape_Height[Bob[Which].Shape] / Down;

	}

	/**
	 * Set Bob Frame Displayed
	 * @param Which Which Bob
	 * @param Across Which frame to display
	 * @param Down Which frame down to display
	 */
	public void DisplayBobFrame(
			int Which, 
			int Across, 
			int Down) 
	{

		if (Bob[Which] == null) {
			return;
		}
		Bob[Which].FrameX = Across;
		Bob[Which].FrameY = Down;
		// Showing a frame also enables the bob.
		Bob[Which].Enabled = true;

	}

	/**
	 * 
	 * Animate Bob
	 * 
	 * @param Which - Which bob to animate
	 * @param first - First frame
	 * @param last - Last Frame
	 * @param time - Time for animation
	 * @param xdirection - Set by Bob xdirection
	 * 
	 */
	public void AnimateBob(
			int Which, 
			int first, 
			int last, 
			int time, 
			boolean xdirection) 
	{
		Bob[Which].SetAnimate(first, last, time, xdirection);
	}

	/**
	 * Flash the Bob
	 * @param Which Which Bob
	 * @param Time How long to flash for
	 */
	public void Flash(
			int Which, 
			int Time) 
	{

		// Zero or less stops flashing and leaves the bob visible. Otherwise both timers start at
		// Time, in the visible phase.
		if (Time <= 0) {
			Bob[Which].Flash = false;
			Bob[Which].FlashOn = true;
		} else {
			Bob[Which].FlashOn = true;
			Bob[Which].Flash = true;
			Bob[Which].FlashTimer = Time;
			Bob[Which].FlashTime = Time;
		}

	}

}
