/*
 * Checked exception that carries only a message, with no cause.
 */
package com.velberia.exception;

public class ParameterException extends Exception {
    public ParameterException(String message) {
        super(message);
    }
}
