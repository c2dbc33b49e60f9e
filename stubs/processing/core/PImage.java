// Stand-in for Processing's Android core, which no package registry serves: an image decoded
// from the app's assets, with only the members that App122 uses.
package processing.core;

import android.graphics.Bitmap;

public class PImage {
  public int width;
  public int height;
  public Bitmap bitmap;

  public PImage(Bitmap bitmap) {
    this.bitmap = bitmap;
    width = bitmap.getWidth();
    height = bitmap.getHeight();
  }
}
