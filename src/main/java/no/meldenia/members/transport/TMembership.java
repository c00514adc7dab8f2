/*
 * One membership card: number, name, scan number, QR and PDF417 codes, and a QR lifetime in
 * seconds.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMembership implements Serializable {
  public String number;
  public String name;
  public String scanNumber;
  public String qrCode;
  public String pdf417;
  public Integer qrCodeTTLSeconds;
}
