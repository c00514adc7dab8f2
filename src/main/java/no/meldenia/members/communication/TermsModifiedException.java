/*
 * Signals a change in terms and conditions as a request executor exception with a fixed message.
 */
package no.meldenia.members.communication;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

public class TermsModifiedException extends RequestExecutorException {

  public TermsModifiedException() {
    super("Terms and conditions has changed");
  }
}
