package com.tortevio.aquarius_http.exception;

/**
 * The server asks for a newer client, which can be had at the upgrade URL.
 */
public class OutdatedProtocolVersionException extends RequestExecutorException {

    private final String upgradeURL;

    public OutdatedProtocolVersionException(String upgradeURL) {
        super("Client upgrade required: " + upgradeURL);
        this.upgradeURL = upgradeURL;
    }

    public String getUpgradeURL() {
        return upgradeURL;
    }
}
