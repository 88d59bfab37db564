/*
 * Carries three integer detection settings as public mutable fields, all set by the single
 * constructor in argument order.
 */
package com.valmeza.livingdetection.jni;

public class DetectionConfig {
    //活体检测的类型
    public int sg_livingTypeList;
    //是否上传视频
    public int isUploadVideo;
    //是否采用严格模式 0不使用，1使用
    public int isUseStrictMode;
    public DetectionConfig(int livingType, int isUploadVideo,int isUseStrictMode){
        // The livingType argument is stored in sg_livingTypeList.
        this.sg_livingTypeList = livingType;
        this.isUploadVideo = isUploadVideo;
        this.isUseStrictMode = isUseStrictMode;
    }
}
