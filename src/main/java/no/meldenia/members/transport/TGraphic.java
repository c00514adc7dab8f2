/*
 * Image reference: a URL with Integer width and height and a quality string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TGraphic implements Serializable {
  public Integer width;
  public Integer height;
  public String url;
  public String quality;
}
