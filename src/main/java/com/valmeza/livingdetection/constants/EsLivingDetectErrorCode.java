package com.valmeza.livingdetection.constants;

/**
 * Result codes handed to EsLivingDetectCallback.
 */
public enum EsLivingDetectErrorCode {
    ELD_SUCCESS,
    ELD_FAILED,
    ELD_EXCEPTION,
    ELD_PARAME_ERROR,
    ELD_PERMISSION,
    ELD_CANCEL,
    ELD_EXIT
}
