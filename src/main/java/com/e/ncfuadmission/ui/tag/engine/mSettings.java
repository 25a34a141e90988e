package com.e.ncfuadmission.ui.tag.engine;

/**
 * Engine-wide settings: the display size, the frame period in milliseconds and the tick counter
 * that mTimerCounter advances.
 */
public class mSettings {
	public static int displayWidth;
	public static int displayHeight;
	/**
	 * At 40 ms between frames this gives 25 frames per second.
	 */
	public static long frameInterval=40;
	public static long timeCounter=0;

	public static void SetDiasplaySize(int width, int height){
		displayWidth=width;
		displayHeight=height;
	}
}
