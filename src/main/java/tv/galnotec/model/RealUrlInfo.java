package tv.galnotec.model;

import java.util.List;

/**
 * 插件解析出的播放信息
 */
public class RealUrlInfo {

	private String status;
	private List<String> playList;
	private List<String> formatList;
	private int totaltime;
	private String userAgent;
	private List<String> languageList;
	private String line;
	private List<String> durationList;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<String> getPlayList() {
		return playList;
	}

	public void setPlayList(List<String> playList) {
		this.playList = playList;
	}

	public List<String> getFormatList() {
		return formatList;
	}

	public void setFormatList(List<String> formatList) {
		this.formatList = formatList;
	}

	public int getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public List<String> getLanguageList() {
		return languageList;
	}

	public void setLanguageList(List<String> languageList) {
		this.languageList = languageList;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public List<String> getDurationList() {
		return durationList;
	}

	public void setDurationList(List<String> durationList) {
		this.durationList = durationList;
	}
}
