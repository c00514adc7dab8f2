package no.meldenia.members.transport;

// Class for get Token response
public class TToken {

    /**
     * Field names match the token response keys, so renaming them breaks mapping.
     */
    public String access_token;
    public String token_type;
    public String refresh_token;
    /**
     * Boxed Long, so null when the response omits the expiry.
     */
    public Long expires_in;

}
