/*
 * Lists two service kinds, ALI_CLOUD and ESAND_CLOUD, as enum constants.
 */
package com.valmeza.ocr.lib.constants;

public enum ServiceType {
    ALI_CLOUD,
    ESAND_CLOUD
}
