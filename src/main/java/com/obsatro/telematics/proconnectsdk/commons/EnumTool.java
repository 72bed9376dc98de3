package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Tooling for enums.
 */
public class EnumTool
{
    /**
     * Returns the enum value based on ordinal, when there is no such ordinal available, the default is returned. Make sure you understand the use case
     * when you are using this method.
     * 
     * @param ordinal
     *            to map
     * @param defaultEnum
     *            to fall back to, cannot be {@code null}
     * @param <E>
     *            the type of enum
     * @return the enum or the default if no ordinal was found
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<?>> E fromOrdinal(final int ordinal, final E defaultEnum)
    {
        // The constants are looked up from the default value's class, so defaultEnum must not be
        // null.
        final E[] constants = (E[]) AssertTool.notNull(defaultEnum).getClass().getEnumConstants();
        E result = defaultEnum;

        // Negative or out-of-range ordinals fall back to the default instead of throwing.
        if ((ordinal >= 0) && (ordinal < constants.length))
        {
            result = constants[ordinal];
        }

        return result;
    }

    /**
     * Returns the enum value based on ID, when there is no such ID available, the default is returned. Make sure you understand the use case when you are using
     * this method.
     * 
     * @param id
     *            to map
     * @param defaultEnum
     *            to fall back to, cannot be {@code null}
     * @param <E>
     *            the type of enum
     * @return the enum or the default if no ID was found
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<?> & IntIdentifiable> E fromId(final int id, final E defaultEnum)
    {
        E result = defaultEnum;

        final E[] constants = (E[]) AssertTool.notNull(defaultEnum).getClass().getEnumConstants();

        // The first constant whose ID matches is returned; with duplicate IDs, later constants are
        // never reached.
        for (final E e : constants)
        {
            if (e.getId() == id)
            {
                result = e;
                break;
            }
        }

        return result;
    }

    /**
     * This method compares the IDs of an enum with a given ID range array. The last enum entry whose non-empty ID array matches is returned, otherwise the given
     * enum entry. When the length of the ID array of the given enum entry does not match the ID array given as parameter, then an {@link IllegalStateException}
     * will be thrown.
     * 
     * @param e
     *            to match with, cannot be {@code null}
     * @param ids
     *            to use as source to find the enum entry referred to
     * @param <E>
     *            to ensure the enum provides IDs in the first place
     * @throws IllegalStateException
     *             when the ID array of the enum does not match the specified one
     * @return the matched enum entry, or the specified one when none matched
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<?> & CompositeIntIdentifiable> E fromIds(final E e, final int... ids)
    {
        AssertTool.notNull(e);
        AssertTool.notNull(e.getIds());
        // Every constant is assumed to have an ID array at least as long as ids, otherwise the
        // loop can index past the end of ids.
        if (AssertTool.notNull(ids).length != e.getIds().length)
        {
            throw new IllegalStateException("specified ID range does not match ID range of specified enum");
        }
        final E[] constants = (E[]) e.getClass().getEnumConstants();
        E result = e;

        // The loop never stops early, so when several constants match, the last one wins.
        for (final E c : constants)
        {
            final int[] cIds = c.getIds();

            // an entry without IDs never matches
            boolean found = cIds.length > 0;

            for (int idx2 = 0; idx2 < cIds.length; idx2++)
            {
                if (ids[idx2] != cIds[idx2])
                {
                    found = false;
                    break;
                }
            }

            if (found)
            {
                result = c;
            }
        }

        return result;
    }
}
