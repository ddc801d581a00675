// Stand-in for the old Aliyun OSS SDK's bucket listing response, which is no longer served.
package com.aliyun.oss.module;

import java.util.List;
import java.util.Map;

public class ListBucketResponse extends Response {
	private List<ObjectMeta> mContents;

	public ListBucketResponse(int statusCode, Map<String, String> headers, List<ObjectMeta> contents) {
		super(statusCode, headers);
		mContents = contents;
	}

	/** The listed objects, in key order. */
	public List<ObjectMeta> getContents() {
		return mContents;
	}
}
