/*
 * Receives processing progress as a percentage value.
 */
package com.valmeza.livingdetection.avc;

/**
 * 处理进度回调
 */
public interface Processable {

    void onProcess(final int percentage);

}
