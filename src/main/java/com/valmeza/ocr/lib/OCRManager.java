/*
 * Entry point for card OCR. processOcr checks the callback, type, token and source, then opens
 * either the camera screen or the picture picker. On a picked or captured image, type 666 returns
 * the image result as is; any other type goes to processOcrExt. processOcrExt closes the camera
 * screen and posts the image together with the token, type, app name and package id to one of two
 * backends chosen by serviceType. Every outcome reaches the caller's OCRCallback as either
 * onSuccess or onError.
 */
package com.valmeza.ocr.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.HTTPClient;
import com.valmeza.livingdetection.util.LogManager;
import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.HttpCallback;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.EsandCloudOcrRequest;
import com.valmeza.ocr.lib.constants.EsandCloudOcrResponse;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.constants.OcrType;
import com.valmeza.ocr.lib.constants.ServiceType;
import com.valmeza.ocr.lib.exception.OCREeception;
import com.valmeza.ocr.lib.utils.HTTPUtil;
import com.valmeza.ocr.lib.utils.MyLog;

import java.util.HashMap;

/**
 * 名称: OCRManager
 * 描述: OCR 依赖库主入口
 */
public class OCRManager {

	private static final byte[] APPCODE = "YOUR_APPCODE".getBytes();
	/**
	 * Public and not final, so callers can change the endpoint the ALI_CLOUD branch posts to
	 * before processOcrExt runs.
	 */
	public static String URL = "https://hiddenapis.market.alicloudapi.com/ocr/verification";

	private Context context;

	/**
	 * Defaults to ALI_CLOUD; only the two-argument constructor changes it.
	 */
	private ServiceType serviceType = ServiceType.ALI_CLOUD;

	/**
	 * OCRManager 构造函数
	 *
	 */
	public OCRManager(Context context) throws OCREeception {
		if (null == context) {
			throw new OCREeception("参数异常，context 字段为空");
		}
		// Keeps the application context, so the manager does not hold on to an Activity.
		this.context = context.getApplicationContext();
		MyLog.init(context);
	}

	/**
	 * OCRManager 构造函数
	 *
	 */
	public OCRManager(Context context, ServiceType serviceType) {
		// Unlike the one-argument constructor, there is no null check here and the context is
		// stored as passed. This constructor also turns on LogManager.
		this.context = context;
		this.serviceType = serviceType;
		MyLog.init(context);
		LogManager.init(context, true);
	}

