/*
 * Holds the error code strings exchanged with clients as public static final String constants.
 * Each value is spelled exactly like its constant name, so a code received as text can be matched
 * with equals against these fields. Renaming a constant without changing its value keeps the wire
 * format. The class has no instance fields, so implementing Serializable carries no data.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TErrorCode implements Serializable {
    public static final String    UNKNOWN_PUSH_PLATFORM="UNKNOWN_PUSH_PLATFORM";
    /**
     * Written as static public rather than public static; Java treats both modifier orders the
     * same.
     */
    static public final String MOBILE_NUMBER_IN_USE = "MOBILE_NUMBER_IN_USE";
    static public final String EMAIL_ADDRESS_IN_USE = "EMAIL_ADDRESS_IN_USE";
    public static final String DEVICE_BUSY = "DEVICE_BUSY";
    public static final String MPAY_NOT_ENABLED ="MPAY_NOT_ENABLED";
    public static final String TOO_MANY_PIN_ATTEMPTS = "TOO_MANY_PIN_ATTEMPTS";
    public static final String INVALID_PIN = "INVALID_PIN";
    public static final String MEMBERSHIP_NOT_FOUND = "MEMBERSHIP_NOT_FOUND";
    public static final String NOT_MEMBERSHIP_OWNER = "NOT_MEMBERSHIP_OWNER";
    public static final String COUPON_NOT_FOUND = "COUPON_NOT_FOUND";
    public static final String COUPON_ACTIVATION_FAILED = "COUPON_ACTIVATION_FAILED";
    public static final String UNEXPECTED_SERVER_ERROR = "UNEXPECTED_SERVER_ERROR";
    public static final String PROFILE_ALREADY_REGISTERED = "PROFILE_ALREADY_REGISTERED";
    public static final String BIZTALK_COMMUNICATION_EXCEPTION = "BIZTALK_COMMUNICATION_EXCEPTION";
    public static final String INVALID_MEMBERSHIP_NUMBER = "INVALID_MEMBERSHIP_NUMBER";
    public static final String COUPON_ALREADY_USED ="COUPON_ALREADY_USED";
    public static final String UNKNOWN_CHAIN = "UNKNOWN_CHAIN";
    public static final String SAWMILL_NOT_CONFIGURED = "SAWMILL_NOT_CONFIGURED";
    public static final String INVALID_TOKEN = "INVALID_TOKEN";
    public static final String PAI_NOT_FOUND = "PAI_NOT_FOUND";
    public static final String INVALID_REQUEST = "INVALID_REQUEST";
    public static final String PAI_CANCELLED = "PAI_CANCELLED";
    /**
     * The extra spaces before the semicolon do not change the value, which still equals the
     * constant name.
     */
    public static final String SAWMILL_UNKNOWN_OR_UNAUTHORIZED_CLIENT ="SAWMILL_UNKNOWN_OR_UNAUTHORIZED_CLIENT"  ;
    public static final String UNAUTHORIZED = "UNAUTHORIZED";
    public static final String BAD_PAYMENT_REQUEST_TARGET = "BAD_PAYMENT_REQUEST_TARGET";
    public static final String INVALID_INPUT = "INVALID_INPUT" ;
    public static final String INVALID_PUSH_TOKEN="INVALID_PUSH_TOKEN";
    public static final String INVALID_PROFILE_DATA = "INVALID_PROFILE_DATA";



}
