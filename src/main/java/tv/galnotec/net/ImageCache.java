/*
 * Fetches bitmaps by URL and keeps one PNG per URL in a subdirectory of the app cache directory,
 * named by the MD5 of the trimmed URL. getHttpBitmapCache is the only entry point. On first use it
 * creates the directory; on later calls it first runs clearCache. It then reads the cached file,
 * or downloads the image and saves it. Pruning runs only when the file count reaches maxImages or
 * free data space is at most 5 MB. Even then it deletes only files older than cacheExpiredDays.
 */
package tv.galnotec.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.galnotec.Utils;

public class ImageCache {
	/**
	 * The defaults (7 days, 1000 files) apply when the two-argument constructor is used.
	 */
	private int cacheExpiredDays = 7;
	private int maxImages = 1000;
	private String cachePath;
	
	public ImageCache(Context ctx,String appName){
		cachePath = ctx.getCacheDir().getAbsolutePath()+"/"+appName;
	}
	
	public ImageCache(Context ctx,String appName,int cacheExpiredDays,int maxImages){
		cachePath = ctx.getCacheDir().getAbsolutePath()+"/"+appName;
		this.cacheExpiredDays = cacheExpiredDays;
		this.maxImages = maxImages;
	}

	/**
	 * Returns null if the download yields nothing or any step throws; errors are printed, not
	 * rethrown. A zero-length file counts as a miss, so an empty write is fetched again.
	 */
	public Bitmap getHttpBitmapCache(String url){
		if(url!=null) url = url.trim();
		Bitmap bitmap = null;
		try {
			String fileName = Utils.md5(url);
			File f = new File(cachePath);
			if (!f.exists()) {
				f.mkdir();
			}else{
				clearCache();
			}
			String cacheName = cachePath+"/"+fileName;
			File file = new File(cacheName);
			if (file.exists() && file.length()>0) {
				bitmap = Utils.getLoacalBitmap(cacheName);
			} else {
				bitmap = Utils.getHttpBitmap(url,20);
				saveBitmap2Cache(bitmap, cacheName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * A null bitmap writes no file, so the next request for that URL downloads it again.
	 */
	private void saveBitmap2Cache(Bitmap bitmap, String cacheName) throws IOException {
		if (bitmap != null) {
			File f = new File(cacheName);
			f.createNewFile();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * internal store size
	 *
	 * @return MB
	 */
	private int freeSpaceOnData() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Available blocks times block size, divided by 1 MiB and truncated; for example, 1000
		// blocks of 4096 bytes is about 3.9 MB, which becomes 3 and triggers pruning.
		double freeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / (1024 * 1024);
		return (int) freeMB;
	}
	/**
	 * 清空缓存策略,留下还没有过期的图片
	 */
	private void clearCache() {
		File dir = new File(cachePath);
		File[] files = dir.listFiles();
		//如果数量超过上限或或内部空间小于5M
		if(files!=null && (files.length >= maxImages || freeSpaceOnData()<=5)) {
			for (File file : files) {
				if (isExpired(file)) {
					file.delete();
				}
			}
		}
	}
	/**
	 * 判断缓存的文件是否过期
	 * @param file
	 * @return true 过期 false 没过期
	 */
	private boolean isExpired(File file) {
		long currentTime = System.currentTimeMillis();
		long fileTime = file.lastModified();
		// Integer division drops partial days: a file 7.9 days old gives 7, which is not expired
		// under the default 7. Eight full days are needed, and abs treats future timestamps the
		// same way.
		long diff = (currentTime - fileTime) / (1000 * 60 * 60 * 24);
		return Math.abs(diff) > cacheExpiredDays;
	}
}
