/*
 * SurfaceView that hosts an mScene and keeps its size in sync with the surface. On creation it
 * schedules an mDrawerTask at mSettings.frameInterval. On destruction it stops that task and
 * clears the scene. StopDrawing and StartDrawing only toggle the scene's drawing flag.
 */
package com.e.ncfuadmission.ui.tag.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;

/**
 * Each surface creation schedules a drawing task on a new Timer, and destroying the surface
 * cancels that task and its Timer's thread.
 */
public class mSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	private Timer t;
	private mDrawerTask drawer;
	private Canvas canv;
	protected mScene scene;

	/**
	 * This constructor leaves scene null, so setScene must run before any surface callback, or
	 * they throw.
	 */
	public mSurfaceView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}
	public mSurfaceView(Context context, mScene s) {
		super(context);
		this.scene=s;
		getHolder().addCallback(this);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		scene.setWH(w, h);
		// The surface size is also kept in mSettings, beside the scene's copy.
		mSettings.SetDiasplaySize(w,h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A cancelled Timer or TimerTask cannot be rescheduled, so each new surface needs fresh
		// ones.
		drawer= new mDrawerTask( getHolder(), scene );
		t =new Timer();
		t.scheduleAtFixedRate(drawer, 0, mSettings.frameInterval);
		// Locking a canvas once gives the real size before the first surfaceChanged call.
		canv = getHolder().lockCanvas();
		scene.setWH(canv.getWidth(), canv.getHeight());
		getHolder().unlockCanvasAndPost(canv);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The task is cancelled first so no frame runs during teardown; purge drops it from the
		// queue.
		drawer.cancel();
		t.purge();
		t.cancel();
		scene.clearAll();
	}
	public void setScene(mScene scene) {
		this.scene = scene;
	}
	public mScene getScene(){
		return this.scene;
	}
	public void StopDrawing(){
		this.scene.drawing=false;
	}

	public void StartDrawing(){
		this.scene.drawing=true;
	}
}
