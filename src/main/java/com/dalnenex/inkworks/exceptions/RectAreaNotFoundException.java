/*
 * Checked exception with no message of its own; toString always returns one fixed text.
 */
package com.dalnenex.inkworks.exceptions;

public class RectAreaNotFoundException extends Exception {
    @Override
    public String toString() {
        return "Rectangle Area Not Found Exception...";
    }
}
