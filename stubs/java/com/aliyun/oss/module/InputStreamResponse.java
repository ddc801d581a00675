// Stand-in for the old Aliyun OSS SDK's object download response, which is no longer served:
// either a stream over the object or, on failure, the OSS XML error message and no stream.
package com.aliyun.oss.module;

import java.io.InputStream;
import java.util.Map;

public class InputStreamResponse extends Response {
	private InputStream mInputStream;
	private String mErrorMessage;

	public InputStreamResponse(int statusCode, Map<String, String> headers,
			InputStream inputStream, String errorMessage) {
		super(statusCode, headers);
		mInputStream = inputStream;
		mErrorMessage = errorMessage;
	}

	/** The object's bytes, or null when the request failed. */
	public InputStream getInputStream() {
		return mInputStream;
	}

	/** The <Error> XML of a failed request, or null. */
	public String getErrorMessage() {
		return mErrorMessage;
	}
}
