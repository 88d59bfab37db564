/*
 * Adds success, failure and progress callbacks, each taking one Param value, to the start/finish
 * pair.
 */
package com.valmeza.livingdetection.avc.handler;

public interface CreatorExecuteResponseHander<Param> extends ResponseHandler {
    void onSuccess(Param fileList);

    void onFailure(Param fileList);

    void onProgress(Param fileList);
}
