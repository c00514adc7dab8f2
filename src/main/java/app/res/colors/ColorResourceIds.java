/*
 * Holds two numeric color resource ids as mutable static fields.
 */
package app.res.colors;

public abstract class ColorResourceIds {
  public static int firstColorId = 2131099736;
  public static int secondColorId = 2131099737;
}