	/**
	 * 功能 : 相机/或者相机拍照和从系统相册中选取 处理身份证正反面 OCR信息
	 * 
	 * @param ocrType     传入的ocr 类型: OCR_Type
	 * @param token       线上媾和生成的token, 如果只是传OCR_Type.OCR_TYPE_只拍照到时候 token可以随便传入
	 * @param from        FROM_相机/FROM_系统相册:
	 *                    1:表示从系统图库中选中照片直接识别,不经过识别框调整; 0:表示调起摄像头,进入界面进行照片裁剪识别
	 * @param ocrCallBack 处理成功或者失败的回调
	 */
	public void processOcr(int ocrType, final String token, int from, final OCRCallback ocrCallBack) {
		// Clears the log buffer at the start of each call, so logs cover one request only.
		MyLog.resetLogBuffer();

		// A missing callback can't be told about errors, so the call only logs and returns.
		if (ocrCallBack == null) {
			MyLog.error("传入的 ocrCallBack 为空");
			return;
		}

		MyLog.info("[processOcr] ocrType: " + ocrType + "  token: " + token);

		if (!OcrType.checkOcrType(ocrType)) {
			MyLog.error("不支持类型，ocrType=" + ocrType);
			ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "不支持类型，ocrType=" + ocrType));
			return;
		}

		// Checks run in this order: type, then token, then source. A token is required for every
		// type except 666.
		if (ocrType != 666) {
			if (token == null || "".equals(token)) {
				ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "token is null"));
				return;
			}
		}
		// For type 666 the token may be null or empty, and it is still passed on as the business
		// id.
		LogManager.setBusinessId(token);

		if (from != 1 && from != 0) {
			ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "from=" + from + " it must be 0 or 1"));
			return;
		}

		// If the package lookup fails, both values stay as empty strings and are still sent to the
		// server.
		String packageId = "";
		String appName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pc = pm.getPackageInfo(context.getPackageName(), 0);
			int labelRes = pc.applicationInfo.labelRes;
			appName = context.getResources().getString(labelRes);
			packageId = pc.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			MyLog.error(e.getMessage());
		}

		// Final copies are needed because the anonymous callbacks below capture them.
		final String finalPackageId = packageId;
		final String finalAppName = appName;
		if (from == 0) {
			OCRCameraActivity.navToCameraActivity(context, ocrType, new OCRCallback() {
				@Override
				public void onSuccess(OcrResult ocrResult) {
					MyLog.info("onSuccess ： 扫描图片完成, code: " + ocrResult.getCode());
					// Type 666 skips the server, and the camera result goes straight to the
					// caller.
					if (ocrType == 666) {
						ocrCallBack.onSuccess(ocrResult);
					} else {
						processOcrExt(ocrResult, ocrType + "", token, finalAppName, finalPackageId, ocrCallBack);
					}
				}

				@Override
				public void onError(OcrResult ocrResult) {
					MyLog.error("onError ： code: " + ocrResult.getCode() + " /errorMsg: " + ocrResult.getMsg());
					ocrCallBack.onError(ocrResult);
				}
			});
		} else if (from == 1) {
			OCRPickPictureActivity.navToActivity(context, new OCRCallback() {
				@Override
				public void onSuccess(OcrResult ocrResult) {

					// On the picker path, type 666 also closes any camera screen still open; other
					// types rely on processOcrExt to do that.
					if (ocrType == 666) {
						ocrCallBack.onSuccess(ocrResult);
						if (OCRCameraActivity.currentActivity != null) {
							OCRCameraActivity.currentActivity.finish();
						}
					} else {
						processOcrExt(ocrResult, ocrType + "", token, finalAppName, finalPackageId, ocrCallBack);
					}
				}

				@Override
				public void onError(OcrResult ocrResult) {
					MyLog.error("code: " + ocrResult.getCode() + "  errorMsg: " + ocrResult.getMsg());
					ocrCallBack.onError(ocrResult);
				}
			});
		}
	}

	/**
	 * Bundles the image from the scan result with the request fields into one map, which both
	 * backends send.
	 */
	private void processOcrExt(final OcrResult ocrResult, String ocrType, final String token, final String appName,
                               String packageId, final OCRCallback ocrCallBack) {
		final String image = ocrResult.getImage();
		HashMap<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("ocrType", ocrType);
		params.put("appName", appName);
		params.put("packageId", packageId);
		params.put("file", image);

		// Closes the camera screen before the network request, so the user does not wait on it
		// while the result is fetched.
		if (OCRCameraActivity.currentActivity != null) {
			OCRCameraActivity.currentActivity.finish();
		}

		MyLog.debug("processOcrExt");
		if (serviceType == ServiceType.ALI_CLOUD) {
			HTTPUtil.post(URL, new String(APPCODE), params, new HttpCallback() {
				@Override
				public void onCompeleted(int stateCode, String repStr) {
					MyLog.info("status:" + stateCode + " \nrepStr: " + repStr);
					try {
						OcrResult respMessage = JSON.parseObject(repStr, OcrResult.class);
						// 结果判断
						if (respMessage == null) {
							ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), "服务器返回为空"));
						} else {
							respMessage.setImage(image);
							// Only code "0000" counts as success; any other code gives a
							// SERVER_ERROR with an empty message. The image is attached to the
							// result either way before this check.
							if ("0000".equals(respMessage.getCode())) {
								ocrCallBack.onSuccess(respMessage);
							} else {
								ocrCallBack
										.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), ""));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures and exceptions thrown by the callbacks both end here as a
						// SERVER_ERROR carrying the exception message.
						ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), e.getMessage()));
					}
				}
			});
		} else if (serviceType == ServiceType.ESAND_CLOUD) {
			// For the second backend the map is serialised to JSON and wrapped in an
			// EsandCloudOcrRequest.
			String reqStr = JSONObject.toJSONString(params);
			final EsandCloudOcrRequest ocrRequest = new EsandCloudOcrRequest(reqStr);

			// The blocking HTTPClient.post runs on the network executor, so the callback is
			// invoked on that executor's thread.
			AppExecutors.getInstance().networkIO().execute(new Runnable() {
				@Override
				public void run() {
					String repStr = HTTPClient.post(ocrRequest.toJson());
					MyLog.info("repStr: " + repStr);
					// No answer, an answer that is not JSON, an outer code other than "0000" or an
					// empty bizContent is reported as a server error too.
					OcrResult result = null;
					try {
						EsandCloudOcrResponse ocrResponse = JSON.parseObject(repStr, EsandCloudOcrResponse.class);
						if (ocrResponse != null && "0000".equals(ocrResponse.getCode())) {
							String bizContent = ocrResponse.getBizContent();
							if (null != bizContent && bizContent.trim().length() > 0) {
								result = JSON.parseObject(bizContent, OcrResult.class);
								// The image is attached to the parsed inner result, so a
								// successful callback returns both the recognised fields and the
								// image.
								result.setImage(image);
							}
						}
					} catch (JSONException e) {
						MyLog.error("repStr 无法解析: " + e.getMessage());
					}
					// Success needs both the outer code and the inner bizContent code to be
					// "0000". Every other case passes the raw response text, possibly null, as the
					// error message.
					if (result != null && "0000".equals(result.getCode())) {
						ocrCallBack.onSuccess(result);
					} else {
						ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), repStr));
					}
				}
			});

		}
	}
}
