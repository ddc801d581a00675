/*
 * Turns a list of media urls, with optional per-item duration strings, into playlist files in the
 * app cache dir, so the player can be given fewer entries than there are items. The constructor
 * reads the chip type once: chips whose type starts with "sun" take the AllWinner path, all others
 * the RockChip path. Call setUrls and, if wanted, setDurations before build(). Each path returns
 * the original list whenever it cannot or need not write a file.
 */
package tv.galnotec.app;

import android.content.Context;
import android.os.FileUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import tv.galnotec.DeviceUtils;

public class MediaListFileBuilder {
	private static final String TAG = "MediaListFileBuilder";
	private String chipType;
	private boolean isAllWinner;
	private Context context;
	private List<String> urls;
	private List<String> durations;
	private static final String HISIPLAY = "#HISIPLAY\r\n";
	private static final String HISIPLAY_START_SEAMLESS = "#HISIPLAY_START_SEAMLESS\r\n";
	private static final String HISIPLAY_STREAM = "#HISIPLAY_STREAM:";
	private static final String HISIPLAY_ENDLIST = "#HISIPLAY_ENDLIST\r\n";

	public MediaListFileBuilder(Context context) {
		this.context = context;
		this.chipType = DeviceUtils.getChipType();
		// A null chip type counts as not AllWinner, so it goes to the RockChip path.
		this.isAllWinner = chipType != null && chipType.startsWith("sun");
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public void setDurations(List<String> durations) {
		this.durations = durations;
	}

	public List<String> build() {
		List<String> usedDurations = null;
		// Durations are passed on only when the device can use the #HISIPLAY format; otherwise
		// they are null, and each path falls back as below.
		if (DeviceUtils.canUseHisplay()) {
			usedDurations = durations;
		}
		return isAllWinner ? createAllWinnerPlayList(urls, usedDurations) : createRockChipPlayList(urls, usedDurations);
	}

	private List<String> createAllWinnerPlayList(List<String> urls, List<String> durations) {
		if (urls == null || urls.size() <= 1) {
			return urls;
		}
		// Durations are used only when there is one per url; otherwise the urls are split into
		// plain list files.
		if (durations != null && durations.size() == urls.size()) {
			return createPlayListWithDurations(urls, durations, "http://", ".list");
		} else {
			return createAllWinnerPlayList(urls);
		}
	}

	private List<String> createRockChipPlayList(List<String> urls, List<String> durations) {
		// No prefix, .m3u8 extension. With null or mismatched durations this returns the urls
		// unchanged, so the RockChip path writes nothing.
		return createPlayListWithDurations(urls, durations, "", ".m3u8");
	}

	/**
	 * Writes a #HISIPLAY playlist to a fixed cache file, overwriting the previous one. Returns a
	 * one-entry list of pathPrefix plus that path. Returns urls unchanged when durations are
	 * missing, the counts differ, there is at most one url or the file cannot be written.
	 */
	private List<String> createPlayListWithDurations(List<String> urls, List<String> durations, String pathPrefix, String extension) {
		if (urls == null || durations == null || urls.size() <= 1) {
			return urls;
		}
		if (urls.size() != durations.size()) {
			return urls;
		}
		// The name depends only on the extension, so each call overwrites the file written by the
		// previous call.
		String fileName = context.getCacheDir().getAbsolutePath() + "/tmpfile" + extension;
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(fileName))) {
			buf.write(HISIPLAY);
			buf.write(HISIPLAY_START_SEAMLESS);
			for (int i = 0; i < urls.size(); i++) {
				buf.write(HISIPLAY_STREAM);
				String duration = durations.get(i);
				// Only the whole part of the duration is written: "95.40" becomes "95", and "
				// 12.7" becomes " 12" and then "12" after trim.
				if (duration.contains(".")) {
					duration = duration.split("\\.")[0];
				}
				duration = duration.trim();
				buf.write(duration);
				buf.write(",\r\n");
				buf.write(urls.get(i));
				buf.write("\r\n");
			}
			buf.write(HISIPLAY_ENDLIST);
			buf.flush();
			buf.close();
			// Makes the file readable by other processes. A failure here is caught like a write
			// failure and returns the original urls.
			Runtime.getRuntime().exec("chmod 644 " + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return urls;
		}
		List<String> playList = new ArrayList<String>(1);
		playList.add(pathPrefix + fileName);
		return playList;
	}

	/**
	 * 把播放列表写入一个列表文件，每行一个 mrl，返回 http:// 加文件路径形式的 mrl，
	 * 相当于一个列表；写入或设权限失败时返回 null
	 */
	private String createAllWinnerUrl(List<String> mrls, String fileName) {
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(fileName))) {
			for (int i = 0; i < mrls.size(); i++) {
				Log.d(TAG, "write i=" + i + ": " + mrls.get(i));
				buf.write(mrls.get(i));
				buf.newLine();
			}
			buf.flush();
			buf.close();

			// 添加读权限
			if (FileUtils.setPermissions(fileName, FileUtils.S_IRUSR | FileUtils.S_IWUSR | FileUtils.S_IRGRP | FileUtils.S_IROTH, context.getApplicationInfo().uid, -1) != 0)
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return "http://" + fileName;
	}

	/**
	 * 采用 http:// 方案，把mrl里的所有串都写到列表文件里，将这些列表文件作为列表返回 如果列表太长，会分到多个文件中
	 * 有文件写不成时原样返回 mrls
	 */
	private List<String> createAllWinnerPlayList(List<String> mrls) {
		if (mrls == null || mrls.size() <= 1) {
			return mrls;
		}
		// Files are named l0.list, l1.list and so on in the cache dir, one per group, and are
		// overwritten on each call.
		String filePrefix = context.getCacheDir().getAbsolutePath() + "/l";
		String extension = ".list";
		List<String> newMrls = new ArrayList<String>();

		int[] sizes = calculateSubListSizes(mrls.size(), 200);
		int index = 0;
		for (int i = 0; i < sizes.length; i++) {
			// Group i covers mrls[index, index + sizes[i]), so the groups are consecutive and
			// together cover the whole list.
			String url = createAllWinnerUrl(mrls.subList(index, sizes[i] + index), filePrefix + i + extension);
			// If any group fails, the whole original list is returned; group files already written
			// are left on disk.
			if (url == null) {
				return mrls;
			}
			newMrls.add(url);
			index += sizes[i];
		}
		return newMrls;
	}

	/**
	 * 尽量把列表平均分组，不能平均时余数分给前面的组
	 */
	private int[] calculateSubListSizes(int size, int desiredSize) {
		// There is always one more group than size / desiredSize, so no group exceeds desiredSize:
		// 401 items with a desired size of 200 give 601/200 = 3 groups of 133, remainder 2, hence
		// [134, 134, 133]; 200 items give 2 groups of 100.
		int numOfSubList = (size + desiredSize) / desiredSize;
		int minSizeOfSubList = size / numOfSubList;
		int remainder = size - minSizeOfSubList * numOfSubList;
		int[] subListSizes = new int[numOfSubList];
		for (int i = 0; i < numOfSubList; i++) {
			// The remainder goes one item at a time to the first groups, so group sizes differ by
			// at most one.
			subListSizes[i] = minSizeOfSubList + (remainder > 0 ? 1 : 0);
			remainder--;
		}
		return subListSizes;
	}
}
