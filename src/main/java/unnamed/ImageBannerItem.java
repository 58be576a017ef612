/*
 * Shows a downloaded banner image sized to the image itself. paint first fills a white strip as
 * tall as the image across the given width, then draws the image horizontally centered at the top.
 * Key and pointer events are never consumed.
 */
package unnamed;

import com.smaato.soma.BannerDescription;
import com.smaato.soma.BannerItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBannerItem extends BannerItem {
	private final Image image;

	public ImageBannerItem(Image aImage, BannerDescription description) {
		super(aImage.getWidth(), aImage.getHeight(), description);
		image = aImage;
	}

	public final void paint(int aX, int aY, int aWidth, int aHeight, Graphics aGraphics) {
		aGraphics.setColor(0xFFFFFF);
		aGraphics.fillRect(aX, aY, aWidth, image.getHeight());
		aGraphics.drawImage(image, aX + (aWidth >> 1), aY, Graphics.TOP | Graphics.HCENTER);
	}

	public final boolean keyPressed(int aKeyCode) {
		return false;
	}

	public final boolean pointerPressed(int aX, int aY) {
		return false;
	}
}
