/*
 * Error body of a failed token request, parsed by TokenFetcher.
 */
package no.meldenia.members.login.auth;

public class TokenError {
    public String error;
    public String error_description;
}
