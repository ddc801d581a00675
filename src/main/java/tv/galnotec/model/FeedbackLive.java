/*
 * Holds one live-channel feedback entry and turns it into a JSON object string by hand, escaping
 * the text fields through UploadErrorInfo.escape.
 */
package tv.galnotec.model;

import java.util.List;

import tv.galnotec.upload.UploadErrorInfo;

public class FeedbackLive {
	/**
	 * tvid
	 */
	public int tvid;
	
	/**
	 * 频道名称
	 */
	public String name;
	
	/**
	 * 频道类别
	 */
	public String category;
	
	/**
	 * 频道的url
	 */
	public String url;
	
	/**
	 * 反馈编码
	 */
	public List<Integer> codeList;
	
	/**
	 * 原因
	 */
	public String reason;
	
	/*
	 * 整理成json格式
	 */
	public String toJson(){
		String json ="{";
		
		json += "\"tvid\": " + tvid + ",";
		json += "\"name\": \"" + UploadErrorInfo.escape(name)+ "\",";
		json += "\"category\": \"" + UploadErrorInfo.escape(category)+ "\",";
		json += "\"url\": \"" + UploadErrorInfo.escape(url)+ "\",";
		// codeList is sent as one quoted string rather than a JSON array; for example codes [2, 5]
		// become "2,5".
		json += "\"codeList\": \"" + list2String() + "\",";
		json += "\"reason\": \"" + UploadErrorInfo.escape(reason)+ "\"";

		json += "}";
		
		return json;
	}
	
	
	/**
	 * Joins the codes with commas and trims the trailing one, so an empty list gives an empty
	 * string.
	 */
	private String list2String(){
		String result = "";
		
		for( int i = 0 ; i < codeList.size(); i++){
			result += String.valueOf(codeList.get(i)) + ",";
		}
		
		if(result.endsWith(",")){
			result = result.substring(0, result.length()-1);
		}
		
		return result;
	}
}
