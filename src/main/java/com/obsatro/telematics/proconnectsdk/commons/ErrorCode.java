package com.obsatro.telematics.proconnectsdk.commons;

/**
 * To define all possible error codes from the service.
 */
public enum ErrorCode implements IntIdentifiable
{
    /**
     * UNKNOWN is the fallback for every unmapped code, so -1 must never be reused by another
     * entry.
     */
    UNKNOWN(-1),

    /** Something happened that was not foreseen. */
    UNEXPECTED(0),

    /** Incompatible SDK and AIDL version. This error is related to a mismatch in major versions. */
    INCOMPATIBLE_MAJOR_VERSION(1),

    /** Incompatible SDK and AIDL version. This error is related to a mismatch in minor versions. */
    INCOMPATIBLE_MINOR_VERSION(2),

    /** A call was made before the client was initialized. */
    ILLEGAL_CALL_NOT_INITIALIZED(3),

    /** The service was disconnected from the client. */
    DISCONNECTED_FROM_SERVICE(4),

    /** The API key was refused by the service. */
    API_KEY_INVALID(5),

    /** A time out happened while waiting for the result of an operation. */
    TIMEOUT(6),

    /** The session-token feature is not activated. */
    SESSION_TOKEN_FEATURE_NOT_ACTIVATED(7),

    /** There is no session token available yet; retry later. */
    NO_SESSION_TOKEN_RETRY_LATER(8),

    /** An order is specified with an order ID which is unknown. */
    ORDER_UNKNOWN(9),

    /** A text message is specified with a text message ID which is unknown. */
    TEXT_MESSAGE_UNKNOWN(10),

    /** A text status message is specified with a text status message ID which is unknown. */
    TEXT_STATUS_MESSAGE_UNKNOWN(11),

    /** An order status message is specified with an order status message ID which is unknown. */
    ORDER_STATUS_MESSAGE_UNKNOWN(12),

    /** A custom data operation is specified with an ID which is unknown. */
    CUSTOM_DATA_UNKNOWN(13),

    /** Custom data feature is not activated. */
    CUSTOM_DATA_FEATURE_NOT_ACTIVATED(14),

    /** A custom data operation is already in progress. */
    CUSTOM_DATA_REJECTED_IN_PROGRESS(15),

    /** The available quota is exceeded. The request has been discarded. */
    CUSTOM_DATA_REJECTED_QUOTA_EXCEEDED(16),

    /** The incoming data is too large. */
    CUSTOM_DATA_REJECTED_TOO_LARGE(17),

    /** The service has not been activated. */
    NOT_ACTIVATED(18),

    /** The order feature is not activated. */
    ORDER_FEATURE_NOT_ACTIVATED(19),

    /** The text message feature is not activated. */
    TEXT_MESSAGE_FEATURE_NOT_ACTIVATED(20),

    /** The status message feature is not activated. */
    STATUS_MESSAGE_FEATURE_NOT_ACTIVATED(21);

    /** The integer error code. */
    public final int errorCode;

    /**
     * Codes must stay unique, because from returns the first entry whose code matches.
     */
    ErrorCode(final int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public int getId()
    {
        return this.errorCode;
    }

    /**
     * Converts a raw integer error-code to a error-code enum entry. In case of unknown error codes, {@link com.obsatro.telematics.proconnectsdk.commons.ErrorCode#UNKNOWN}
     * is returned.
     *
     * @param errorCode
     *            to map
     * @return the enum entry
     */
    public static final ErrorCode from(final int errorCode)
    {
        // Codes not in this enum, such as 99, map to UNKNOWN; the raw number is still kept in
        // ErrorCodeException.
        return EnumTool.fromId(errorCode, UNKNOWN);
    }
}
