/*
 * Posts the init payload and app id to the init URL through a new ServerInitializer on each run. A
 * reply goes to responseCallback. A failure goes to a SendErrorCallback that reads this task's
 * fields: it either resets the view and forwards a server rejection, or shows a network error
 * built from context.
 */
package aera.common;

import android.content.Context;

/**
 * Sends the initialization payload to the server.
 *
 */
public class SendTask implements Runnable {

    public final IdentityController controller;
    public final String initUrl;
    public final String appId;
    public final String initPayload;
    public final AuthWebView authWebView;
    public final Callback responseCallback;
    public final Callback errorCallback;
    public final Context context;


    public SendTask(final IdentityController controller,
                    final String initUrl,
                    final String appId,
                    final String initPayload,
                    final Callback responseCallback,
                    final AuthWebView authWebView,
                    final Callback errorCallback,
                    final Context context) {
        this.controller = controller;
        this.initUrl = initUrl;
        this.appId = appId;
        this.initPayload = initPayload;
        this.responseCallback = responseCallback;
        this.authWebView = authWebView;
        this.errorCallback = errorCallback;
        this.context = context;
    }

    @Override
    public void run() {
        new ServerInitializer().postInitData(initUrl, appId, initPayload, responseCallback, new SendErrorCallback(this));
    }

}
