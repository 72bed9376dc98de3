package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Standard interface for an enum to provide a mapping between an enum and an integer array.
 */
public interface CompositeIntIdentifiable
{
    /**
     * Returns the IDs of this entry.
     *
     * @return ID array
     */
    int[] getIds();
}
