/*
 * Device check for the default device type, built around a password fetched from a server. check
 * fetches it with getEncryptPwd. If it is missing, or its first byte is 38, check sends status 1
 * without posting. Otherwise getDeviceInfo builds the payload, and the result of
 * SecurityUtils.post goes to the handler. mContext is set by check and read by getDeviceInfo, so
 * check must run first. The getters parse /proc/cpuinfo and /system/build.prop or call HWLib.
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
import java.util.ArrayList;
import java.util.List;

import tv.galnotec.DeviceUtils;
import tv.galnotec.Utils;
import tv.galnotec.model.DeviceInfo;

public class Security4A10S implements ISecurity{


	/**
	 * Null until check runs; overwritten on every call.
	 */
	private Context mContext;
	@Override
	public void check(Context context,Handler handler) {
		mContext = context;
		// Each branch sends exactly one message. Both non-posting paths send 1, the same value as
		// SecurityUtils.status_valied.
		int status = 1;
		byte[] encryptPwd = getEncryptPwd();
		if(encryptPwd==null){
			status = 1;
			handler.sendEmptyMessage(status);
		}else if(encryptPwd!=null && encryptPwd[0]!=38){
			String url = "http://device.vendor.example/Device/CheckDeviceInfo.aspx";
			DeviceInfo deviceInfo = getDeviceInfo(encryptPwd);
			status = SecurityUtils.post(url, deviceInfo);	
			handler.sendEmptyMessage(status);
		}else{
			status = 1;
			handler.sendEmptyMessage(status);
		}
		
	}
	private DeviceInfo getDeviceInfo(byte[] entryptPwd){
		DeviceInfo deviceInfo = new DeviceInfo();
		try {
			deviceInfo.cpuid = DeviceUtils.getCPUID();
			deviceInfo.osVersion = DeviceUtils.getOSVersion();
			deviceInfo.machineType = DeviceUtils.getMachineType();
			deviceInfo.macAddress = DeviceUtils.getWifiMacAddress(mContext);
			deviceInfo.deviceType = DeviceUtils.getDeviceType();
			
			// Builds listed by isOldOS get only the basic identifiers. Other builds also get the
			// encrypt id, the Base64 password, a random string from getRandom(10) and the security
			// code derived from it. If anything throws, the fields filled so far are kept.
			if(!isOldOS(deviceInfo.osVersion)){
				deviceInfo.encryptId = DeviceUtils.getEncryptId(entryptPwd); 
				deviceInfo.encryptPwd = Utils.toBase64String(entryptPwd);
				deviceInfo.random = DeviceUtils.getRandom(10);
				deviceInfo.code = getSecurityCode(deviceInfo.random.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}
	
	private byte[] getEncryptPwd() {
		byte[] pwd = null;
		try {
			pwd = Utils.getBytes("http://device.vendor.example/Device/EntryptPassword.aspx?cpuid="+DeviceUtils.getCPUID()+"&osversion="+DeviceUtils.getOSVersion(),
					20);

			// Only 1- or 3-byte responses are kept; any other length gives null, and so does a
			// failed request, whose exception is caught.
			if(pwd.length !=3 && pwd.length!=1){
				pwd = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pwd;
	}
	
	/**
	 * Exact string match against a fixed list of builds; a null osVersion is not in the list, so
	 * it returns false.
	 */
	private boolean isOldOS(String osVersion){
		List<String> list = new ArrayList<String>(); 
		list.add("tq02.wobo.121108");
		list.add("tq02.wobo.121128");
		list.add("tq02.wobo.121207");
		list.add("tq02.wobo.121226");
		list.add("tq02.wobo.130102");
		list.add("tq02.wobo.130109");
		list.add("tq02.wobo.130111");
		list.add("tq02.wobo.130115");
		list.add("tq02.wobo.130117");
		list.add("tq02.wobo.130119");
        list.add("tq02.wobo.130122");
        list.add("tq02.wobo.130120");
        list.add("tq02.wobo.130125");
        list.add("tq02.wobo.130313");
        list.add("tq02.wobo.130315");
        list.add("tq02.wobo.130320");
		return list.contains(osVersion);
	}

	@Override
	public String getCpuid() {
		String cpuid = null;
        File file = new File("/proc/cpuinfo");   
        try 
        { 
			FileReader fr = new FileReader(file); 
			BufferedReader br = new BufferedReader(fr, 8192);
            // Takes the first line containing "Serial" and keeps the text after the colon; for
            // example, "Serial : 0123abcd" gives "0123abcd". Returns null if there is no such line
            // or the read fails.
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
	
	@Override
	public String getMachineType() {
		String machineType=null;
        File file = new File("/system/build.prop");   
        try {
		    FileReader fr = new FileReader(file); 
		    BufferedReader br = new BufferedReader(fr,8192);
			for (String str=br.readLine();str!=null;str=br.readLine()) {
				// Ignores any line containing '#'. For example, "ro.build.product=foo" gives
				// "foo"; every '=' in the rest is removed.
				if(str.indexOf("#")<0 && str.indexOf("ro.build.product")>=0){
					machineType = str.replace("ro.build.product", "").trim();
					machineType = machineType.replace("=", "").trim();
					break;
				}
			}
			br.close();
			fr.close();
		}catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} 
		catch (IOException  e) { 
			e.printStackTrace(); 
		} 
        return machineType;   
	}
	@Override
	public String getEncryptId(byte[] encryptPwd) {
		String result = null;
        if(encryptPwd!=null){
    		byte[] info = null;
        	// Stores the password under custom info 8, reads it back, and returns the read-back
        	// bytes in Base64. Returns null if the input is null, the store fails or the read
        	// gives null.
        	if(HWLib.setCustomInfo(8, encryptPwd)){
        		info = HWLib.getCustomInfo(8);
        	}
        	if(info!=null) {
        		result = Utils.toBase64String(info);
        	}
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
	
}
