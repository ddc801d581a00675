/*
 * Checks whether the device's encrypted id matches one built from a server-supplied password, and
 * reports a mismatch to a server. check saves the context for post and asks getEncryptPwd for the
 * password. Only a usable password leads to a comparison: Utils.md5 (with 16) of the id
 * DeviceUtils builds with that password is compared against the id it builds with null. On a
 * mismatch the id built with the password is posted and false is returned, and every other path
 * returns true. Type-2 devices send a random token from getRandPwd and get back bytes that
 * decryptPwd folds into three.
 */
package tv.galnotec.app;

import android.content.Context;
import android.util.Log;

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
import tv.galnotec.Utils;

public class CheckEncryptId {
	private static Context mContext;
	public static boolean check(Context context){
		boolean result = true;
		mContext = context;
		byte[] pwd = getEncryptPwd();
		// A null or '&' password skips the comparison and keeps the result true; pwd[0] exists
		// because getEncryptPwd only returns 1- or 3-byte arrays.
		if (pwd != null && pwd[0] != '&'){
			String encryptIdWithoutPwd = DeviceUtils.getEncryptId(pwd);
			String currentEncrypt = DeviceUtils.getEncryptId(null);
			if (!Utils.md5(encryptIdWithoutPwd, 16).equals(currentEncrypt)){
				post(encryptIdWithoutPwd); //post to log
				result = false;
			}
		}
		return result;
	}
	
    private static byte[] getEncryptPwd() {	//return null if get failed; return pwd[0]=='&' means no pwd;
		byte[] pwd = null;
		
		try {
			String url = "http://device-api.example/Device/EntryptPassword.aspx?cpuid="
					+ DeviceUtils.getCPUID() + "&osversion="
					+ DeviceUtils.getOSVersion() + "&devicetype="
					+ DeviceUtils.getDeviceType();
			
			if (DeviceUtils.getDeviceType() == 2){
				// decryptPwd reads the first six reply bytes as three pairs.
				pwd = Utils.getBytes(url + "&pwd=" + getRandPwd(), 20);
				pwd = decryptPwd(pwd);
			}else {
				pwd = Utils.getBytes(url, 20);
			}
			
			// Only 1- or 3-byte results are kept; decryptPwd always yields three bytes.
			if (pwd.length != 3 && pwd.length != 1){
				pwd = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pwd;
    }
    
    /**
     * Each output byte is the first byte of a pair minus the second, over pairs (0,1), (2,3) and
     * (4,5); for example the pair 100, 51 gives 49.
     */
    private static byte[] decryptPwd(byte[] pwd){
		byte []decryptedPwd = new byte[3];
		for (int i=0, j=0; i<6; i+=2, j++){
			int index = pwd[i];
			int value = pwd[i+1];
			decryptedPwd[j] = (byte)(index - value);
		}
		return decryptedPwd;
    }
	
	/**
	 * Builds a six-character token from four random digits and their sum: the sum's first digit,
	 * the four digits, then the sum's last digit, so 3,5,7,9 (sum 24) give "235794". A sum under
	 * 10 gets a leading "0" instead, so 1,2,3,0 (sum 6) give "012306"; the sum is at most 36, so
	 * it never has more than two digits.
	 */
	private static String getRandPwd(){
		int []arr = new int[4];
		int sum = 0;
		for (int i=0; i<arr.length; i++){
			arr[i] = (int)(Math.random() * 10);
			sum += arr[i];
		}
		
		String pwd;
		if (sum < 10){
			pwd = "0" + arr[0] + arr[1] + arr[2] + arr[3] + sum;
		}else {
			String t = String.valueOf(sum);
			pwd = t.substring(0, 1) + arr[0] + arr[1] + arr[2] + arr[3] + t.substring(1);
		}
		return pwd;
	}
    
	/**
	 * Sends the device details and the id as a UTF-8 form POST, using the context saved by check
	 * for the Wi-Fi MAC lookup; a 200 reply's body is only logged, and any exception is printed
	 * and dropped.
	 */
	private static void post(String encryptId){
		String url = "http://device-api.example/Device/DeviceError.aspx";

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cpuid", DeviceUtils.getCPUID()));
		params.add(new BasicNameValuePair("machineType", DeviceUtils.getMachineType()));
		params.add(new BasicNameValuePair("encryptId", encryptId));
		params.add(new BasicNameValuePair("macAddress", DeviceUtils.getWifiMacAddress(mContext)));
		params.add(new BasicNameValuePair("osVersion", DeviceUtils.getOSVersion()));
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params,
					"UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d("chekEncryptId", strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
