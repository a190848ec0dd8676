/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics draws
 * through MIDP 2.0's Graphics.drawRegion; FLIP_HORIZONTAL becomes Sprite.TRANS_MIRROR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics graphics)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
				graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
