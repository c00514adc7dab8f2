/*
 * Carries one promo push: its text, sending time, display extras and three actions, plus a random
 * UUID id created when the object is built. The factory builds it through toCmd and maps it to a
 * stored PromoMessage when it is archived or a card. Later, performActions broadcasts the
 * notification, refreshes the inbox and, for cards only, updates the card.
 */
package no.meldenia.members.push;

import com.tortevio.aquarius.utils.StringUtils;

import java.util.UUID;

import no.meldenia.members.utils.Action;

public class PromoPushCmd implements PushCmd {

    /**
     * A fresh random id per instance; the mapper copies it into the stored PromoMessage, and
     * PromoMessageStore.deletePromoMessage matches on that id.
     */
    private String id = UUID.randomUUID().toString();

    private String title;
    /**
     * Boxed, so it may be null; it is passed through unchanged from the factory.
     */
    private Long dateOfSending;
    private String message;
    /**
     * Holds the payload's url value, which the factory only routes here when it is PROMO.
     */
    private String method;

    private String pictureUrl;
    private String promoType;
    private String cardType;
    private String expiresAt;
    private String actionText;
    private String actionUrl;

    private boolean toBeArchived;
    private boolean showContentInApp;
    private boolean accessTokenRequired;

    private Action pushNotificationAction;
    private Action cardUpdateAction;
    private Action updateInboxAction;

    /**
     * Parameter order differs from the field order: actionUrl comes right after pictureUrl and
     * before promoType; toCmd and the factory call use the same order.
     */
    private PromoPushCmd(String title, Long dateOfSending, String message, String method, String pictureUrl, String actionUrl, String promoType, String cardType, String expiresAt, String actionText,
                         boolean toBeArchived, boolean showContentInApp, boolean accessTokenRequired, Action pushNotificationAction, Action cardUpdateAction, Action updateInboxAction
    ) {

        this.title = title;
        this.dateOfSending = dateOfSending;
        this.message = message;
        this.method = method;
        this.pictureUrl = pictureUrl;
        this.promoType = promoType;
        this.cardType = cardType;
        this.expiresAt = expiresAt;
        this.actionText = actionText;
        this.actionUrl = actionUrl;
        this.toBeArchived = toBeArchived;
        this.showContentInApp = showContentInApp;
        this.accessTokenRequired = accessTokenRequired;
        this.pushNotificationAction = pushNotificationAction;
        this.cardUpdateAction = cardUpdateAction;
        this.updateInboxAction = updateInboxAction;
    }

    static PromoPushCmd toCmd(String title, Long dateOfSending, String message, String method, String pictureUrl, String actionUrl, String promoType, String cardType, String expiresAt
            , String actionText, boolean toBeArchived, boolean showContentInApp, boolean accessTokenRequired, Action pushNotificationAction, Action cardUpdateAction, Action updateInboxAction) {

        return new PromoPushCmd(title, dateOfSending, message, method, pictureUrl, actionUrl, promoType, cardType, expiresAt, actionText, toBeArchived, showContentInApp, accessTokenRequired, pushNotificationAction, cardUpdateAction, updateInboxAction);
    }

    @Override
    public void performActions() {
        // Order: notification broadcast, then inbox update, then the optional card update. The
        // factory always assigns the first two, while cardUpdateAction is null unless the promo
        // type is CARD.
        pushNotificationAction.execute();
        updateInboxAction.execute();

        if (cardUpdateAction != null){
            cardUpdateAction.execute();
        }
    }

    @Override
    public boolean shouldShowVisualNotification() {
        return StringUtils.notEmpty(title) || StringUtils.notEmpty(message);
    }

    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public Long getDateOfSending() {
        return dateOfSending;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPromoType() {
        return promoType;
    }

    public String getCardType() {
        return cardType;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public boolean isToBeArchived() {
        return toBeArchived;
    }

    public boolean isShowContentInApp() {
        return showContentInApp;
    }

    public boolean isAccessTokenRequired() {
        return accessTokenRequired;
    }

    @Override
    public boolean hasAssociatedActions() {
        // Always true, since every promo push carries at least the inbox update action.
        return true;
    }
}
