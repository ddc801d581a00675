/*
 * Holds the details a player reports about one playback or address lookup, filled in through
 * setters before being handed on. Each instance gets a random UUID session id when it is
 * constructed. clone passes that id into an UploadErrorInfo, so later events with the same id find
 * the same stored record. copy builds another ErrorInfo, and the new object keeps its own fresh
 * session id.
 */
package tv.galnotec.upload;

import java.util.UUID;

public class ErrorInfo {
	private String recordtime;
	private String name; //视频名称
	private int id; //视频ID
	private int sid; //来源ID
    private Utils.UploadReason reason; //错误原因 
    private String url; //播放地址
    /**
     * Each new instance gets a different random value until setSessionId replaces it.
     */
    private String sessionId = UUID.randomUUID().toString();
    private String description;//错误描述信息
    private String definition;//清晰度
    private String line;//线路
	
	public void setName(String value){
		name = value;
	}
	
	public String getName(){
		return name;
	}
	
	public void setId(int value){
		id = value;
	}
	
	public int getId(){
		return id;
	}
	
	public void setSid(int value){
		sid = value;
	}
	
	public int getSid(){
		return sid;
	}
	
	public void setReason(Utils.UploadReason value){
		reason = value;
	}
	
	public Utils.UploadReason getReason(){
		return reason;
	}
	
	public void setUrl(String value){
		url = value;
	}
	
	public String getUrl(){
		return url;
	}
	
	@Override
	public UploadErrorInfo clone(){
		UploadErrorInfo info = new UploadErrorInfo();
		// For address lookup failures or timeouts the time of this call is recorded instead of the
		// stored recordtime, so such records are stamped when they are cloned.
		if(reason == Utils.UploadReason.REASON_GETURL_ERROR || reason == Utils.UploadReason.REASON_GETURL_TIMEOUT){
			info.setRecordtime(Utils.getCurrentTime());
		}else{
			info.setRecordtime(recordtime);
		}
		info.setId(id);
		info.setName(name);
		info.setReason(reason);
		info.setSid(sid);
		info.setUrl(url);
		info.setSessionId(sessionId);
		info.setDescription(description);
		info.setDefinition(definition);
		info.setLine(line);
		return info;
	}
	
	public ErrorInfo copy(){
		ErrorInfo info = new ErrorInfo();
		info.setRecordtime(recordtime);
		info.setName(name);
		info.setId(id);
		info.setReason(reason);
		info.setSid(sid);
		info.setUrl(url);
		info.setDescription(description);
		info.setDefinition(definition);
		info.setLine(line);
		return info;
	}
	
	public void setSessionId(String value){
		sessionId = value;
	}
	
	public String getSessionId(){
		return sessionId;
	}
	
	public void setDescription(String value){
		description = value;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setRecordtime(String value){
		recordtime = value;
	}
	
	public String getRecordtime(){
		return recordtime;
	}
	
	public void setDefinition(String value){
		definition = value;
	}
	
	public String getDefinition(){
		return definition;
	}
	
	public void setLine(String value){
		line = value;
	}
	
	public String getLine(){
		return line;
	}
}
