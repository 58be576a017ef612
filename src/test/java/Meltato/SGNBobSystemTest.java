/*
 * Cuts one 40x40 shape from an 80x80 map filled with a single colour. It draws the shape on a
 * 100x100 image and reads single pixels to find the shape's edges, first as a centred background
 * and then as a centred bob.
 */
package Meltato;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Shapes cut from a shape map of one colour, drawn on a white 100x100 screen.
 */
public class SGNBobSystemTest {
  private static final int MAP = 0xFF0000;
  private static final int WHITE = 0xFFFFFF;
  private SGNBobSystem BobSystem;
  private Image Screen;

  @Before
  public void MapShape() {
    Host.StartPhone();
    BobSystem = new SGNBobSystem(100, 100);
    BobSystem.BobShape_Large = Image.createImage(80, 80);
    Graphics g = BobSystem.BobShape_Large.getGraphics();
    g.setColor(MAP);
    g.fillRect(0, 0, 80, 80);
    BobSystem.CreateBobShapeFromMap(0, 40, 40, 40, 40);
    Screen = Image.createImage(100, 100);
  }

  @Test
  public void MapBackgroundIsCentredByItsSize() {
    BobSystem.SetBackgroundShape(0);
    BobSystem.DrawBackground(Screen.getGraphics());
    // Centring gives (100 - 40) / 2 = 30, so columns 30 to 69 show the map colour and columns 29
    // and 70 stay white.
    assertEquals(MAP, Pixel(30, 20));
    assertEquals(WHITE, Pixel(29, 20));
    assertEquals(WHITE, Pixel(70, 20));
  }

  @Test
  public void CenteredBobIsCentredOnItsFrame() {
    BobSystem.CreateBob(0, 50, 50, 0);
    BobSystem.SetBobFrames(0, 4, 4);
    ((SGNBob[]) Host.Get(BobSystem, "Bob"))[0].Centered = true;
    BobSystem.Draw(Screen.getGraphics());
    // The centred bob at 50,50 covers 45 to 54 in each direction, so 44 and 55 stay white.
    assertEquals(MAP, Pixel(45, 45));
    assertEquals(MAP, Pixel(54, 54));
    assertEquals(WHITE, Pixel(44, 50));
    assertEquals(WHITE, Pixel(55, 50));
  }

  private int Pixel(int x, int y) {
    int[] Pixel = new int[1];
    Screen.getRGB(Pixel, 0, 1, x, y, 1, 1);
    // The mask drops the alpha byte that getRGB returns.
    return Pixel[0] & 0xFFFFFF;
  }
}
