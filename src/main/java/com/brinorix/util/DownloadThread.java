/*
 * Downloads one OSS object into a local file on its own thread, resuming from the file's current
 * length with a Range header and reporting progress to the caller's Handler. Other threads steer
 * the loop through the volatile status field: suspendEx parks it on mControl, resumeEx wakes it,
 * and stopEx or the static StopAll end it. On low space or lost network the loop posts to
 * promptHandler, which shows dialogs and forwards STORE_FAILED or ONLINE_FAILED to the caller.
 * After a network loss or read error, status becomes DOWNLOAD_RESTART and the stream reopens at
 * completeSize.
 */
package com.brinorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import tv.galnotec.DialogUtils;
import tv.galnotec.Utils;
import tv.galnotec.app.WoboDialogInterface;

public class DownloadThread extends Thread {

	static public String		SDCARDROOT	= Environment.getExternalStorageDirectory() + "/";

	/**
	 * Codes sent to the caller's handler; STORE_FAILED, WIFI_FAILED and ONLINE_FAILED also select
	 * the branch taken in promptHandler.
	 */
	static public int STORE_FAILED = 0;
	static public int WIFI_FAILED = 1;

	static public int DOWNLOAD_WORKING = 2;
	static public int DOWNLOAD_SUSPEND = 3;
	static public int DOWNLOAD_RESTART = 4;
	static public int DOWNLOAD_STOP = 5;
	static public int DOWNLOAD_SUCCESS = 6;
	static public int DOWNLOAD_FAILED = 7;
	static public int ONLINE_FAILED = 8;

	/**
	 * These flags are static, so all instances share them; each constructor resets four of them,
	 * which means starting a new download clears an earlier StopAll.
	 */
	private static boolean	noWifiStop   = true;
	private static volatile boolean  stopAll		= false;
	private static boolean  noSpaceAlert = false;
	private static boolean sendNoWifi = false;
	private static boolean sendNoOnline = false;

	private Context		mContext;
	private Handler		mHandler;
	/**
	 * The literal is interned, so every instance locks the same monitor, and resumeEx's notifyAll
	 * wakes any suspended thread of this class.
	 */
	private String		mControl = "";
	private WoboDialogInterface mDialog;

	private volatile int		status;
	private String	mBucket;
	private String	mObject;
	private String	mPath;
	private long	totalSize = 0, completeSize = 0;

	public DownloadThread(Context context, Handler handler, String bucket, String object, String path) {
		mContext = context;
		mHandler = handler;
		mBucket = bucket;
		mObject = object;
		mPath = path;
		status = DOWNLOAD_WORKING;
		noSpaceAlert = false;
		stopAll = false;
		sendNoOnline = false;
		sendNoWifi = false;
	}

	public DownloadThread(Context context, Handler handler, String object, String path) {
		this(context, handler, OSSUtils.defaultBucket, object, path);
	}

