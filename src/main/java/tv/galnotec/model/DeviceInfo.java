package tv.galnotec.model;

/**
 * 设备信息类
 */
public class DeviceInfo {
	/**
	 * 随机码
	 */
	public String random;

	/**
	 * ROOT密码
	 */
	public String password;
	
	/**
	 * 用户名
	 */
	public String code;
	

	/**
	 * 登录密码
	 */
	public String code2;

	
	/**
	 * 加密后的用户名
	 */
	public String encryptId;
	/**
	 * 加密后的密码
	 */
	public String encryptPwd;
	/**
	 * mac地址
	 */
	public String macAddress;
	/**
	 * cpu id
	 */
	public String cpuid;
	/**
	 * @Fields machineType : 机型信息
	 */
	public String machineType;
	/**
	 * @Fields osVersion : android系统信息
	 */
	public String osVersion;
	
	/*
	 * deviceType:设备类型
	 */
	public int deviceType;
}
