/*
 * Notified of a chosen membership, then when its collapse animation ends.
 */
package no.meldenia.members.main;

import no.meldenia.members.domain.UserMembership;

public interface UserMembershipChangedListener {
    void onMembershipChanged(UserMembership membership);
    void onDropdownAnimationEnd();
}
