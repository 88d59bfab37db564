/*
 * Builds a single-quoted, JSON-like key/value string describing the device, the network, SDK
 * settings and one card-reading request. buildRequestInfo takes the carrier, network type, OS
 * version, brand and model from the helpers below. It reads package name, business ID, read delay,
 * SOD file, read sequence and TLD offset from SdkConfig static fields, so those must be set before
 * it is called.
 */
package com.veltefen.idocr.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.veltefen.idocr.sdk.VelteFenSESDK;

public class RequestInfo {

	/**
	 * Document type "1" adds the SOD file when one is present. Only type "0" sends the configured
	 * read sequence; every other type sends '1'. rCardTimeLong closes the object.
	 */
	public static String buildRequestInfo(Context ctx,
			String cId,String Reqid,
			long rCardTime,int rCardState, long rCardTimeLong,String documentType, int tldLength) {

		StringBuilder sb = new StringBuilder();
		sb.append("{carrierOperator:'" + RequestInfo.getCarrierOperator(ctx)
				+ "'");
		sb.append(",netWorkType:'" + RequestInfo.getNetworkType(ctx) + "'");
		sb.append(",sysVersion:'" + RequestInfo.getSystemVersion() + "'");
		sb.append(",tProduct:'" + RequestInfo.getBrand() + "'");
		sb.append(",cIdInfo:'" + cId + "'");
		sb.append(",tNum:'" + RequestInfo.getDeviceModel() + "'");
		sb.append(",sysInfo:'Android'");
		sb.append(",tld:'" + RequestInfo.extractTld(Reqid, tldLength) + "'");
		sb.append(",reqId:'" + Reqid + "'");
		sb.append(",documentType:'" + documentType + "'");
		sb.append(",sdkVersion:'" + VelteFenSESDK.getSDKVersion() + "'");
		sb.append(",rCardTime:'" + rCardTime + "'");
		sb.append(",rCardState:'" + rCardState + "'");

		
		sb.append(",package:'" + SdkConfig.getPackageName() + "'");  //apk包名
		sb.append(",business_id:'" + SdkConfig.businessId + "'");
		
		sb.append(",r_delay:'" + SdkConfig.readDelay + "'");
		
		if(documentType.equals("1")){
			if(SdkConfig.sodFile != null){
				sb.append(",sodfile:'" + SdkConfig.sodFile.toString() + "'");
			}
		}
		
		if(documentType.equalsIgnoreCase("0")){
			sb.append(",readseq:'" + SdkConfig.readSeq+ "'");
		}else{
			sb.append(",readseq:'1'" );
		}
		
		if(SdkConfig.sdkTypeFlag){
			sb.append(",sdkType:'1'" );
		}else{
			sb.append(",sdkType:'0'" );
		}
		
		
		
		sb.append(",rCardTimeLong:'" + rCardTimeLong + "'}");

		return sb.toString();
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	public static String getSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getCarrierOperator(Context ctx)
	{
		String ret = null;
		TelephonyManager tm = null;

		// "phone" is the telephony service name. A missing service gives null, and a known SIM
		// operator code maps to a fixed label while any other code becomes the "other" label.
		tm = (TelephonyManager)ctx.getSystemService("phone");

		if (tm != null) {
			ret = tm.getSimOperator();
		}
		if (ret != null) {
			if ((ret.equals("46000")) || (ret.equals("46002")))
				ret = "中国移动";
			else if (ret.equals("46001"))
				ret = "中国联通";
			else if (ret.equals("46003"))
				ret = "中国电信";
			else
				ret = "其他";
		}
		else {
			ret = null;
		}

		return ret;
	}

	/**
	 * Cuts the request ID at SdkConfig's offset, optionally drops five more characters, and strips
	 * a trailing "fa" only when tldLength is 0. For example, offset 2 with no skip turns "ABxyzfa"
	 * into "xyz". Any failure, such as an offset past the end or a null ID, is logged and yields
	 * an empty string.
	 */
	public static String extractTld(String requestid,int tldLength) {
		String tld="";
		try {
			int begin = SdkConfig.getTldOffset();
			tld=requestid.substring(begin);
			
			if(SdkConfig.skipTldPrefix){
				tld=tld.substring(5);
			}
			     
			if(tld.endsWith("fa") && tldLength==0){
				tld = tld.substring(0, tld.length()-2);
			}
			
				
				
			
		} catch (Exception e) {
			ErrorLogger.log(e);
			tld = "";
		}
		return tld;
	}


	
	public static String getBrand() {
		return Build.BRAND;
	}

	
	/**
	 * Returns "WIFI", "2G", "3G" or "4G", or an empty string when no network is connected. For a
	 * mobile subtype outside the listed numbers, three named technologies count as 3G and any
	 * other subtype's raw name is returned directly.
	 */
	public static String getNetworkType(Context ctx)
	{
		int kEmUnknown = 0;
		int kNetworkType2G = 1;
		int kNetworkType3G = 2;
		int kNetworkType4G = 3;
		int kNetworkTypeWIFI = 4;

		String ret = "";
		int netType = kEmUnknown;

		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService("connectivity");

		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;

		if ((info != null) && (info.isConnected())) {
			int nType = info.getType();
			// Type 1 is reported as WIFI and type 0 is classified by its subtype; any other
			// connected type stays unknown and gives an empty string.
			if (nType == 1) {
				netType = kNetworkTypeWIFI;
			} else if (nType == 0) {
				String strSubTypeName = info.getSubtypeName();
				switch (info.getSubtype()) {
				case 1:
				case 2:
				case 4:
				case 7:
				case 11:
					netType = kNetworkType2G;
					break;
				case 13:
					netType = kNetworkType4G;
					break;
				// These subtypes fall through to share the 3G result with 12, 14 and 15.
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:

				case 14:
				case 15:
				case 12:
					netType = kNetworkType3G;
					break;
				default:
					if ((strSubTypeName.equalsIgnoreCase("TD-SCDMA")) || (strSubTypeName.equalsIgnoreCase("WCDMA")) || (strSubTypeName.equalsIgnoreCase("CDMA2000")))
					{
						netType = kNetworkType3G;
					}
					else
						return strSubTypeName;
				}
			}
		}
		switch (netType) {
		case 1:
			ret = "2G";
			break;
		case 2:
			ret = "3G";
			break;
		case 3:
			ret = "4G";
			break;
		case 4:
			ret = "WIFI";
			break;
		default:
			ret = "";
		}
		return ret;
	}


}
