/*
 * Abstract command with no arguments and no result, run through execute.
 */
package no.meldenia.members.utils;

public abstract class Action {
    public abstract void execute();
}
