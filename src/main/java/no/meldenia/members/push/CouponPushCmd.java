/*
 * Push command for coupon notifications, holding the title, message and method plus one optional
 * action. A visual notification is wanted when the title or message is non-empty, and running the
 * actions fires that single action.
 */
package no.meldenia.members.push;

import com.tortevio.aquarius.utils.StringUtils;

import no.meldenia.members.utils.Action;

class CouponPushCmd implements PushCmd{

    public final String title;
    public final String message;
    public final String method;

    private final Action pushNotificationAction;

    private CouponPushCmd(String title, String message, String method, Action pushNotificationAction) {
        this.title = title;
        this.message = message;
        this.method = method;
        this.pushNotificationAction = pushNotificationAction;
    }

    static CouponPushCmd toCmd(String title, String message, String method, Action pushNotificationAction ){
        return new CouponPushCmd(title, message, method, pushNotificationAction);
    }

    public boolean shouldShowVisualNotification() {
        return StringUtils.notEmpty(title) || StringUtils.notEmpty(message);
    }

    public boolean hasAssociatedActions() {
        return pushNotificationAction != null;
    }

    /**
     * Precondition: hasAssociatedActions() is true; with a null action this call throws
     * NullPointerException.
     */
    public void performActions(){
        pushNotificationAction.execute();
    }

    public String getTitle(){
        return title;
    }

    public String getMessage(){
        return this.message;
    }

    public String getMethod() { return method; }
}
