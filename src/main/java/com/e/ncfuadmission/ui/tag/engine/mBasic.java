package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape of the scene: its type number and its own paint (null draws with the paint passed in).
 */
public abstract class mBasic {
	/**
	 * Each subclass sets this in its constructor: 1 for mPoint, 2 for mLine.
	 */
	public int type=0;
	public Paint paint;

	abstract void draw(Canvas c, Paint p);

	abstract void draw(Canvas c, Paint p, int xOffset, int yOffset);

	abstract void update();

	abstract boolean isSelected(float ontouchX, float ontouchY);
}
