package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Callback implementation to handle result or failure in a blocking way.
 * <p>
 * Deployment example:
 *
 * <pre>
 * final BlockingCallback<LicenceInfo> blockingCallback = BlockingCallback.create();
 * licenceManager.getLicenceInfo(blockingCallback);
 * final LicenceInfo result = blockingCallback.waitForResult();
 * if ((result != null)) { ... }
 * </pre>
 *
 * <b>WARNING</b>: do not use this class on the Android main thread, as blocking it can cause an ANR.
 *
 * @param <T>
 *            result type of the {@link com.obsatro.telematics.proconnectsdk.commons.Callback} interface
 */
public final class BlockingCallback<T> implements Callback<T>
{
    /** Default timeout is 15 seconds. */
    private static final long DEFAULT_TIMEOUT_MS = 15 * 1000;

    /** Holds the result. */
    private volatile T result;

    /** Holds error info. */
    private volatile ErrorInfo errorInfo;

    /** To await the response. */
    private CountDownLatch cdl = new CountDownLatch(1);

    @Override
    public void onResult(final T result)
    {
        // The value must be stored before countDown, so a waiting thread that wakes up already
        // sees it.
        this.result = result;
        this.cdl.countDown();
    }

    /**
     * Waits for the result, but can throw an exception if the result cannot be retrieved.
     * <p>
     * <b>WARNING</b>: do not use this method on the Android main thread, as blocking it can cause an ANR.
     *
     * @param timeOutMs
     *            to define how long it should wait for a response
     * @return the result
     * @throws ErrorCodeException
     *             on timeout, on interruption ({@link com.obsatro.telematics.proconnectsdk.commons.ErrorCode#UNEXPECTED})
     *             or if a failure is returned by the service
     */
    public T waitForResult(final long timeOutMs) throws ErrorCodeException
    {
        try
        {
            // The latch is read once at the start; if reset swaps it while this method waits, any
            // result arriving later goes to the old latch.
            final boolean timeout = !this.cdl.await(timeOutMs, TimeUnit.MILLISECONDS);
            final ErrorInfo errorInfo = this.errorInfo;
            final T result = this.result;

            // Reset happens before the result is reported, so the same instance can be waited on
            // again, including after a timeout.
            reset();

            if (timeout)
            {
                // A timeout takes priority, even over an error that arrives during the same wait.
                throw new ErrorCodeException(ErrorCode.TIMEOUT);
            }

            if (errorInfo != null)
            {
                throw new ErrorCodeException(errorInfo.errorCode, errorInfo.errorCodeName, errorInfo.errorDescription);
            }

            return result;
        }
        catch (final InterruptedException ie)
        {
            // The thread's interrupt flag is not restored here; interruption is reported as
            // UNEXPECTED.
            throw new ErrorCodeException(ErrorCode.UNEXPECTED);
        }
    }

    /**
     * Waits for the result with default timeout, but can throw an exception if the result cannot be retrieved.
     * <p>
     * <b>WARNING</b>: do not use this method on the Android main thread, as blocking it can cause an ANR.
     *
     * @return the result
     * @throws ErrorCodeException
     *             on timeout, on interruption ({@link com.obsatro.telematics.proconnectsdk.commons.ErrorCode#UNEXPECTED})
     *             or if a failure is returned by the service
     */
    public T waitForResult()
    {
        // The default timeout is 15 000 ms.
        return waitForResult(DEFAULT_TIMEOUT_MS);
    }

    private void reset()
    {
        this.result = null;
        this.errorInfo = null;
        // A fresh latch is needed because a CountDownLatch cannot be counted up again once it
        // reaches zero.
        this.cdl = new CountDownLatch(1);
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo)
    {
        // The error must be stored before countDown, so a waiting thread that wakes up already
        // sees it.
        this.errorInfo = errorInfo;
        this.cdl.countDown();
    }

    /**
     * Factory method to create the right type of {@link com.obsatro.telematics.proconnectsdk.commons.BlockingCallback}, without having to specify twice the type parameter.
     *
     * @param <T>
     *            for type or {@link java.lang.Void} if no result is expected
     * @return a new instance
     */
    public static <T> BlockingCallback<T> create()
    {
        return new BlockingCallback<T>();
    }

}
