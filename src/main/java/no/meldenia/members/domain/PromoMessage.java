/*
 * Holds one promo message as a Serializable bean with one getter and setter per field. Values are
 * stored as they are given, with two exceptions. The card type is turned from text into an enum
 * and falls back to DEFAULT. The sending date is kept as text and read back through getDate.
 */
package no.meldenia.members.domain;

import java.io.Serializable;

/**
 * A promo message sent to the member; stored as JSON by the promo message store.
 */
public class PromoMessage implements Serializable {

    /**
     * The look of the promo card on the main page: the classic card, or the default one.
     */
    public enum PromoCardType {
        /**
         * Card types are matched by enum name, ignoring case, in setCardType; renaming a constant
         * changes which payload text selects it.
         */
        DEFAULT, CLASSIC
    }

    private String id;
    private String title;
    private String message;
    private String promotionType;
    /**
     * Stays null until setCardType runs, for example when a stored copy was written without it;
     * getCardType covers that case.
     */
    private PromoCardType cardType;
    private String pictureUrl;
    private String actionUrl;
    /**
     * The three flags default to false when never set.
     */
    private boolean toBeArchived;
    private boolean showWebContentInAp;
    private boolean accessTokenRequired;
    /**
     * Kept as the text it was given; no parsing happens here.
     */
    private String expiresAt;
    private String actionText;
    private String method;
    private String dateOfSending;

    public String getId() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public PromoCardType getCardType() {
        // Callers never get null: a card type that was never set reads as DEFAULT.
        return cardType != null ? cardType : PromoCardType.DEFAULT;
    }

    /**
     * Takes the push payload's card type; a missing or unknown name gives the default card.
     */
    public void setCardType(String cardType) {
        // DEFAULT is set first, so a null or unknown name leaves it. equalsIgnoreCase returns
        // false for null. For example, "classic" gives CLASSIC and "premium" gives DEFAULT.
        this.cardType = PromoCardType.DEFAULT;
        for (PromoCardType type : PromoCardType.values()) {
            if (type.name().equalsIgnoreCase(cardType)) {
                this.cardType = type;
            }
        }
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public boolean isToBeArchived() {
        return toBeArchived;
    }

    public void setToBeArchived(boolean toBeArchived) {
        this.toBeArchived = toBeArchived;
    }

    public boolean isShowWebContentInAp() {
        return showWebContentInAp;
    }

    public void setShowWebContentInAp(boolean showWebContentInAp) {
        this.showWebContentInAp = showWebContentInAp;
    }

    public boolean isAccessTokenRequired() {
        return accessTokenRequired;
    }

    public void setAccessTokenRequired(boolean accessTokenRequired) {
        this.accessTokenRequired = accessTokenRequired;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The day the push was sent, as the text the mapper made of it.
     */
    public String getDate() {
        // The sending date is written through setDateOfSending but read through this differently
        // named getter.
        return dateOfSending;
    }

    public void setDateOfSending(String dateOfSending) {
        this.dateOfSending = dateOfSending;
    }
}
