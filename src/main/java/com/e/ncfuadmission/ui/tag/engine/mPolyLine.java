/*
 * Draws a connected chain of straight segments through an ordered list of points. Each constructor
 * stores the points and calls refreshLines, which builds one mLine per consecutive pair. update
 * moves every point and then rebuilds the segments, so getLines reflects the new positions.
 */
package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class mPolyLine extends mBasic {
	private int size=0;
	private mPoint[] Points;
	private mLine[] Lines;

	//建構式，傳入頂點點座標陣列
	public mPolyLine(int size,mPoint[] Points){
		this.Points=Points;
		this.size=size;
		refreshLines();
		this.type=3;
	}
	public mPolyLine(mPoint[] Points){
		this.Points=Points;
		this.size=Points.length;
		refreshLines();
		this.type=3;
	}
	public mPolyLine(int[] PointsXY){
		// Coordinates are read as x,y pairs: {0,0, 10,0, 10,10} gives 3 points and 2 segments; an
		// odd trailing value is ignored.
		size=PointsXY.length/2;
		Points= new mPoint[size];
		for(int i=0; i<size; i++){
			Points[i]=new mPoint(PointsXY[i*2],PointsXY[i*2+1]);
		}
		refreshLines();
		this.type=3;
	}

	public mPoint[] getPoints() {
		return Points;
	}

	public int getSize(){
		return size;
	}

	public void refreshLines(){
		// size points give size-1 segments, so 1 point gives none; size 0 makes the array length
		// -1, which throws.
		Lines= new mLine[size-1];
		for(int i=0; i<size-1; i++){
			Lines[i]=new mLine(Points[i],Points[i+1]);
		}
	}
	public mLine[] getLines(){
		return Lines;
	}

	@Override
	void draw(Canvas c, Paint p) {
		// The shape's own paint, when set, takes precedence over the caller's paint.
		if(paint==null) {
			for (mLine L : Lines) {
				L.draw(c, p);
			}
		}
		else for (mLine L : Lines) {
			L.draw(c, paint);
		}
	}

	@Override
	void update() {
		for(mPoint P:Points ){
			P.update();
		}
		refreshLines();
	}
	
	@Override
	boolean isSelected(float ontouchX,float ontouchY) {
		return false;
	}
	@Override
	void draw(Canvas c, Paint p, int xOffset, int yOffset) {
		if(paint==null) {
			for (mLine L : Lines) {
				L.draw(c, p, xOffset, yOffset);
			}
		}
		else for (mLine L : Lines) {
			L.draw(c, paint, xOffset, yOffset);
		}	
	}
}
