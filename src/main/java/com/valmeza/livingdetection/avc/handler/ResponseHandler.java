/*
 * Two callbacks without arguments, onStart and onFinish, which the creation handler interface
 * extends.
 */
package com.valmeza.livingdetection.avc.handler;

public interface ResponseHandler {
    void onStart();

    void onFinish();
}
