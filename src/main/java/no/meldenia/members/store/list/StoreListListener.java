package no.meldenia.members.store.list;

/**
 * Actions of the message view's button in the store lists.
 */
public interface StoreListListener {
    /**
     * None of these take arguments; the implementer decides what each one does.
     */
    void openAppSettings();

    void openLocationSettings();

    void onLocationRetry();
}
