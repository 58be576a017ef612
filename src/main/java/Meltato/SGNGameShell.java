package Meltato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Game Shell Basically this is a game shell that Stores data 
 * and other assorted tasks
 * 
 * 
 */
class SGNGameShell 
{
	/**
	 * Are we 64K
	 */
	public static final boolean Is64K = false;

	private static Random random = new Random();
	
	// Main Game Modes
	static final int GM_SGNTitle = 0; 
	
	/**
	 * Display Game Title
	 */
	static final int GM_GameTitle = 1; 
	
	/**
	 * Play mode
	 */
	static final int GM_Play = 2; 
	
	/**
	 * Game over
	 */
	static final int GM_GameOver = 3; 
	
	/**
	 * Set Control Keys
	 */
	static final int GM_SetKeys = 4; 
	
	/**
	 * Ad Screen
	 */
	static final int GM_Ad = 5; 
	
	/**
	 * Interactive Ad
	 */
	static final int GM_AdInteractive = 6; 

	/**
	 * Static, so shared by every shell instance.
	 */
	static int GameMode = 0;

	boolean WinButton1Pressed;
	boolean WinButton2Pressed;
	public boolean Started = false;
	public boolean Exited = false;
	public static SGNBobSystem BobSystem;
	public static SGNGameSystem Canvas;
	public static int ScreenHeight;
	public static int ScreenWidth;
	public int LastKey;
	public static boolean Paused = false;
	/**
	 * Records Store
	 */
	public RecordStore rs = null; // Record Store Refernce
	/**
	 * Records Store File Name
	 */
	static final String RECORD_STORE = "tsaldata";
	/**
	 * Left Button RMS Name
	 */
	static final String RECORD_STORE_BUTTON_LEFT = "tsall";
	/**
	 * Right Button RMS Name
	 */
	static final String RECORD_STORE_BUTTON_RIGHT = "tsalr";

	SGNGameShell() 
	{

	}

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	SGNGameShell( MIDlet Midlet ) 
	{

	}

	public void ProcessKeyPressed(
			int KeyCode) 
	{

	}

	public void ProcessKeyReleased(
			int KeyCode) 
	{

	}

	public void ExecuteCommand(
			Command c) 
	{

	}

	public void PreUpdateScreen(
			Graphics g) 
	{

	}

	public void PostUpdateScreen(
			Graphics g) 
	{

	}

	/**
	 * listRecordStores returns null when the suite has no stores. Delete failures are swallowed.
	 */
	public void deleteRMS() 
	{
		// Make sure there are record stores
		if (RecordStore.listRecordStores() != null) {
			// delete it
			try {
				RecordStore.deleteRecordStore(RECORD_STORE);
			} catch (Exception ex) {
			}
		}
	}

	public void deleteRMSByName(
			String Which) 
	{
		// Make sure there are record stores
		if (RecordStore.listRecordStores() != null) {
			// delete it
			try {
				RecordStore.deleteRecordStore(Which);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Write the Record Store Stream
	 * 
	 * @param sData
	 */
	public void writeStream(
			String sData) 
	{

		// rs must already be open. Each call appends a new record, while readRMS only reads record
		// 1. Any failure, including a null rs, is swallowed.
		try {

			// use Byte Array I/O Streams
			ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();

			// to provide the ability to write other data types
			DataOutputStream strmDataType = new DataOutputStream(strmBytes);

			// writeUTF writes a two-byte length followed by the encoded text.
			strmDataType.writeUTF(sData);
			strmDataType.flush();

			// get the output as an array of bytes
			byte[] record = strmBytes.toByteArray();

			// store the record
			rs.addRecord(record, 0, record.length);

			// clean up
			strmBytes.reset();
			strmBytes.close();
			strmDataType.close();

		} catch (Exception ex) {
		}

	}

	/**
	 * Read The Readstore stream.
	 */
	public String readRMS() 
	{

		// "*" is returned when there are no records or the read fails.
		String s = "*";

		try {

			if (rs.getNumRecords() == 0) {
				return s;
			}

			// getRecord throws if the record is longer than 50 bytes. That is caught here, so a
			// string over 48 encoded bytes comes back as "*".
			byte[] recData = new byte[50];

			// use Byte Array I/O Streams
			ByteArrayInputStream strmBytes = new ByteArrayInputStream(recData);

			// to provide the ability to read other data types
			DataInputStream strmDataType = new DataInputStream(strmBytes);

			rs.getRecord(1, recData, 0);

			s = strmDataType.readUTF();

			// Clean up
			strmBytes.reset();
			strmBytes.close();
			strmDataType.close();

		} catch (Exception ex) {
		}

		return s;

	}

	static void SetSeed(
			long Seed) 
	{
		random.setSeed(Seed);
	}

	static int random(
			int scale )
	{
		int randomInt = random.nextInt();
		long randomIntAsLong = randomInt;	       
		randomIntAsLong = randomIntAsLong & 0x00000000FFFFFFFFL;
		// Same unsigned multiply-and-shift as the deck: a result from 0 to scale-1.
		int result = (int) ((randomIntAsLong * scale) >> 32);
		return result;
	}

	public static boolean overlaps2D(
			int x1, 
			int y1, 
			int w1, 
			int h1,
			int x2, 
			int y2, 
			int w2, 
			int h2) 
	{
		return (overlaps1D(x1, w1, x2, w2)) && (overlaps1D(y1, h1, y2, h2));
	}

	void Wait(
			int HowLong) 
	{
		long startTime = System.currentTimeMillis();
		// Polls in 1 ms waits and ends early once Exited is set.
		while (((System.currentTimeMillis() - startTime) < HowLong) 
				&& (Exited == false)) {
			try {
				synchronized (this) {
					this.wait(1);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	void WaitKey(
			int HowLong) 
	{
		long startTime = System.currentTimeMillis();
		// Also ends on any non-zero LastKey, so the caller must clear it beforehand.
		while (((System.currentTimeMillis() - startTime) < HowLong)
				&& (Exited == false) && (LastKey == 0)) {
			try {
				synchronized (this) {
					this.wait(1);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Test to see that two points overlap
	 * <p>
	 * 
	 * @param p1
	 *            Point 1
	 * @param l1
	 *            Length of point
	 * @param p2
	 *            Point 2
	 * @param l2
	 *            Length
	 * @return Returns true if there is an overlap
	 */
	public static boolean overlaps1D(
			int p1, 
			int l1, 
			int p2, 
			int l2) 
	{
		// Touching edges count as overlap, e.g. p1 0, l1 10 and p2 10 gives true.
		if (p1 <= p2) {
			return (p1 + l1 >= p2);
		} else {
			return (p1 <= p2 + l2);
		}
	}

	void BlankScreen(
			boolean Blank) 
	{
		if (Blank == true) 
		{			
			Canvas.DrawMode = SGNGameSystem.DRAWMODE_BlackScreen;
		} 
		else 
		{			
			Canvas.DrawMode = SGNGameSystem.DRAWMODE_Draw;
		} 
		// Waits for the draw loop to go idle, at most 60 waits of 2 ms, then returns regardless.
		int TimeOut = 60;
		while ((Canvas.Drawing == true) && (TimeOut-- > 0)) 
		{
			try 
			{
				synchronized (this) 
				{
					this.wait(2);
				}
			} 
			catch (InterruptedException e) 
			{
			}
		}
	}

}
