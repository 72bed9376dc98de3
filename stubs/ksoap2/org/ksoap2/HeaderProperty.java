/*
 * Replacement for ksoap2's HeaderProperty (ksoap2 is served by no registry): one HTTP request
 * header.
 */
package org.ksoap2;

public class HeaderProperty {
    /**
     * Set once; ksoap2's class also has setters.
     */
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
