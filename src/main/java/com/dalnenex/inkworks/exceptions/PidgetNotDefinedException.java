/*
 * Checked exception with no message of its own; toString always returns one fixed text.
 */
package com.dalnenex.inkworks.exceptions;

public class PidgetNotDefinedException extends Exception {
    @Override
    public String toString() {
        return "Pidget not defined in any mad file...";
    }
}
