/*
 * Turns player callbacks into upload records and keeps them in UploadService's static collections
 * until that service sends them. onInit must run first: it fills Utils' shared values and starts
 * UploadService, whose onCreate creates those collections. For one session, the first buffer begin
 * opens a record in mapError keyed by session id, later calls update it, and play stop moves it
 * into listError; lastSessionId tells a session's first buffer begin and end apart from repeats.
 */
package tv.galnotec.upload;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;

public class Upload {
	private static Upload upload;
	private Context mContext;
	private static String lastSessionId = "";
	
	private Upload(){}
	
	public static Upload instance(){
		if(upload == null){
			upload = new Upload();
		}
		return upload;
	}
	
	public void onInit(Context context){
		try {
			mContext = context;
			Utils.CPUID = Utils.getCPUID();
			Utils.OS_VERSION = Utils.getOSVersion();
			Utils.APK_VERSION = Utils.getVersionName(mContext);
			// The package name sets Utils.TYPE, which onFirstBufferBegin uses to pick how leftover
			// records are handled; any other package gets an empty type, so leftovers are not
			// processed.
			if (context.getPackageName().equals("tv.galnotec.live")) {
				Utils.TYPE = "live";
			} else if (context.getPackageName().equals("com.brinorix.tvbox.plugin")) {
				Utils.TYPE = "video";
			} else {
				Utils.TYPE = "";
			}
			Utils.SPEED = "";
			Utils.JarVersion = Utils.getJarVersion(mContext);
			Intent intent = new Intent(context, UploadService.class);
			context.startService(intent);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * PLAY_OK is stored once per session and later ones are ignored; PLAY_ERROR or PLAY_TIMEOUT
	 * drops any OK entry and overwrites the error entry, so the latest error wins; other reasons
	 * are queued at once.
	 */
	public void onEvent(ErrorInfo info){
		if(info != null){
			try{
				UploadErrorInfo error = info.clone();
				if(info.getReason().equals(Utils.UploadReason.REASON_PLAY_OK)){
					if(!UploadService.mapPlayOK.containsKey(error.getSessionId()))
						UploadService.mapPlayOK.put(error.getSessionId(), error);
				}else if(info.getReason().equals(Utils.UploadReason.REASON_PLAY_ERROR) 
						|| info.getReason().equals(Utils.UploadReason.REASON_PLAY_TIMEOUT)){
					if(UploadService.mapPlayOK.containsKey(error.getSessionId()))
						UploadService.mapPlayOK.remove(error.getSessionId());
					UploadService.mapPlayError.put(error.getSessionId(), error);
				}else{
					UploadService.listError.add(error);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queues a system error record straight for sending, with the message as description and no
	 * session id.
	 */
	public void onError(String msg){
		if(msg != null){
			try{
				UploadErrorInfo error = new UploadErrorInfo();
				error.setDescription(msg);
				error.setReason(Utils.UploadReason.REASON_SYSTEM_ERROR);
				error.setRecordtime(Utils.getCurrentTime());
				UploadService.listError.add(error);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void onBufferBegin(ErrorInfo info){
		try{
			if(info != null){
				// Only the first buffer begin of a session opens a record; updating lastSessionId
				// makes later begins of the same session fail this check.
				if(isFirstBufferBegin(info)){
					onFirstBufferBegin(info);
					lastSessionId = info.getSessionId();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onBufferEnd(ErrorInfo info){
		if(info != null){
			try{
				//首次BufferEnd时记录启动等待时间，否则卡次数+1
				if(isFirstBufferEnd(info)){
					onFirstBufferEnd(info);
				}else{
					if(UploadService.mapError.containsKey(info.getSessionId())){
						UploadErrorInfo error = UploadService.mapError.get(info.getSessionId());
						error.setBufferedcount(error.getBufferedcount() + 1);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void onFirstBufferBegin(ErrorInfo info){
		//先处理上一次未结束的播放记录，再记录本次播放
		UploadErrorInfo error = info.clone();
		if(Utils.TYPE.equals("live")){
			processHistory4Live(error.getSessionId());
		}else if(Utils.TYPE.equals("video")){
			processHistory4Video(error.getSessionId());
		}
		UploadService.mapError.put(error.getSessionId(), error);
	}
	
	private void onFirstBufferEnd(ErrorInfo info){
		if(UploadService.mapError.containsKey(info.getSessionId())){
			UploadErrorInfo error = UploadService.mapError.get(info.getSessionId());
			// Startup wait is the span from the recordtime stamped at clone to this first buffer
			// end; bufferedcount becomes 1, so each later end adds one stall.
			int activedtime = Utils.getTimeSpan(error.getRecordtime(), Utils.getCurrentTime());
			error.setActivedtime(activedtime);
			error.setBufferedcount(1);
		}
	}
	
	public void onPause(ErrorInfo info){
		if(UploadService.mapError.containsKey(info.getSessionId())){
			UploadErrorInfo error = UploadService.mapError.get(info.getSessionId());
			// onPlay later adds the span from this stamp to the running pause total.
			error.setPasueStartTime(Utils.getCurrentTime());
		}
	}
	
	public void onPlay(ErrorInfo info){
		if(UploadService.mapError.containsKey(info.getSessionId())){
			UploadErrorInfo error = UploadService.mapError.get(info.getSessionId());
			int pauseTime = Utils.getTimeSpan(error.getPasueStartTime(), Utils.getCurrentTime());
			error.setPausetime(error.getPausetime() + pauseTime);
		}
	}
	
	public void onPlayStop(ErrorInfo info){
		try{
			if(info != null && UploadService.mapError.containsKey(info.getSessionId())){
				UploadErrorInfo error = UploadService.mapError.get(info.getSessionId());
				// Example: a span of 65400 from start to stop with 5400 paused gives 60000, stored
				// as 60 after integer division by 1000.
				int playtime = Utils.getTimeSpan(error.getRecordtime(), Utils.getCurrentTime());
				//处理暂停播放时间
				playtime -= error.getPausetime();
				error.setPlaytime(playtime/1000);
				if(error.getActivedtime() == -1){
					error.setPlaytime(playtime/1000);
				}
				// A PLAY_OK entry sets the final reason, otherwise a stored error entry does,
				// otherwise the cloned reason stays; the used entry is removed so flush does not
				// send it again.
				if(UploadService.mapPlayOK.containsKey(error.getSessionId())){
					error.setReason(Utils.UploadReason.REASON_PLAY_OK);
					UploadService.mapPlayOK.remove(error.getSessionId());
				}else if(UploadService.mapPlayError.containsKey(error.getSessionId())){
					error.setReason(UploadService.mapPlayError.get(error.getSessionId()).getReason());
					UploadService.mapPlayError.remove(error.getSessionId());
				}				
				UploadService.listError.add(error);
				UploadService.mapError.remove(info.getSessionId());
				lastSessionId = info.getSessionId();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onDestroy(){
		try{
			// Open records and OK results are dropped; the rest is sent only when a network is
			// connected.
			UploadService.mapError.clear();
			UploadService.mapPlayOK.clear();
			if(checkNetWork(mContext)){
				UploadService.flush();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean checkNetWork(Context context){
		boolean result = false;
		try{
			// True only when the active network reports both isConnected and state CONNECTED;
			// anything else, or any exception, gives false.
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    if(cm != null){
		    	NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		        if(netWorkInfo != null && netWorkInfo.isConnected()){
		            if(netWorkInfo.getState() == NetworkInfo.State.CONNECTED){
		            	result = true;
		            }
		        }
		    }
		}catch(Exception e){}
		return result;
	}
	
	/**
	 * 判断是否是Buffer开始的第一条数据
	 */
	private boolean isFirstBufferBegin(ErrorInfo info){
		return !info.getSessionId().equals(lastSessionId);
	}
	
	/**
	 * 判断是否是PlayStart后，Buffer结束的第一条数据
	 * @param info
	 * @return
	 */
	private boolean isFirstBufferEnd(ErrorInfo info){
		// True only for the session that last opened a record, while that record is still open and
		// no buffer end has been counted yet.
		if(info.getSessionId().equals(lastSessionId)){
			if(UploadService.mapError.containsKey(info.getSessionId())){
				UploadErrorInfo error = UploadService.mapError.get(info.getSessionId());
				if(error.getBufferedcount() == 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 处理上一次播放异常退出的数据存储（直播）
	 * @param sessionId
	 */
	private void processHistory4Live(String sessionId){
		// With two or more open live records all are discarded unsent; a single record from
		// another session is queued as an exception exit with -1 times.
		if(UploadService.mapError.size() >= 2){
			UploadService.mapError.clear();
		}else{
			UploadErrorInfo info = null;
			String key = null;
			Iterator<String> itor = UploadService.mapError.keySet().iterator();
			if(itor.hasNext()){
				key = itor.next();
				info = UploadService.mapError.get(key);
			}
			if(info != null && !info.getSessionId().equals(sessionId)){
				info.setActivedtime(-1);	//无法获取退出时刻
				info.setPlaytime(-1);	//无法获取退出时刻
				info.setReason(Utils.UploadReason.REASON_EXCEPTION_EXIT);
				UploadService.listError.add(info);
				UploadService.mapError.remove(key);
			}
		}
	}
	
	/**
	 * 处理上一次播放异常退出的数据存储（视频）
	 * @param sessionId
	 */
	private void processHistory4Video(String sessionId){
		if(UploadService.mapError.size() > 0){
			Iterator<String> itor = UploadService.mapError.keySet().iterator();
			while(itor.hasNext()){
				String key = itor.next();
				UploadErrorInfo info = UploadService.mapError.get(key);
				// Every open record from another session is queued as an exception exit with its
				// times kept; the whole map is then cleared.
				if(info != null && !info.getSessionId().equals(sessionId)){
					info.setReason(Utils.UploadReason.REASON_EXCEPTION_EXIT);
					UploadService.listError.add(info);
				}
			}
			UploadService.mapError.clear();
		}
	}
}
