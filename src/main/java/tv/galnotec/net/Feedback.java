/*
 * Submits live-channel feedback to a fixed HTTP endpoint and fetches notice lines from it through
 * one lazily created shared instance. getType derives the build type from the app's package name,
 * and the default type gets neither submission nor notices. feedbackLive posts one of the 800-802
 * status constants to a Handler from its own thread, while getFeedbackNotice blocks its caller.
 */
package tv.galnotec.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONTokener;

import tv.galnotec.DeviceUtils;
import tv.galnotec.Utils;
import tv.galnotec.app.WoboApplication;
import tv.galnotec.model.FeedbackLive;

/**
 * 反馈信息
 */
public class Feedback {
	private static Feedback feedBack = null;
	
	/**
	 * 反馈成功
	 */
	public static final int FEEDBACK_STATUS_SUCCESS = 800;
	
	/**
	 * 反馈失败
	 */
	public static final int FEEDBACK_STATUS_FAILED = 801;

	/**
	 * 不支持反馈
	 */
	public static final int FEEDBACK_STATUS_NOSUPPORT = 802;
	
	/**
	 * 默认版本
	 */
	public static final String FEEDBACK_TYPE_DEFAULT = "default";
	
	/**
	 * 直播版本
	 */
	public static final String FEEDBACK_TYPE_LIVE = "live";
	
	/**
	 * 点播版本
	 */
	public static final String FEEDBACK_TYPE_VIDEO = "video";
	
	/**
	 * cpuid
	 */
	private static String cpuid;
	
	/**
	 * Reads the CPU id once when the single instance is built and keeps it in the static cpuid
	 * field for every request.
	 */
	private Feedback() {
		cpuid = DeviceUtils.getCPUID();
	}

	public static Feedback instance() {
		if (null == feedBack) {
			feedBack = new Feedback();
		}
		return feedBack;
	}

	@SuppressLint("UseSparseArrays")
	public Map<Integer, String> getFeedbackCodeList() {
		Map<Integer, String> mapCode = new LinkedHashMap<Integer, String>();
		mapCode.put(1, "音画不同步");
		mapCode.put(2, "画面卡顿，缓冲次数太多");
		mapCode.put(3, "严重滞后于实际节目（滞后超过10分钟）");
		mapCode.put(5, "有声音无画面，或者出现花屏现象");
		mapCode.put(7, "重复播放同一段或多段节目");
		mapCode.put(8, "播放版权广告或提示版权相关问题");
		
		// Reference comparison works here because getType always returns one of these constant
		// objects.
		if (getType() == FEEDBACK_TYPE_LIVE) {
			mapCode.put(4, "提示无法播放或视频已失效");
			mapCode.put(6, "播放的电视台名称与实际不符");
		}
		
		mapCode.put(20, "其它");
		return mapCode;
	}

	/**
	 * 提交直播版反馈信息
	 */
	public void feedbackLive(final FeedbackLive live, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				// This check runs on the worker thread, so even NOSUPPORT arrives as an
				// asynchronous message; each call posts exactly one status.
				if (getType() == FEEDBACK_TYPE_DEFAULT) {
					handler.sendEmptyMessage(Feedback.FEEDBACK_STATUS_NOSUPPORT);
					return;
				}
				
				String url = "http://feedback.example/feedback/feedback.aspx";
				try {
					if (post(url, live)) {
						handler.sendEmptyMessage(Feedback.FEEDBACK_STATUS_SUCCESS);
					} else {
						handler.sendEmptyMessage(Feedback.FEEDBACK_STATUS_FAILED);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(Feedback.FEEDBACK_STATUS_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 调用post请求的方法 
	 * @param url 
	 * @param live
	 * 
	 * @return
	 */
	private boolean post(String url, FeedbackLive live) {
		// 1.使用HttpPost对象设置发送地址
		HttpPost httpRequest = new HttpPost(url);

		/*
		 * 2.使用NameValuePair来保存要传递者Post参数 ，列表中的元素相当于form元素的name,value
		 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form fields are cpuid, the entry's JSON and a fixed type of live, regardless of
		// getType.
		params.add(new BasicNameValuePair("cpuid", cpuid));
		params.add(new BasicNameValuePair("json", live.toJson()));
		params.add(new BasicNameValuePair("type", FEEDBACK_TYPE_LIVE));

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			/* 3.设置请求参数编码字符 */
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			/* 4.发送请求并等待相应 */
			HttpResponse httpResponse = client.execute(httpRequest);
			 /* 5.若状态码为200，判断返回的信息时候匹配*/
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 6.返回post请求服务器端的返回页面 */
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("upload", live.toJson() + "  status:" + strResult);
				// Success needs both HTTP 200 and a body equal to success ignoring case; other
				// status codes fall through to false.
				return strResult.equalsIgnoreCase("success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return false;
	}

	/**
	 * 获取提示列表
	 * 
	 * @return
	 */
	public List<String> getFeedbackNotice() {
		List<String> list = new ArrayList<String>();
		if (getType() == FEEDBACK_TYPE_DEFAULT) {
			return list;
		}
		
		int timeOut = 20;
		// Queries the same endpoint with GET, carrying cpuid and the current type.
		String requestUrl = "http://feedback.example/feedback/feedback.aspx?"
				+ "cpuid=" + cpuid + "&type=" + getType();
		
		String json;
		try {
			json = Utils.getHtml(requestUrl, timeOut);
			JSONTokener jsonParser = new JSONTokener(json);
			JSONArray arr = (JSONArray) jsonParser.nextValue();
			// Stops at the first null element and skips duplicates, so ["a", "a", null, "b"]
			// yields just ["a"].
			for (int i = 0; i < arr.length()
					&& !arr.isNull(i); i++) {
				if (!list.contains(arr.getString(i))) {
					list.add(arr.getString(i));
				}
			}
		} catch (Exception e) {
			// Any exception, such as a response that is not a JSON array, returns whatever was
			// collected so far.
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	/**
	 * 获取当前版本类型
	 * @return
	 */
	private String getType() {
		String type = FEEDBACK_TYPE_DEFAULT;
		
		String pkgName=WoboApplication.getAppContext().getPackageName();
		// One package name selects live and another selects video, compared ignoring case; every
		// other package stays default.
		if(pkgName.equalsIgnoreCase("tv.galnotec.live")){
			//直播
			type = FEEDBACK_TYPE_LIVE;
		}
		else if(pkgName.equalsIgnoreCase("com.brinorix.tvbox.plugin")){
			//点播
			type = FEEDBACK_TYPE_VIDEO;
		}
		
		return type;
	}
}
