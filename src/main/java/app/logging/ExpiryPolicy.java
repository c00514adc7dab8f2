/*
 * Decides whether a policy record has run out, by use count or by elapsed time, and converts
 * records to and from a tagged binary session and its string form. parse turns a string token into
 * a record, or builds a default record when the token is null. encode and decode share the tag
 * numbers 1 to 7, so a record written by one can be read back by the other.
 */
package app.logging;

import core.AuthUtils;
import core.CryptoSession;
import core.Encodings;
import aera.common.PolicyRecord;

public abstract class ExpiryPolicy {
    
    public static Logger LOG = LoggerFactory.getLogger(ExpiryPolicy.class);

    /**
     * A null policy never expires. For the count check, lastCount 2 and policyCount 3 expire once
     * uses reaches 5. The time check expires once the current time in milliseconds is strictly
     * past lastTimestamp plus timeout. Each check is skipped if either of its two fields is null.
     */
    public static boolean isExpired(PolicyRecord policy, long uses) {
        if(policy == null) {
            return false;
        }

        // Check by number of uses.
        if(policy.getLastCount() != null && policy.getPolicyCount() != null
                && uses >= (policy.getLastCount() + policy.getPolicyCount()) ) {

            LOG.debug("doCheck:CNT: " + uses + ", " + policy.getLastCount());
            return true;
        }

        // Check by time window
        long curTime = System.currentTimeMillis();
        if(policy.getLastTimestamp() != null && policy.getPolicyTimeout() != null
                && curTime > (policy.getLastTimestamp() + policy.getPolicyTimeout())) {
            LOG.debug("doCheck:TIME");
            return true;
        }

        return false;
    }

    public static PolicyRecord parse(String policyToken) {
        if(policyToken == null) {
            // Defaults when no token exists are three uses and a 72-hour timeout of 259,200,000
            // ms, starting from a zero last count and timestamp.
            PolicyRecord policy = new PolicyRecord();
            policy.setPolicyCount(3);
            policy.setPolicyTimeout(72 * 60 * 60 * 1000L);
            policy.setLastCount(0);
            policy.setLastTimestamp(0L);
            policy.setAppLevel(0);
            policy.setAppNoBiometricLevel(0);
            return policy;
        }
        return decode(AuthUtils.decode(policyToken));
    }

    public static PolicyRecord decode(byte[] policyToken) {
        PolicyRecord policy = new PolicyRecord();
        // A null array yields a record with no fields set. Tags 1 to 5 are read without a presence
        // check, while 6 and 7 are optional.
        if (policyToken != null) {
            CryptoSession sess = CryptoSession.parse(policyToken);
            policy.setPolicyTimeout(Encodings.toLong(sess.get(1)));
            policy.setPolicyCount(Encodings.toInt(sess.get(2)));
            policy.setLastTimestamp(Encodings.toLong(sess.get(3)));
            policy.setLastCount(Encodings.toInt(sess.get(4)));
            policy.setSessionId(Encodings.toText(sess.get(5)));
            if (sess.has(6))
                policy.setAppLevel(Encodings.toInt(sess.get(6)));
            if (sess.has(7))
                policy.setAppNoBiometricLevel(Encodings.toInt(sess.get(7)));
        }
        return policy;
    }

    public static String encodeToString(PolicyRecord policy) {
        return AuthUtils.encode(encode(policy));
    }

    public static byte[] encode(PolicyRecord policy) {
        CryptoSession session = new CryptoSession();
        if(policy.getPolicyTimeout() != null) {
            session.putLong(1, policy.getPolicyTimeout());
        }
        if(policy.getPolicyCount() != null) {
            session.putBytes(2, Encodings.fromInt(policy.getPolicyCount()));
        }
        if(policy.getLastTimestamp() != null) {
            session.putLong(3, policy.getLastTimestamp());
        }
        if(policy.getLastCount() != null) {
            session.putBytes(4, Encodings.fromInt(policy.getLastCount()));
        }
        if(policy.getSessionId() != null) {
            session.putText(5, policy.getSessionId());
        }
        // Unlike tags 1 to 5, the two level tags are written on every encode, so decode finds them
        // in all output from this method.
        session.putBytes(6, Encodings.fromInt(policy.getAppLevel()));
        session.putBytes(7, Encodings.fromInt(policy.getAppNoBiometricLevel()));
        return session.toBytes();
    }
}
