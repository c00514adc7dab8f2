/*
 * Imports the server's init response into the controller. A DispatchCallback delivers the
 * resulting label, and the DV callback's error callback takes failures; both keep the chain of
 * references back to DVResultCallback.
 */
package aera.common;

import net.ServerResponse;

public class ServerResponseCallback implements Callback {

    public final ProtectedMessageCallback messageCallback;

    public ServerResponseCallback(final ProtectedMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void onServerResponse(final ServerResponse data) {
        messageCallback.dvCallback.controller.importInitResponse(data, new DispatchCallback(this),
                messageCallback.dvCallback.callback);
    }

    @Override
    public void apply(final Object o) {
        onServerResponse((ServerResponse) o);
    }
}
