// Stand-in for Processing's Android core, which no package registry serves: a sketch hosted as a
// fragment, with only the members that App122 and MainActivity use. Its view runs setup() once,
// draw() on each frame that it draws, and mouseReleased() when a touch ends.
package processing.core;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public class PApplet extends Fragment {
  public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

  public int displayWidth;
  public int displayHeight;
  public int mouseX;
  public int mouseY;
  public int pmouseX;
  public int pmouseY;
  public boolean mousePressed;

  private long startMillis;
  private Canvas canvas;

  public void setup() {
  }

  public void draw() {
  }

  public void mouseReleased() {
  }

  /** Called by the hosting activity on the back key; the sketch handles none. */
  public void onBackPressed() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    displayWidth = metrics.widthPixels;
    displayHeight = metrics.heightPixels;
    startMillis = SystemClock.uptimeMillis();
    setup();
    return new SketchView(getActivity());
  }

  /** Fills the fragment, draws the sketch's frames and hands it the touches. */
  class SketchView extends View {
    SketchView(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas frame) {
      canvas = frame;
      PApplet.this.draw();
      // The sketch loops: each frame asks for the next one.
      invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      pmouseX = mouseX;
      pmouseY = mouseY;
      mouseX = (int) event.getX();
      mouseY = (int) event.getY();
      if (event.getActionMasked() == MotionEvent.ACTION_UP) {
        mousePressed = false;
        mouseReleased();
        // Handed on, so that the activity's own onTouchEvent sees every tap end.
        return false;
      }
      mousePressed = true;
      return true;
    }
  }

  public PImage loadImage(String filename) {
    try (InputStream in = getActivity().getAssets().open(filename)) {
      return new PImage(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      throw new IllegalArgumentException("No asset " + filename, e);
    }
  }

  public void image(PImage img, float x, float y, float width, float height) {
    canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + width, y + height), null);
  }

  public void background(int grey) {
    canvas.drawColor(Color.rgb(grey, grey, grey));
  }

  public int millis() {
    return (int) (SystemClock.uptimeMillis() - startMillis);
  }

  public void orientation(int which) {
    getActivity().setRequestedOrientation(which);
  }

  public void exit() {
    getActivity().finish();
  }

  public static String str(int value) {
    return String.valueOf(value);
  }

  public static String[] concat(String[] first, String[] second) {
    String[] both = new String[first.length + second.length];
    System.arraycopy(first, 0, both, 0, first.length);
    System.arraycopy(second, 0, both, first.length, second.length);
    return both;
  }

  /** Processing's desktop launcher. No Android host calls it (MainActivity starts the sketch), so it starts nothing. */
  public static void main(String[] args) {
  }
}
