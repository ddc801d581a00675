/*
 * Tests host reachability by running the system ping once, either synchronously with ping or on a
 * new thread via startChecknet, which posts what=resultId and arg1=1 or 0 to the handler.
 */
package tv.galnotec.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class CheckNetByPingUtils {
	private static String TAG = "CheckNetByPingUtils";
	
	private static class isReachableThread extends Thread {

		private Handler handler; // 消息传递处理handler
		private int resultId;	//定义结果的resultId
		private String host = "";
		private boolean reachable = false;
		public isReachableThread(String host, Handler handler, int resultId) {
			this.handler = handler;
			this.resultId = resultId;
			this.host = host;
		}

		/**
		 * 发送网络状态
		 * @param connect
		 */
		private void sendMsgToCheckWebserverHandler(int connect) {
			Message msg = new Message();
			msg.what = resultId;
			msg.arg1 = connect;
			handler.sendMessage(msg);
		}
		
		@Override
		public void run(){
			reachable = ping(host);
			sendMsgToCheckWebserverHandler(reachable ? 1 : 0);
		}
		
	}
	
	/**
	 * 用ping命令检测host是否可达
	 */
	public static boolean ping(String host) {
         boolean result = false;
         Process p=null;
         try {
			String cmd = "ping -c 1 " + host;// 网址

			p = Runtime.getRuntime().exec(cmd);
			Log.i(TAG, "cmd :" + cmd);
			// Waits for the ping process to exit; exit status 0 means a reply came back, and any
			// other status leaves result false.
			int status = p.waitFor();
			if (status == 0) {
			    result = true;
			}
			Log.i(TAG, "ping_0 resault:"+result);
		 } catch (IOException e1) {
			 // If the process cannot start or the wait is interrupted, the host is reported
			 // unreachable; the finally block still destroys the process.
			 return result;
		 } catch (InterruptedException e2) {
			 return result;
		 }finally{
			if(p!=null)
				p.destroy();//结束进程
		 }
		 return result;
	}
	
	/**
	 * 检查是否可以ping通
	 * @param host		ping 的host
	 * @param handler	结果返回的handler
	 * @param resultId	用以区分是哪次检测
	 */
	public static void startChecknet(String host, Handler handler, int resultId) {
	    new isReachableThread(host, handler, resultId).start();
	}
	
}
