/*
 * Device check for device type 2. It follows the same gate and payload as the type-3 check: post
 * only if checkOsVersion passes, otherwise send status_invalied_typeerror. The cpuid here always
 * comes from HWLib custom info 1, Base64-encoded. Machine type and encrypt id split
 * HWLib.getSerialNo at its last comma.
 */
package tv.galnotec.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.brinorix.hw.HWLib;

import tv.galnotec.DeviceUtils;
import tv.galnotec.Utils;
import tv.galnotec.model.DeviceInfo;

public class Security4RK3066 implements ISecurity{

	@Override
	public void check(Context context,Handler handler) {
		if(SecurityUtils.checkOsVersion(context)){
			String url = "http://device.vendor.example/Device/CheckDeviceInfo.aspx";
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.cpuid = DeviceUtils.getCPUID();
			deviceInfo.osVersion = DeviceUtils.getOSVersion();
			deviceInfo.macAddress = DeviceUtils.getWifiMacAddress(context);
			deviceInfo.deviceType = DeviceUtils.getDeviceType();
			deviceInfo.encryptId = DeviceUtils.getEncryptId(null);
			deviceInfo.machineType = DeviceUtils.getMachineType();
			
			int status = SecurityUtils.post(url, deviceInfo);
			handler.sendEmptyMessage(status);
		}else{
			handler.sendEmptyMessage(SecurityUtils.status_invalied_typeerror);
		}
	}

	@Override
	public String getCpuid() {
		// Null when HWLib returns no bytes.
		String cpuid = null;
    	byte[] b = HWLib.getCustomInfo(1);
    	if(b!=null){
    		cpuid = Utils.toBase64String(b);
    	}
    	return cpuid;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String getMachineType() {
		// The suffix after the last comma, uppercased; for example, "X,y,a" gives "A". Exceptions
		// are swallowed silently, leaving "".
		String result = "";
		try {
			String tmp = HWLib.getSerialNo();	
			int index = tmp.lastIndexOf(",");
			tmp = tmp.substring(index+1).toUpperCase();
			result = tmp;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String getEncryptId(byte[] encryptPwd) {
		// The prefix before the last comma; with no comma, substring throws and "" is returned.
		String result = "";
		try {
			String tmp = HWLib.getSerialNo();
			int index = tmp.lastIndexOf(",");
			tmp = tmp.substring(0,index);
			result = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getSecurityCode(byte[] code) {
		// An empty string signals failure.
		String result = "";
		try {
			byte[] info = HWLib.translate(code);
			result = Utils.toBase64String(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
