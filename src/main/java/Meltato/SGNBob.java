/*
 * Holds a sprite's position, frame size and flags, and toggles a flash state on each Tick.
 */
package Meltato;

class SGNBob {
	public int X = 0;
	public int Y = 0;
	public int FrameSizeX = 0;
	public int FrameSizeY = 0;
	public int FrameX = 0;
	public int FrameY = 0;
	public int Shape = 0;
	public boolean Enabled = false;
	public boolean Centered = false;
	public boolean Clipped = false;
	public boolean Flash = false;
	public int FlashTimer;
	public boolean FlashOn;
	public int FlashTime;
	
	SGNBob()
	{

		
	}
	public void Create(int x, int y, int shape) 
	{
		Enabled = true;
		X = x;
		Y = y;
		Shape = shape;
	}
	
	public void SetAnimate(int first, int last, int time, boolean xdirection)
	{

	}
	public void Tick()
	{
		// FlashTime counts down to zero, then FlashOn flips and FlashTime reloads from FlashTimer.
		// With FlashTimer 3, FlashOn flips every third tick.
		if(Flash)
		{
			FlashTime--;
			if(FlashTime==0)
			{
				FlashTime = FlashTimer;
				FlashOn = !FlashOn;
			}
		}
	}

	
}
