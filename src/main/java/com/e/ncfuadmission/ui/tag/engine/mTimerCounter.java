/*
 * Timer task that adds one to mSettings.timeCounter on each run.
 */
package com.e.ncfuadmission.ui.tag.engine;

import java.util.TimerTask;

public class mTimerCounter extends TimerTask {

	@Override
	public void run() {
		mSettings.timeCounter++;
	}

}
