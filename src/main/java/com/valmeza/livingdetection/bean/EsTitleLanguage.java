/*
 * Interface languages a session can request; EsLDTInitConfig defaults to CN.
 */
package com.valmeza.livingdetection.bean;

public enum EsTitleLanguage {
    JP,CN,KR,EN,TCN, THA
}
