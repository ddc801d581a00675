// Stand-in for the old Aliyun OSS SDK's response (com.aliyun.oss.module.Response), which is no
// longer served: the status code and headers of one request to the folder store of OSSClient.
package com.aliyun.oss.module;

import java.util.Map;

public class Response {
	private int mStatusCode;
	private Map<String, String> mHeaders;

	public Response(int statusCode, Map<String, String> headers) {
		mStatusCode = statusCode;
		mHeaders = headers;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
