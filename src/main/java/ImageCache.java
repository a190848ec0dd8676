import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Caches loaded images by name; draw methods render from whichever image loadImage last left in
 * the image field.
 */
public final class ImageCache
{
	private Hashtable images;
	private Image image;

	public ImageCache(int initSize)
	{
		images = new Hashtable(initSize);
	}

	public void loadImage(String fileName)
	{
		image = (Image)images.get(fileName);

		if (image == null)
		{
			try
			{
				// The key is a bare name, so "fish" loads "/fish.png".
				image = Image.createImage("/" + fileName + ".png");
				images.put(fileName, image);
			}
			catch (Exception e) {}
		}
	}

	public void loadImages(String[] fileNames)
	{
		int length = fileNames.length;

		for (int i = 0; i < length; i++)
		{
			loadImage(fileNames[i]);
		}
	}

	public void clear()
	{
		images.clear();

		// Only asks for a collection so the memory of dropped images can be reclaimed.
		System.gc();
	}

	public void removeImage(String fileName)
	{
		images.remove(fileName);
	}

	/**
	 * The clip is set in screen coordinates and x, y are relative to imageX, imageY. With imageX
	 * 40, x -32 and width 16, image columns 32 to 47 show at screen 40 to 55.
	 */
	public void drawClipped(String fileName, int x, int y, int imageX, int imageY, int imageWidth, int imageHeight, Graphics graphics)
	{
		// Get the requested image
		loadImage(fileName);

		// Set the drawing region as requested
		graphics.setClip(imageX, imageY, imageWidth, imageHeight);

		// Adjust origin
		graphics.translate(imageX, imageY);

		// Draw the displayed image part; a name that failed to load draws nothing
		if (image != null)
		{
			graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}

		// Now reset the origin, else the graphics context will remain changed for next draw operation
		graphics.translate(-imageX, -imageY);

		// Reset the drawing region
		graphics.setClip(0, 0, 128, 128);
	}
	
	public void putImage(Image img, String key)
	{
		// Insert the supplied image
		images.put(key, img);
	}
	
	public void drawDirect(String fileName, int x, int y, int imageX, int imageY, int imageWidth, int imageHeight, int transform, Graphics graphics, DirectGraphics directGraphics)
	{
		// Get the requested image
		loadImage(fileName);
		
		// Set the drawing region as requested
		graphics.setClip(imageX, imageY, imageWidth, imageHeight);
		
		// Adjust origin
		graphics.translate(imageX, imageY);
		
		// Draw the transformed, displayed image part; a name that failed to load draws nothing
		if (image != null)
		{
			DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT, transform);
		}
		
		// Now reset the origin, else the graphics context will remain changed for next draw operation
		graphics.translate(-imageX, -imageY);

		// Reset the drawing region
		graphics.setClip(0, 0, 128, 128);
	}
	
}
