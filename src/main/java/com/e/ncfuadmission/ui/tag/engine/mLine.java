/*
 * Draws a straight segment between two mPoint ends, using its own paint when set and the paint
 * passed in otherwise; update does no moving itself but passes the call on to both ends, and a
 * touch never selects it.
 */
package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A segment between two points, drawn as a straight line.
 */
public class mLine extends mBasic {
	public mPoint start;
	public mPoint end;

	public mLine(mPoint start, mPoint end){
		this.start=start;
		this.end=end;
		// Type 2 marks a segment, while mPoint uses 1.
		this.type=2;
	}

	@Override
	void draw(Canvas c, Paint p) {
		c.drawLine(start.x, start.y, end.x, end.y, paint==null ? p : paint);
	}

	@Override
	void draw(Canvas c, Paint p, int xOffset, int yOffset) {
		c.drawLine(start.x+xOffset, start.y+yOffset, end.x+xOffset, end.y+yOffset, paint==null ? p : paint);
	}

	@Override
	void update() {
		start.update();
		end.update();
	}

	@Override
	boolean isSelected(float ontouchX, float ontouchY) {
		return false;
	}
}
