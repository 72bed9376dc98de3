package com.obsatro.telematics.proconnectsdk.commons;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Tooling for assertions.
 */
public final class AssertTool
{
    private static final String LOG_TAG =
            AssertTool.class.getName();

    /**
     * Private constructor, so this utility class cannot be instantiated.
     */
    private AssertTool()
    {
        super();
    }

    /**
     * Performs a not-null check on the specified parameter.
     *
     * @param parameter
     *            to check for null
     * @param <T>
     *            for which type the check is performed
     * @return the specified parameter, for use after the check
     */
    public static <T> T notNull(final T parameter)
    {
        if (parameter == null)
        {
            throw new IllegalArgumentException("parameter required");
        }

        return parameter;
    }

    /**
     * Returns the array unchanged when its length is at most max; a null array or a longer one
     * throws IllegalArgumentException.
     */
    public static byte[] byteArrayLengthLe(final byte[] array, final int max)
    {
        notNull(array);

        if (array.length > max)
        {
            throw new IllegalArgumentException("array exceeded maximum length of " + max + ",  array='"
                   + Arrays.toString(array) + "'");
        }

        return array;
    }

    /**
     * The limit is on UTF-8 bytes, not characters: "é" counts as 2 against max. A null value
     * passes the check and is returned as null.
     */
    public static String nullSafeLengthCheck(final String param, final int max)
    {
        try
        {
            if ((param != null) && (param.getBytes("UTF-8").length > max))
            {
                throw new IllegalArgumentException("'" + param + "' is too long, may be only " + max);
            }
        }
        catch (final UnsupportedEncodingException uee)
        {
            // If UTF-8 is unavailable, the length check is skipped and the value is returned
            // without being checked.
            Log.e(LOG_TAG, "Should-Not-Happen[tm]: UTF-8 encoding missing.", uee);
        }

        return param;
    }
}
