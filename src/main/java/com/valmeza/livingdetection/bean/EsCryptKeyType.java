package com.valmeza.livingdetection.bean;

/**
 * Key types handed to the engine's verifyInit.
 */
public class EsCryptKeyType {
    /**
     * Passed on as this plain text; no other key type is defined here.
     */
    public static final String DEFAULT = "DEFAULT";
}
