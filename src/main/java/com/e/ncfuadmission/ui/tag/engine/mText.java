/*
 * Point-anchored text shape whose setters lazily create a text paint and a shadow paint. draw uses
 * the caller's paint until a setter creates one of its own. The shadow is drawn first, offset down
 * and right, so the text appears on top of it.
 */
package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class mText extends mPoint {
	private String textString;
	private int fontColor;
	private int fontSize;
	private int fontWidth;
	private int fontShadow=0;
	private Paint ShadowPaint;

	public mText(float x, float y, String textString) {
		super(x, y);
		this.textString=textString;
		this.type=7;
	}
	public String getTextString() {
		return textString;
	}

	public void setTextString(String textString) {
		this.textString = textString;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		if(paint==null) paint=new Paint();
		paint.setColor(fontColor);
		this.fontColor = fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * The size is copied to ShadowPaint too, so the shadow glyphs match the text.
	 */
	public void setFontSize(int fontSize) {
		if(paint==null) paint=new Paint();
		paint.setTextSize(fontSize);
		if(ShadowPaint==null) ShadowPaint=new Paint();
		ShadowPaint.setTextSize(fontSize);
		this.fontSize = fontSize;
	}
	
	public int getFontWidth() {
		return fontWidth;
	}
	
	/**
	 * This only makes ShadowPaint; without setFontColor, setFontSize or setFontWidth, paint stays
	 * null and draw never shows the shadow.
	 */
	public void setFontShadow(int fontShadow) {
		if(ShadowPaint==null) ShadowPaint=new Paint();
		this.fontShadow = fontShadow;
	}
	public void setFontShadowColor(int fontShadowColor) {
		if(ShadowPaint==null) ShadowPaint=new Paint();
		ShadowPaint.setColor(fontShadowColor);
	}
	
	public void setFontShadowAlpha(int fontShadowAlpha) {
		if(ShadowPaint==null) ShadowPaint=new Paint();
		ShadowPaint.setAlpha(fontShadowAlpha);

	}
	
	public void setFontWidth(int fontWidth) {
		if(paint==null) paint=new Paint();
		// The int becomes a horizontal scale factor: 1 is normal width and 2 doubles it.
		paint.setTextScaleX(fontWidth);
		this.fontWidth = fontWidth;
	}
	@Override
	public void draw(Canvas c, Paint p) {
		if(paint==null) {
			c.drawText(textString,x,y,p);
		}
		else{
			// fontShadow is the pixel offset: 3 at (10,20) puts the shadow at (13,23). Zero or
			// negative means no shadow.
			if(fontShadow>0)
				c.drawText(textString,x+fontShadow,y+fontShadow,ShadowPaint);
			c.drawText(textString,x,y,paint);
		}	
	}
	
	@Override
	public boolean isSelected(float ontouchX, float ontouchY) {
		return false;
	}


}
