// Stand-in for the old Aliyun OSS SDK's listing entry, which is no longer served: one object's
// key, size and time of last change.
package com.aliyun.oss.module;

import java.util.Date;

public class ObjectMeta {
	private String mKey;
	private long mSize;
	private Date mLastModified;

	public ObjectMeta(String key, long size, Date lastModified) {
		mKey = key;
		mSize = size;
		mLastModified = lastModified;
	}

	public String getKey() {
		return mKey;
	}

	public long getSize() {
		return mSize;
	}

	public Date getLastModified() {
		return mLastModified;
	}
}
