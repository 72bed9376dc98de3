package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * When an API error is identified, this exception will be thrown. Typically, this should prevent {@code null} or no-value being returned from the same API or
 * when an {@link com.obsatro.telematics.proconnectsdk.commons.Callback} is called via it will call
 * {@link com.obsatro.telematics.proconnectsdk.commons.Callback#onFailure(com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo)}.
 */
public class ErrorCodeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final ErrorInfo errorInfo;

    /**
     * Constructor of a typical error code exception.
     *
     * @param errorCode
     *            to map to
     */
    public ErrorCodeException(final ErrorCode errorCode)
    {
        // The enum's name is used as the error code name, so renaming an entry changes the text of
        // the message.
        this(errorCode.errorCode, errorCode.name(), null);
    }

    /**
     * Constructor of a typical error code exception, where a specific human-readable description is needed for clarification.
     *
     * @param errorCode
     *            to specify
     * @param description
     *            to specify
     */
    public ErrorCodeException(final ErrorCode errorCode, final String description)
    {
        this(errorCode.errorCode, errorCode.name(), description);
    }

    /**
     * Constructor of a typical error code exception.
     *
     * @param errorCode
     *            to specify
     * @param errorCodeName
     *            to specify
     */
    public ErrorCodeException(final int errorCode, final String errorCodeName)
    {
        this(errorCode, errorCodeName, null);
    }

    /**
     * Constructor of a typical error code exception, where a specific human-readable description is needed for clarification.
     *
     * @param errorCode
     *            to specify
     * @param errorCodeName
     *            to specify
     * @param errorCodeDescription
     *            to specify
     */
    public ErrorCodeException(final int errorCode, final String errorCodeName, final String errorCodeDescription)
    {
        this(new ErrorInfo(errorCode, errorCodeName, errorCodeDescription));
    }

    /**
     * Constructor of a typical error code exception, where a specific human-readable description is needed for clarification.
     *
     * @param errorInfo
     *            about what went wrong
     */
    public ErrorCodeException(final ErrorInfo errorInfo)
    {
        // The message format is "[code] name", with ", msg = description" added only when there is
        // a description, for example "[6] TIMEOUT". A null errorInfo throws NullPointerException
        // here.
        super("[" + errorInfo.errorCode + "] " + errorInfo.errorCodeName
                + (errorInfo.errorDescription == null ? "" : ", msg = " + errorInfo.errorDescription));
        this.errorInfo = errorInfo;
    }

    /**
     * To return the {@link com.obsatro.telematics.proconnectsdk.commons.ErrorCode} instance.
     *
     * @return the enum entry of this exception instance
     */
    public ErrorCode getErrorCode()
    {
        // The code is looked up from the stored number each time; numbers not in the enum give
        // UNKNOWN while getErrorCodeNumber keeps the raw value.
        return ErrorCode.from(getErrorCodeNumber());
    }

    /**
     * To return the name of the error code.
     *
     * @return the name of the all known error codes to this library, or a custom one
     */
    public String getErrorCodeName()
    {
        // Can be a name not defined in ErrorCode when the exception was built from a raw service
        // error.
        return this.errorInfo.errorCodeName;
    }

    /**
     * To return the number of the error code, see {@link ErrorCode#errorCode}.
     *
     * @return the number of the all known error codes to this library, or a custom one
     */
    public int getErrorCodeNumber()
    {
        return this.errorInfo.errorCode;
    }

    /**
     * To get additional information about the error that just happened.
     *
     * @return more information, possibly an explanation
     */
    public String getErrorDescription()
    {
        return this.errorInfo.errorDescription;
    }
}
