/*
 * Holds one record ready for upload, with the timing fields Upload fills in across a session, and
 * turns it into one JSON object. toJson mixes the record's own fields with shared values from
 * Utils and the device CPU id, so those shared values need to be set, as Upload.onInit does,
 * before records are serialized.
 */
package tv.galnotec.upload;

import tv.galnotec.DeviceUtils;

public class UploadErrorInfo {
	private String recordtime;	//开始播放时间
	private int bufferedcount;	//卡计数:表示Buffer发生的次数
	/**
	 * Stays -1 when the session never reached its first buffer end; live leftovers are also reset
	 * to -1.
	 */
	private int activedtime = -1;	//启动等待时间:表示播放器从打开地址到开始播放视频的时间。当播放为REASON_GETURL_ERROR和REASON_GETURL_TIMEOUT时，该值无意义
	private int playtime;		//播放时间
	private String name; 	//视频名称
	private int id;			//视频ID
	private int sid;		//来源ID
    private Utils.UploadReason reason; //错误原因 
    private String url;		//播放地址
    private String description; //错误描述
    private String sessionId;
    /**
     * Sum of every pause span added by Upload.onPlay; onPlayStop subtracts it from the play span.
     */
    private int pausetime = 0;//暂停播放计时器
    private String pauseStartTime;//暂停播放开始时间
    private String definition;//播放清晰度
    private String line;//播放地址线路
    
	public void setName(String value){
		this.name = value;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setId(int value){
		this.id = value;
	}
	
	public int getId(){
		return this.id;
	}
	
	public void setSid(int value){
		this.sid = value;
	}
	
	public int getSid(){
		return this.sid;
	}
	
	public void setReason(Utils.UploadReason value){
		this.reason = value;
	}
	
	public Utils.UploadReason getReason(){
		return this.reason;
	}
	
	public void setUrl(String value){
		this.url = value;
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public void setDescription(String value){
		this.description = value;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public void setRecordtime(String value){
		this.recordtime = value;
	}
	
	public String getRecordtime(){
		return this.recordtime;
	}
	
	public void setBufferedcount(int value){
		this.bufferedcount = value;
	}
	
	public int getBufferedcount(){
		return this.bufferedcount;
	}
	
	public void setActivedtime(int value){
		this.activedtime = value;
	}
	
	public int getActivedtime(){
		return this.activedtime;
	}
	
	public void setPlaytime(int value){
		this.playtime = value;
	}
	
	public int getPlaytime(){
		return this.playtime;
	}
	
	/**
	 * Text fields go through escape, while recordtime and the Utils values are inserted as they
	 * are and numbers stay unquoted. A null text field becomes the word null inside quotes,
	 * because string concatenation renders null that way. No trailing comma is written here; the
	 * list builder adds one after each record.
	 */
	public String toJson(){
		String ret = "{";
		ret += "\"cpuid\": \"" + DeviceUtils.getCPUID() + "\",";
		ret += "\"type\": \"" + Utils.TYPE + "\",";
		ret += "\"name\": \"" + escape(name) + "\",";
		ret += "\"id\": " + id + ",";
		ret += "\"sid\": " + sid + ",";
		ret += "\"reason\": \"" + Utils.getReason(reason) + "\",";
		ret += "\"url\": \"" + escape(url) + "\",";
		ret += "\"description\": \"" + escape(description) + "\",";
		ret += "\"bufferedcount\": " + bufferedcount + ",";
		ret += "\"activedtime\": " + activedtime + ",";
		ret += "\"apkversion\": \"" + Utils.APK_VERSION + "\",";
        ret += "\"osversion\": \"" + Utils.OS_VERSION + "\",";
		ret += "\"recordtime\": \"" + recordtime + "\",";
		ret += "\"jarversion\": \"" + Utils.JarVersion + "\",";
		ret += "\"definition\": \"" + escape(definition) + "\",";
		ret += "\"speed\": \"" + Utils.SPEED + "\",";
		ret += "\"line\": \"" + escape(line) + "\",";
		ret += "\"playtime\": " + playtime;
		ret += "}";
		return ret;
	}
	
	//转义JSON字符串中的特殊字符
	public static String escape(String value){
		if(value == null){
			return null;
		}
		// Backslashes are doubled first so the ones added for quotes and line breaks are not
		// doubled again: a"b becomes a\"b, and a line break becomes \n.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
    
    public void setSessionId(String value){
    	this.sessionId = value;
    }
    
    public String getSessionId(){
    	return this.sessionId;
    }
    
    public void setPausetime(int value){
    	this.pausetime = value;
    }
    
    public int getPausetime(){
    	return this.pausetime;
    }
    
    public void setPasueStartTime(String value){
    	this.pauseStartTime = value;
    }
    
    public String getPasueStartTime(){
    	return this.pauseStartTime;
    }
    
    public void setDefinition(String value){
    	this.definition = value;
    }
    
    public String getDefinition(){
    	return this.definition;
    }
    
    public void setLine(String value){
    	this.line = value;
    }
    
    public String getLine(){
    	return this.line;
    }
}
