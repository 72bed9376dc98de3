/*
 * Checked exception with no message of its own; toString always returns one fixed text.
 */
package com.dalnenex.inkworks.exceptions;

public class NoValueException extends Exception {
    @Override
    public String toString() {
        return "No Value Exception...";
    }
}
