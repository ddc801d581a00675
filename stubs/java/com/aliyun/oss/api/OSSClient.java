// Stand-in for the old Aliyun OSS SDK's client (com.aliyun.oss.api.OSSClient), which is no longer
// served: an object store kept in a folder (system property oss.dir, else java.io.tmpdir/oss),
// one subfolder a bucket, object names as paths relative to it.
package com.aliyun.oss.api;

import com.aliyun.oss.module.InputStreamResponse;
import com.aliyun.oss.module.ListBucketResponse;
import com.aliyun.oss.module.ObjectMeta;
import com.aliyun.oss.module.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSSClient {
	/**
	 * Only open-ended ranges match here. The OSS service also serves bytes=a-b and bytes=-n with
	 * 206; here those give the whole object with 200.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	/** The folder store has no accounts, so the keys are not checked. */
	public OSSClient(String accessId, String accessKey) {
	}

	/** The store's folder, read at each call so that the setting can change while running. */
	private static File root() {
		return new File(System.getProperty("oss.dir",
				new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
	}

	/**
	 * Opens the object. "Range: bytes=N-" with N inside the object starts the stream at N (206);
	 * otherwise, as OSS does with a range it cannot serve, the whole object comes (200). A missing
	 * bucket or object gives 404, the OSS error XML and no stream.
	 */
	public InputStreamResponse getObjectInputStream(String bucket, String object,
			Map<String, String> headers) throws IOException {
		Map<String, String> reply = new HashMap<String, String>();
		if (!new File(root(), bucket).isDirectory())
			return new InputStreamResponse(404, reply, null, error("NoSuchBucket",
					"The specified bucket does not exist.", "BucketName", bucket));
		File file = new File(new File(root(), bucket), object);
		if (!file.isFile())
			return new InputStreamResponse(404, reply, null, error("NoSuchKey",
					"The specified key does not exist.", "Key", object));

		long length = file.length();
		long start = 0;
		int status = 200;
		String range = headers == null ? null : headers.get("Range");
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (m.matches()) {
				try {
					long n = Long.parseLong(m.group(1));
					if (n < length) {
						start = n;
						status = 206;
						reply.put("Content-Range", "bytes " + n + "-" + (length - 1) + "/" + length);
					}
				} catch (NumberFormatException e) {
					// too large a number: not a range that can be served
				}
			}
		}
		FileInputStream is = new FileInputStream(file);
		is.getChannel().position(start);
		// Only the length headers are set, whereas the service's reply also carries ETag,
		// Last-Modified and Content-Type.
		reply.put("Content-Length", String.valueOf(length - start));
		return new InputStreamResponse(status, reply, is, null);
	}

	/** The object's size in bytes; a missing object throws FileNotFoundException. */
	public long getObjectFileSize(String bucket, String object) throws IOException {
		File file = new File(new File(root(), bucket), object);
		if (!file.isFile())
			throw new FileNotFoundException("NoSuchKey: " + bucket + "/" + object);
		return file.length();
	}

	/** 200 with Content-Length when the object exists, else 404 with no headers. */
	public Response headObject(String bucket, String object, Map<String, String> headers) {
		Map<String, String> reply = new HashMap<String, String>();
		File file = new File(new File(root(), bucket), object);
		if (!file.isFile())
			return new Response(404, reply);
		reply.put("Content-Length", String.valueOf(file.length()));
		return new Response(200, reply);
	}

	/**
	 * Lists the objects whose keys start with prefix, in key order: only keys after marker, none
	 * with delimiter after the prefix, at most maxKeys of them (null means no such limit). A
	 * missing bucket throws FileNotFoundException.
	 */
	public ListBucketResponse listBucket(String bucket, String prefix, String marker,
			String delimiter, Integer maxKeys) throws IOException {
		File dir = new File(root(), bucket);
		if (!dir.isDirectory())
			throw new FileNotFoundException("NoSuchBucket: " + bucket);
		if (prefix == null)
			prefix = "";
		List<ObjectMeta> all = new ArrayList<ObjectMeta>();
		collect(dir, "", all);
		Collections.sort(all, new Comparator<ObjectMeta>() {
			public int compare(ObjectMeta a, ObjectMeta b) {
				return a.getKey().compareTo(b.getKey());
			}
		});
		List<ObjectMeta> contents = new ArrayList<ObjectMeta>();
		for (ObjectMeta meta : all) {
			String key = meta.getKey();
			if (!key.startsWith(prefix))
				continue;
			if (marker != null && key.compareTo(marker) <= 0)
				continue;
			// Keys cut at the delimiter are simply dropped, whereas the OSS service groups them
			// into CommonPrefixes.
			if (delimiter != null && delimiter.length() > 0
					&& key.indexOf(delimiter, prefix.length()) >= 0)
				continue;
			if (maxKeys != null && contents.size() >= maxKeys)
				break;
			contents.add(meta);
		}
		return new ListBucketResponse(200, new HashMap<String, String>(), contents);
	}

	private static void collect(File dir, String path, List<ObjectMeta> out) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				collect(f, path + f.getName() + "/", out);
			else
				out.add(new ObjectMeta(path + f.getName(), f.length(), new Date(f.lastModified())));
		}
	}

	private static String error(String code, String message, String tag, String value) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n"
				+ "  <Code>" + code + "</Code>\n"
				+ "  <Message>" + message + "</Message>\n"
				+ "  <" + tag + ">" + escape(value) + "</" + tag + ">\n"
				+ "</Error>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
