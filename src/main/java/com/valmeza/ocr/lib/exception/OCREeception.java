/*
 * Checked exception that carries only a message, passed to the Exception constructor.
 */
package com.valmeza.ocr.lib.exception;

public class OCREeception extends Exception {
    public OCREeception(String message) {
        super(message);
    }
}