	/**
	 * Bound to the Looper of the thread that builds this object, so dialogs appear there and not
	 * on the download thread. Any other code counts as low space, with msg.obj the Long byte count
	 * needed; noSpaceAlert limits this to one alert until the loop finds enough space again.
	 */
	private Handler promptHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == WIFI_FAILED) {
				noWifiWait();
			}
			else if (msg.what == ONLINE_FAILED) {
				noOnlineWait();
			}
			else if (noSpaceAlert == false) {
				noSpaceAlert = true;
				alert("SD卡空间只剩下" + Utils.FormatFileSize( getAvailableStore() ) + "，下载需要" + Utils.FormatFileSize((Long)msg.obj));
				mHandler.obtainMessage(STORE_FAILED, msg.obj).sendToTarget();
			}
		};
	};

	public void suspendEx() {
		status = DOWNLOAD_SUSPEND;
	}

	public void resumeEx() {
		status = DOWNLOAD_WORKING;
		synchronized ( mControl ) {
			mControl.notifyAll();
		}
	}

	public void stopEx() {
		// A suspended thread is blocked in mControl.wait(), so it is woken first; otherwise it
		// would never see DOWNLOAD_STOP.
		if(status == DOWNLOAD_SUSPEND) {
			resumeEx();
		}
		status = DOWNLOAD_STOP;
	}

	public static void StopAll() {
		stopAll = true;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getStatus() {
		return status;
	}

	public void run() {
		Map<String, String> headers = new HashMap<String, String>();
		RandomAccessFile raf = null;
		InputStream is = null;
		try {
			File file = new File(mPath);
			if(!file.getParentFile().exists()) {
				boolean created = new File(file.getParent()).mkdirs();
				Log.v("t", "" + created);
			}
			// Opening in "rwd" creates the file if missing, so the check below then holds. For
			// example, an existing 1000-byte file gives seek(1000) and "bytes=1000-", while a new
			// file gives "bytes=0-".
			raf = new RandomAccessFile(mPath, "rwd");
			if(file.exists()) {
				completeSize = file.length();
				raf.seek(completeSize);
				headers.put("Range", "bytes=" + completeSize + "-");
			}
			is = OSSUtils.getStream(mBucket, mObject, headers);
			// OSSUtils.getSize returns 0 on failure, which lands in the DOWNLOAD_FAILED branch.
			totalSize = OSSUtils.getSize(mBucket, mObject);
			if(totalSize <= 0) {
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				return;
			}
			Message msg;
			int len = 0;
			byte[] buffer = new byte[4096];
			while (status != DOWNLOAD_STOP && !stopAll) {
				// Example: with totalSize 5000 and completeSize 1000, 4000 bytes must be free;
				// with less, STORE_FAILED carries 4000 and the loop retries without reading.
				long remaining = totalSize - completeSize;
				if(remaining > getAvailableStore()) {
					promptHandler.obtainMessage(STORE_FAILED, remaining).sendToTarget();
					continue;
				}
				noSpaceAlert = false;

				if( !Utils.checkNetwork(mContext) ) {
					promptHandler.sendEmptyMessage(ONLINE_FAILED);
					// RESTART makes the stream reopen at completeSize once the network check
					// passes again.
					if( status != DOWNLOAD_STOP && !stopAll)
						status = DOWNLOAD_RESTART;
					continue;
				}
				sendNoOnline = false;

				// After waking, the loop goes on with whatever status resumeEx or stopEx set.
				synchronized( mControl ) {
					if( status == DOWNLOAD_SUSPEND ) {
						try {
							mControl.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Closes the old stream and requests the remainder from completeSize, then
				// dismisses any network dialog still showing.
				if( status == DOWNLOAD_RESTART ) {
					try {
						if (is != null) is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					headers.put("Range", "bytes=" + completeSize + "-");
					is = OSSUtils.getStream( mBucket, mObject, headers);
					status = DOWNLOAD_WORKING;
					if (mDialog != null)
						if (mDialog.isShowing()) mDialog.dismiss();
				}

				try {
					len = is.read(buffer);
					// Once completeSize reaches totalSize the loop breaks without writing; a -1
					// before that means the stream ended early, so it is reopened.
					if( completeSize < totalSize ) {
						if(len == -1) {
							status = DOWNLOAD_RESTART;
							continue;
						}

						raf.write(buffer, 0, len);
						completeSize += len;
						// obj carries the running byte total and arg1 the size of this chunk.
						msg = mHandler.obtainMessage(DOWNLOAD_WORKING);
						msg.obj = completeSize;
						msg.arg1 = len;
						mHandler.sendMessage(msg);
					} else
						break;
				} catch (Exception e) {
					e.printStackTrace();
					// A read error is a dropped connection too: reopen at completeSize.
					status = DOWNLOAD_RESTART;
				}
			}
			// A stop before all bytes arrive ends with no message to the caller.
			if( completeSize >= totalSize )
				mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			e.printStackTrace();
		} finally {
			try {
				if (raf != null) raf.close();
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void noWifiWait() {
		if( ! sendNoWifi ) {
			if( ! sendNoWifi ) sendNoWifi = true;
		}
	}

	/**
	 * sendNoOnline limits the caller message and dialog to one per outage; the loop clears it once
	 * the network check passes again.
	 */
	private void noOnlineWait() {
		if( !sendNoOnline) {
			if( !sendNoOnline ) sendNoOnline = true;
			mHandler.sendEmptyMessage(ONLINE_FAILED);
			confirmNoOnline();
		}
	}

	/**
	 * The dialog is kept in mDialog so the restart branch can dismiss it. The confirm button casts
	 * mContext to Activity, so the thread needs an Activity context.
	 */
	private void confirmNoOnline() {
		mDialog = DialogUtils.confirm(mContext, "网络连接失败，现在就进行网络设置？",
				"确定",
				"取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Activity activity = (Activity) mContext;

						Intent intent = new Intent();
						intent.setClassName("tv.galnotec.setting", "tv.galnotec.setting.wifi.WiFiActivity");
						activity.startActivity( intent );
					}

				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
	}

	private void alert(String msg) {
		DialogUtils.alert(mContext, msg );
	}

	/**
	 * Continuing clears noWifiStop and resumes this thread; cancelling stops every download
	 * through the shared stopAll flag.
	 */
	private void confirmNoWifi() {
		DialogUtils.confirm(mContext, "未检测到WiFi连接，继续下载可能产生运营商流量费用。",
				"继续下载", "取消下载",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						noWifiStop = false;
						resumeEx();
					}

				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StopAll();
					}

				});
	}

	/**
	 * Measures free space where the file will go, falling back to external storage when that
	 * directory doesn't exist yet.
	 */
	private long getAvailableStore() {
		String path = new File(mPath).getParent();
		if(new File(path).exists())
			return Utils.getAvailableStore(path);
		else
			return Utils.getAvailableStore(SDCARDROOT);
	}
}
