/*
 * Exposes a native board interface through static wrappers around one shared HWLib instance,
 * created after the jnimisc library loads. Slot 0 of the native custom-info store holds the
 * product serial number. getSerialNo reads that slot, and setSerialNo writes it and also inserts
 * an android_id row into secure settings. Callers reach slots 1 to MAX_INFO_INDEX through
 * getCustomInfo and setCustomInfo.
 */
package com.brinorix.hw;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import java.security.SecureRandom;

public class HWLib
{
	static {
		// Static blocks run in textual order, so the library is loaded before hwlib is built and
		// before any native method can be called.
		System.loadLibrary("jnimisc");
	}

	/**
	 * Highest slot open to callers; index 0 is kept for the serial number because both range
	 * checks below reject it.
	 */
	public static final int MAX_INFO_INDEX = 9;

	static private HWLib hwlib;
	static {
		hwlib = new HWLib();
	}

	/**
	 * 取出板卡ID．
	 */
	public static byte[] getBoardID()
	{
		return hwlib.ngetBoardID();
	}
	/**
	 * 转译。
	 *
	 * @param message 要转译的值
	 * @return 转译后的值
	 */
	public static byte[] translate(byte[] message)
	{
		return hwlib.ntranslate(message);
	}

	private static final String VERFILE = "/dev/ver";

	/**
	 * 取出产品序列号。
	 */
	public static String getSerialNo()
	{
		byte[] no = hwlib.ngetCustomInfo(0);
		// An absent or empty slot reads as null rather than an empty string; the bytes are decoded
		// with the platform default charset.
		return (no == null || no.length == 0) ? null : new String(no);
	}

	/**
	 * 设定产品序列号。
	 *
	 * @param no 产品序列号。
	 *   如果"no"为null，写入空值，并以板卡ID为种子随机生成android_id。
	 */
	public static boolean setSerialNo(Context context, String no)
	{
		byte[] temp;
		// With no serial given, slot 0 is cleared and android_id becomes the hex form of a long
		// drawn from SHA1PRNG seeded with the board ID, or "unknown" if the generator can't be
		// created.
		if (no == null) {
			temp = new byte[0];
			try {
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
				random.setSeed(hwlib.ngetBoardID());
				no = Long.toHexString(random.nextLong());
			} catch (Exception e) {
				no = "unknown";
			}
		} else
			temp = no.getBytes();
		// android_id is written only after the native write succeeds; the insert's result is not
		// checked, so true reflects only the slot write.
		if (hwlib.nsetCustomInfo(0, temp)) {
			Uri CONTENT_URI = Uri.parse("content://settings/secure");
			ContentValues values = new ContentValues();
			values.put(Settings.Secure.NAME, Settings.Secure.ANDROID_ID);
			values.put(Settings.Secure.VALUE, no);
			ContentResolver resolver = context.getContentResolver();
			resolver.insert(CONTENT_URI, values);
			return true;
		} else
			return false;
	}

	/**
	 * 取出用户自定义信息。
	 *
	 * @param index 索引值
	 */
	public static byte[] getCustomInfo(int index)
	{
		// For example, index 0 or 10 returns null without a native call.
		if (index <= 0 || index > MAX_INFO_INDEX)
			return null;
		return hwlib.ngetCustomInfo(index);
	}

	/**
	 * 设定用户自定义信息。
	 *
	 * @param index 索引值
	 * @param info 用户自定义信息
	 */
	public static boolean setCustomInfo(int index, byte[] info)
	{
		if (index <= 0 || index > MAX_INFO_INDEX)
			return false;
		return hwlib.nsetCustomInfo(index, info);
	}

	private native byte[] ngetBoardID();
	private native byte[] ntranslate(byte[] message);
	private native byte[] ngetCustomInfo(int index);
	private native boolean nsetCustomInfo(int index, byte[] info);
}
