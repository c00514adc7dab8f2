/*
 * Callbacks from AuthenticationTask, each invoked on the main thread.
 */
package no.meldenia.members.login.auth;

public interface AuthenticationTaskListener {
    void onAuthenticationSuccess();
    void onAuthenticationFailed(Exception e);
    void onShowLoadingProgress();
}
