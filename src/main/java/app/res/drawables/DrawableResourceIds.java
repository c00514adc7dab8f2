/*
 * Holds three numeric drawable resource ids as mutable static fields.
 */
package app.res.drawables;

public abstract class DrawableResourceIds {
  public static int firstDrawableId = 2131231059;
  public static int secondDrawableId = 2131231335;
  public static int thirdDrawableId = 2131231445;
}
