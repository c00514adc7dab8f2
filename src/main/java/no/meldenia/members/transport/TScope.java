/*
 * Wraps one scope string; unlike the other classes here, it does not implement Serializable.
 */
package no.meldenia.members.transport;

public class TScope {
  public String scope;
}
