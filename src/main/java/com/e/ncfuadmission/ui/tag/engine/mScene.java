package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * The shapes drawn on the surface, in the order they were added, over a white background; drawing
 * tells the drawer task whether to redraw them.
 */
public class mScene {
	/**
	 * mDrawerTask reads this on the timer's thread; false makes each run return without drawing.
	 */
	public boolean drawing=true;
	private int width;
	private int height;
	private final Paint paint=new Paint();
	private final List<mBasic> shapes=new ArrayList<>();

	public mScene(){
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		paint.setTextSize(32);
	}

	/**
	 * add, clearAll, update and draw all lock the scene, so the list never changes while a frame
	 * is being drawn.
	 */
	public synchronized void add(mBasic shape){
		shapes.add(shape);
	}

	public synchronized void clearAll(){
		shapes.clear();
	}

	public void setWH(int width, int height){
		this.width=width;
		this.height=height;
	}

	public synchronized void update(){
		for(mBasic shape:shapes){
			shape.update();
		}
	}

	public synchronized void draw(Canvas c){
		// The white fill wipes the last frame first; shapes then paint over it in insertion order,
		// so later ones end up on top.
		c.drawColor(Color.WHITE);
		for(mBasic shape:shapes){
			shape.draw(c, paint);
		}
	}
}
