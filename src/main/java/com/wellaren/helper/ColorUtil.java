/*
 * Weighs red, green and blue by 0.299, 0.587 and 0.114, so pure red scores 76.2, which is under
 * 150 and gets white.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtil {
	/**
	 * White or black, whichever reads better on the given colour (by its perceived brightness).
	 */
	public static int getContrastColor(int color) {
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return brightness > 150 ? Color.BLACK : Color.WHITE;
	}
}
