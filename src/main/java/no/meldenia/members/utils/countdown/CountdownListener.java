/*
 * Callback contract for being told once a countdown has finished.
 */
package no.meldenia.members.utils.countdown;

public interface CountdownListener {

    void onCountDownCompleted();

}
