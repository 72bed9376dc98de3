package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Standard interface for an enum to provide a bijective mapping between an enum and an integer value.
 */
public interface IntIdentifiable
{
    /**
     * Returns the ID of this entry.
     * 
     * @return ID
     */
    int getId();
}
