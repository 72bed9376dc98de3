package com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable;

/**
 * Enum represents available session token types
 */
public enum SessionTokenType {
    /**
     * Invalid, unknown type
     */
    UNKNOWN(-1),
    /**
     * Blobstorage session token
     */
    BLOBSTORAGE(0),
    /**
     * DCS session token
     */
    DCS(1);

    /**
     * Integer corresponding to type of the enum
     */
    public final int type;

    SessionTokenType(final int type) {
        this.type = type;
    }

    /**
     * Return corresponding type of the session token
     *
     * @param type Integer token type
     *
     * @return SessionTokenType
     */
    public static SessionTokenType fromType(final int type) {
        // This maps the type field, not the ordinal. Any value except 0 and 1, including -1, gives
        // UNKNOWN. Parcels carry the ordinal, where UNKNOWN is 0.
        switch (type) {
            case 0:
                return BLOBSTORAGE;
            case 1:
                return DCS;
        }
        return UNKNOWN;
    }
}
