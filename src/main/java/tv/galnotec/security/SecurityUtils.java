/*
 * Shared device-check support. getInstance picks the ISecurity implementation from the device
 * type. post sends a DeviceInfo as a UTF-8 form and turns the reply into a status code.
 * checkOsVersion gates the type-2 and type-3 checks. The status constants are the values that the
 * implementations send to the handler.
 */
package tv.galnotec.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import tv.galnotec.DeviceUtils;
import tv.galnotec.model.DeviceInfo;

public class SecurityUtils {
	
	/**
	 * Returned by post on any exception, a non-200 reply, or a body that is not an integer.
	 */
	public final static int status_error = 0;
	
	public final static int status_valied = 1;
	
	public final static int status_invalied = 2;
	
	public final static int status_invalied_nowobo = -1;
	
	/**
	 * Sent by the type-2 and type-3 checks when checkOsVersion fails.
	 */
	public final static int status_invalied_typeerror = -2;

	public static ISecurity getInstance(){
		ISecurity sec = null;
		// 2 selects RK3066 and 3 selects A20; any other value, including unknown ones, selects
		// A10S.
		int type = DeviceUtils.getDeviceType();
		if(type==2){
			sec = new Security4RK3066();
		}else if(type==3){
			sec = new Security4A20();
		}else{
			sec = new Security4A10S();
		}
		return sec;
	}
	
	public static int post(String url,DeviceInfo deviceInfo){
		HttpPost httpRequest =new HttpPost(url);
		// All eleven fields are always added, whatever the implementation filled in; deviceType is
		// appended to "" to make it a string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cpuid",deviceInfo.cpuid)); 
		params.add(new BasicNameValuePair("machineType",deviceInfo.machineType)); 
		params.add(new BasicNameValuePair("encryptId",deviceInfo.encryptId)); 
		params.add(new BasicNameValuePair("encryptPwd",deviceInfo.encryptPwd)); 
		params.add(new BasicNameValuePair("macAddress",deviceInfo.macAddress)); 
		params.add(new BasicNameValuePair("osVersion",deviceInfo.osVersion));
		params.add(new BasicNameValuePair("random",deviceInfo.random));
		params.add(new BasicNameValuePair("code",deviceInfo.code));
		params.add(new BasicNameValuePair("devicetype",deviceInfo.deviceType+""));
		params.add(new BasicNameValuePair("password",deviceInfo.password));
		params.add(new BasicNameValuePair("code2",deviceInfo.code2));
		try{ 
		    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
		    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
		    // The body must parse as an integer: "1" gives 1, while "1\n" throws
		    // NumberFormatException and falls through to status_error.
		    if(httpResponse.getStatusLine().getStatusCode() == 200){
		    	String strResult = EntityUtils.toString(httpResponse.getEntity());  
		    	return Integer.valueOf(strResult);
	        } 
	    }catch (Exception e){ 
	    	e.printStackTrace();
		} 
		return status_error;
	}
	
	/**
	 * Checks that the OS version fits the device's machine type;
	 * launcher packages only need a non-null OS version.
	 * @param context
	 * @return
	 */
	public static boolean checkOsVersion(Context context){
		boolean result = false;
		String osVersion = DeviceUtils.getOSVersion();
		// A null OS version fails the check even for launcher packages.
		if(osVersion==null) return false;
		String pkgName = context.getPackageName();
		if(pkgName.equals("tv.galnotec.tq02.launcher") || pkgName.equals("tv.galnotec.tq05.launcher")){
			result = true;
		}else{
			try{
				String machineType = DeviceUtils.getMachineType();
				// Each build family, found by substring, needs one machine-type code compared
				// case-insensitively; for example, a build containing "tr02.woboq5d" passes only
				// with "A" or "a". Unmatched families return false, and a null machine type throws
				// inside the try and also gives false.
				if(osVersion.indexOf("tr02.woboi5d")>=0 || osVersion.indexOf("tr02.wobomagicd.")>=0){
					if(machineType.equalsIgnoreCase("9")){
						result = true;
					}
				}else if(osVersion.indexOf("tr02.woboq5d")>=0){
					if(machineType.equalsIgnoreCase("A")){
						result = true;
					}
				}else if(osVersion.indexOf("tr06.woboq7")>=0){
					if(machineType.equalsIgnoreCase("C")){
						result = true;
					}
				}else if(osVersion.indexOf("tr06.woboi7d")>=0){
					if(machineType.equalsIgnoreCase("B")){
						result = true;
					}
				}else if(osVersion.indexOf("ts02.woboi5e.")>=0 || osVersion.indexOf("ts02.wobomagicde.")>=0 
						|| osVersion.indexOf("bs01.woboq10.")>=0 ){
					if(machineType.equalsIgnoreCase("F")){
						result = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
}
