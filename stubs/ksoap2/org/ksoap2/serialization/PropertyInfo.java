/*
 * Replacement for ksoap2's PropertyInfo (ksoap2 is served by no registry): a named value of a
 * SoapObject, written as a child element.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<String> STRING_CLASS = String.class;

    /**
     * Public fields only; ksoap2's class adds setters.
     */
    public String name;
    public String namespace;
    public Object type;
    public Object value;
}
