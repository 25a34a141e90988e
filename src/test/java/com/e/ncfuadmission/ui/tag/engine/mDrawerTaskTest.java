/*
 * Checks that one run of mDrawerTask posts a frame of an mScene to a SurfaceHolder only while
 * drawing is switched on through an mSurfaceView built on the same scene. It also checks that a
 * poly-line and a shadowed text come out at the expected pixels. BitmapHolder backs each locked
 * canvas with a 200×100 bitmap and counts posted frames, so the picture can be read back after
 * run().
 */
package com.e.ncfuadmission.ui.tag.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class mDrawerTaskTest {

    /** A surface holder whose canvas draws into a bitmap, counting the frames posted. */
    private static class BitmapHolder implements SurfaceHolder {
        /**
         * Every lockCanvas returns a new Canvas on this same bitmap, so whatever a run draws stays
         * in it for the pixel checks.
         */
        final Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        int posted;

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * posted counts frames handed back; it stays 0 when the task never locks and posts.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { posted++; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 200, 100); }
        @Override public Surface getSurface() { return null; }
    }

    @Test
    public void drawsThePolyLineAndTextOfADrawingScene() {
        BitmapHolder holder = new BitmapHolder();
        mScene scene = new mScene();
        // Coordinates are x,y pairs: (10,10) to (100,10) to (100,60). So (50,10) lies on the
        // horizontal segment and (100,35) on the vertical one, while (50,35) inside the corner
        // stays white.
        scene.add(new mPolyLine(new int[]{10, 10, 100, 10, 100, 60}));
        mText text = new mText(120, 80, "AB");
        text.setFontColor(Color.RED);
        text.setFontSize(40);
        text.setFontShadow(4);
        text.setFontShadowColor(Color.BLUE);
        scene.add(text);
        mSurfaceView view = new mSurfaceView(RuntimeEnvironment.getApplication(), scene);

        // With drawing stopped, the run below must post nothing.
        view.StopDrawing();
        new mDrawerTask(holder, scene).run();
        assertEquals(0, holder.posted);

        view.StartDrawing();
        new mDrawerTask(holder, scene).run();
        assertEquals(1, holder.posted);
        Bitmap b = holder.bitmap;
        assertEquals(Color.BLACK, b.getPixel(50, 10));
        assertEquals(Color.BLACK, b.getPixel(100, 35));
        assertEquals(Color.WHITE, b.getPixel(50, 35));
        boolean red = false;
        // The text is anchored at (120,80), so its glyphs sit above y 80. The search covers x
        // 120–199 and y 50–81 and stops at the first red pixel.
        for (int x = 120; x < 200 && !red; x++) {
            for (int y = 50; y < 82 && !red; y++) {
                red = b.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue("text drawn in its colour", red);
        // the shadow, 4 px right and down, has the text's size: it shows beside the letters' upper half too
        boolean shadow = false;
        // Only rows 50–69 are searched: a shadow at the text's size, offset by 4, must reach
        // beside the letters' upper half.
        for (int x = 120; x < 200 && !shadow; x++) {
            for (int y = 50; y < 70 && !shadow; y++) {
                shadow = b.getPixel(x, y) == Color.BLUE;
            }
        }
        assertTrue("shadow drawn at the text's size", shadow);
    }
}
