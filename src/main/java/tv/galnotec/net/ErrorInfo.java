/*
 * Carries one error report about an app, with device cpuid and model, error number, name, reason
 * and optional description, and serializes it to a JSON object string by concatenation.
 */
package tv.galnotec.net;

import tv.galnotec.upload.UploadErrorInfo;

public class ErrorInfo {

	/**
	 * 设备序列号cpuid
	 */
	private String cpuid;
	
	/**
	 * 设备型号mid
	 */
	private String mid;
	
	/**
	 * 错误编号，即vid
	 */
	private int vid;
	
	/**
	 * 应用名称
	 */
	private String name;
	
	/**
	 * 错误原因
	 */
	private String reason;
	
	/**
	 * 反馈描述，可选
	 */
	private String description;
	
	public void setCpuid(String cpuid) {
		this.cpuid = cpuid;
	}

	public String getCpuid() {
		return cpuid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMid() {
		return mid;
	}
	
	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getVid() {
		return vid;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	public String toJson(){
		String json ="{";
		
		// cpuid is written under the key uuid.
		json += "\"uuid\":" + "\"" + cpuid+ "\",";
		json += "\"mid\":" + "\"" + mid+ "\",";
		// vid goes out as a bare number, unquoted.
		json += "\"vid\":" + vid+ ",";
		json += "\"name\":" + "\""+ UploadErrorInfo.escape(name)+ "\",";
		// pluginid and pluginorder are always written as empty strings.
		json += "\"pluginid\":" + "\"" + "\",";
		json += "\"pluginorder\":" + "\"" + "\",";
		json += "\"reason\":" + "\"" + UploadErrorInfo.escape(reason)+ "\",";
		// description is the last field, so it has no trailing comma before the closing brace.
		json += "\"description\":" + "\""+ UploadErrorInfo.escape(description)+ "\""; 

		json += "}";
		
		return json;
	}
}
