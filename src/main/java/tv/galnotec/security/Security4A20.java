/*
 * Device check for device type 3. check posts basic identifiers only when
 * SecurityUtils.checkOsVersion accepts the build; otherwise it sends status_invalied_typeerror. No
 * password, random or code fields are sent. The cpuid comes from /proc/cpuinfo, with HWLib custom
 * info 1 as a fallback. Machine type and encrypt id are the two parts of HWLib.getSerialNo split
 * at its last comma.
 */
package tv.galnotec.security;

import android.content.Context;
import android.os.Handler;

import com.brinorix.hw.HWLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import tv.galnotec.DeviceUtils;
import tv.galnotec.Utils;
import tv.galnotec.model.DeviceInfo;

public class Security4A20 implements ISecurity{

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
		String cpuid = getCpuid4Local();
		// A serial with a run of ten zeros, such as "0000000000001234", is replaced by the Base64
		// HWLib value.
		if(cpuid.indexOf("0000000000")>=0){
			cpuid = getCpuid4Server();
		}
        return cpuid;   
	}

	@Override
	public String getMachineType() {
		String result = "";
		try {
			String tmp = HWLib.getSerialNo();	
			// For "ABC,def,9" this gives "9". With no comma the index is -1, so the whole string
			// is uppercased. Any exception gives "".
			int index = tmp.lastIndexOf(",");
			tmp = tmp.substring(index+1).toUpperCase();
			result = tmp;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String getEncryptId(byte[] encryptPwd) {
		String result = "";
		try {
			String tmp = HWLib.getSerialNo();
			int index = tmp.lastIndexOf(",");
			// For "ABC,def,9" this gives "ABC,def". With no comma, substring(0,-1) throws and the
			// method returns "".
			tmp = tmp.substring(0,index);
			result = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getSecurityCode(byte[] code) {
		String result = "";
		try {
			byte[] info = HWLib.translate(code);
			result = Utils.toBase64String(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Same parse as the cpuinfo reader in the default implementation; null when no "Serial" line
	 * is found.
	 */
	private String getCpuid4Local(){
		String cpuid = null;
        File file = new File("/proc/cpuinfo");   
        try 
        { 
			FileReader fr = new FileReader(file); 
			BufferedReader br = new BufferedReader(fr, 8192);
            for (String str=br.readLine(); str!=null; str=br.readLine()) {
                if(str.indexOf("Serial")>=0){
					cpuid = str.replace("Serial", "").trim();
					cpuid = cpuid.substring(cpuid.indexOf(":")+1).trim();
					break;
                }
            }
			br.close(); 
			fr.close(); 
		}
        catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} 
		catch (IOException  e) { 
			e.printStackTrace(); 
		} 
        return cpuid;   
	}
	private String getCpuid4Server(){
		String cpuid = null;
    	byte[] b = HWLib.getCustomInfo(1);
    	if(b!=null){
    		cpuid = Utils.toBase64String(b);
    	}
    	return cpuid;
	}
}
