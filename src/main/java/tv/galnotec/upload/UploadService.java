/*
 * Runs as an Android service that owns the shared static queues and sends them to the server as
 * JSON arrays. Records reach listError from Upload. A timer checks every ten minutes and sends one
 * batch of 20 when at least 20 are waiting. flush also moves open sessions and result maps into
 * the upload and sends everything on a new thread. The collections exist only after onCreate has
 * run.
 */
package tv.galnotec.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadService extends Service {
	/**
	 * 600000 ms, ten minutes, between timer checks; the first check runs one second after
	 * onCreate.
	 */
	private static final int runCycle = 10 * 60 * 1000; 
	private static final int uploadLimit = 20;
	
	public static List<UploadErrorInfo> listError; //错误数据
	
	/**
	 * Records still open, keyed by session id; insertion order also sets their order when flush
	 * queues them.
	 */
	public static LinkedHashMap<String, UploadErrorInfo> mapError; //错误数据
	public static LinkedHashMap<String, UploadErrorInfo> mapPlayOK;//播放成功数据
	public static LinkedHashMap<String, UploadErrorInfo> mapPlayError;//播放失败数据
	
	private Timer mTimer;
    private MyTimerTask mTimerTask;

	@Override
	public void onCreate() {
		super.onCreate();
		// synchronizedList locks on itself, as getJson does, so adds from other threads wait for it
		listError = Collections.synchronizedList(new ArrayList<UploadErrorInfo>());
		mapError = new LinkedHashMap<String, UploadErrorInfo>();
		mapPlayOK = new LinkedHashMap<String, UploadErrorInfo>();
		mapPlayError = new LinkedHashMap<String, UploadErrorInfo>();
		mTimer = new Timer();
		mTimerTask = new MyTimerTask();
		mTimer.schedule(mTimerTask, 1000, runCycle);
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Fewer than uploadLimit records wait for the next check or for flush.
			if(listError.size() >= uploadLimit){
				upload(false);
			}
		}
	}
	
	public static void flush(){
		if(listError.size() > 0 
				|| mapError.size() > 0
				|| mapPlayOK.size() > 0
				|| mapPlayError.size() > 0){
			// Open sessions are moved into the queue so their partial data is sent with the rest.
			if(mapError.size() > 0){
				Iterator<String> itor = mapError.keySet().iterator();
				while(itor.hasNext()){
					UploadErrorInfo info = mapError.get(itor.next());
					listError.add(info);
				}
				mapError.clear();
			}
			new Thread(flushRunnable).start();
		}
	}
	
	private static Runnable flushRunnable = new Runnable() {   // 开一线程
		@Override
		public void run() {
			upload(true);
		}
	};
	
	private static void upload(boolean includeMapData){
		try{
			Log.d("UploadService", "start upload");
			String json = getJson(includeMapData);
			// Nothing is posted when the array is empty; getJson has already removed the records
			// from the queues before post runs.
			if(!json.equals("[]")){
				post(json);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void post(String json){
		String url = tv.galnotec.Utils.getDomain() + "uploadplayinfo.html";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try{
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new StringEntity(json, "utf-8"));
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("upload", json + "  status:" + strResult);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Releases the client's connections whether the request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	private class UploadThread extends Thread{
		private String json;
		private String url;
		
		public UploadThread(String url, String json) {
			this.url = url;
			this.json = json;
		}
		
		@Override
		public void run() {
			try{
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.setEntity(new StringEntity(json, "utf-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					Log.d("upload", json + "  status:" + strResult);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	private static String getJson(boolean includeMapData){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		synchronized(listError){
			// The timer sends only the first 20 of a longer queue, while flush sends all of it:
			// with 35 queued the timer leaves 15 and flush leaves none. Entries are removed after
			// they are written, matched by object, while the list's own lock is held.
			int size = includeMapData || listError.size() < uploadLimit ? listError.size() : uploadLimit;
			List<UploadErrorInfo> tempList = new ArrayList<UploadErrorInfo>();
			for(int i=0; i<size; i++){
				sb.append(listError.get(i).toJson() + ",");
				tempList.add(listError.get(i));
			}
			for(int i=0; i<tempList.size(); i++){
				listError.remove(tempList.get(i));
			}
		}
		if(includeMapData && 
				(mapPlayOK.size() > 0 || mapPlayError.size() > 0)){
			String playOK = getJson(includeMapData, mapPlayOK);
			if(!"".equals(playOK)){
				sb.append(playOK);
			}
			String playError = getJson(includeMapData, mapPlayError);
			if(!"".equals(playError)){
				sb.append(playError);
			}
		}
		sb.append("]");
		// Each record is written with a trailing comma, so [{a},{b},] becomes [{a},{b}] here; an
		// empty queue gives [].
		return sb.toString().replace(",]", "]");
	}
	
	private static String getJson(boolean includeMapData, LinkedHashMap<String, UploadErrorInfo> map){
		String ret = "";
		// Returns an empty string when map data is excluded or the map is empty; otherwise it
		// returns every entry with a trailing comma and empties the map under its own lock.
		if(includeMapData && map.size() != 0){
			StringBuffer sb = new StringBuffer();
			synchronized(map){
				Iterator<String> itor = map.keySet().iterator();
				while(itor.hasNext()){
					sb.append(map.get(itor.next()).toJson() + ",");
				}
				map.clear();
			}
			ret = sb.toString();
		}
		return ret;
	}
	
}
