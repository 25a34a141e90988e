package com.e.ncfuadmission.ui.tag.engine;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.TimerTask;

/**
 * One frame per run: while the scene is drawing, it updates and draws the scene on the holder's
 * canvas and posts it.
 */
public class mDrawerTask extends TimerTask {
	private final SurfaceHolder holder;
	private final mScene scene;

	public mDrawerTask(SurfaceHolder holder, mScene scene){
		this.holder=holder;
		this.scene=scene;
	}

	@Override
	public void run() {
		// While drawing is false a run does nothing, so the canvas is not locked at all.
		if(!scene.drawing) return;
		Canvas c=holder.lockCanvas();
		// No canvas while the surface is not ready: the frame is skipped.
		if(c==null) return;
		try{
			scene.update();
			scene.draw(c);
		}
		finally{
			// Every canvas that was locked must be unlocked, even when update or draw throws.
			holder.unlockCanvasAndPost(c);
		}
	}
}
