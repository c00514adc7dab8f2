/*
 * Plain mutable bean holding a policy timeout and count, the last timestamp and count, a session
 * id and two level values. The boxed Long and Integer fields stay null until set, while the two
 * int levels default to 0. toString prints every field under short labels for logging.
 */
package aera.common;

public class PolicyRecord {
    /**
     * Returns the boxed value as is; a caller that unboxes it while the field is unset gets a
     * NullPointerException.
     */
    public Long getPolicyTimeout() {
        return policyTimeout;
    }

    public Integer getPolicyCount() {
        return policyCount;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public Integer getLastCount() {
        return lastCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The level getters return primitives, so an unset level reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    public int getAppLevel() {
        return appLevel;
    }

    public int getAppNoBiometricLevel() {
        return appNoBiometricLevel;
    }

    public Long policyTimeout;
    public Integer policyCount;
    public Long lastTimestamp;
    public Integer lastCount;
    public String sessionId;
    public int appLevel;
    public int appNoBiometricLevel;

    public void setPolicyTimeout(Long policyTimeout) {
        this.policyTimeout = policyTimeout;
    }

    public void setPolicyCount(Integer policyCount) {
        this.policyCount = policyCount;
    }

    public void setLastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setLastCount(Integer lastCount) {
        this.lastCount = lastCount;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppLevel(int appLevel) {
        this.appLevel = appLevel;
    }

    public void setAppNoBiometricLevel(int appNoBiometricLevel) {
        this.appNoBiometricLevel = appNoBiometricLevel;
    }

    @Override
    public String toString() {
        return "DPol{" + "polT=" + policyTimeout + ", polC=" + policyCount + ", lastT=" + lastTimestamp + ", lastC=" + lastCount + ", sid='" + sessionId + '\'' + ", app=" + appLevel + ", appNoBio=" + appNoBiometricLevel + '}';
    }
}
