package app.analytics;

public abstract class AnalyticsStringsKt {
  /*
   * Cuts the string to at most 100 characters.
   * */
  public static final String truncate(String value) {
    // For example a 150 character value keeps its first 100 characters; shorter values come back
    // whole.
    return value.substring(0, Math.min(value.length(), 100));
  }
}
