/*
 * Common contract for push commands: notification decision, text, and actions to run.
 */
package no.meldenia.members.push;

interface PushCmd {
    boolean shouldShowVisualNotification();
    boolean hasAssociatedActions();
    void performActions();
    String getTitle();
    String getMessage();
    String getMethod();
}
