/*
 * Draws one dot at x, y, using its own paint when set and the paint passed in otherwise; update
 * leaves it in place, and a touch never selects it.
 */
package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A point at x, y; it stays where it is placed.
 */
public class mPoint extends mBasic {
	public float x;
	public float y;

	public mPoint(float x, float y){
		this.x=x;
		this.y=y;
		// Type 1 marks a point, while mLine uses 2.
		this.type=1;
	}

	@Override
	void draw(Canvas c, Paint p) {
		c.drawPoint(x, y, paint==null ? p : paint);
	}

	@Override
	void draw(Canvas c, Paint p, int xOffset, int yOffset) {
		c.drawPoint(x+xOffset, y+yOffset, paint==null ? p : paint);
	}

	@Override
	void update() {
	}

	@Override
	boolean isSelected(float ontouchX, float ontouchY) {
		return false;
	}
}
