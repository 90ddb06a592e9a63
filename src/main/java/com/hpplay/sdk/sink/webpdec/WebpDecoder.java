/*
 * Wraps a native WebP decoder from the lbwebpdec library, which is loaded when the class
 * initializes. create hands the path, type, new object and listener to native code and keeps the
 * returned context. destroy releases that context.
 */
package com.hpplay.sdk.sink.webpdec;

import android.graphics.Bitmap;

public class WebpDecoder {
	static {
		System.loadLibrary("lbwebpdec");
	}

	public static final int CODE_ONE	= 1;
	public static final int CODE_TWO	= 2;
	public static final int CODE_THREE	= 3;
	public static final int CODE_FOUR	= 4;
	public static final int CODE_FIVE	= 5;
	public static final int CODE_SIX	= 6;
	public static final int CODE_SEVEN	= 7;
	public static final int CODE_EIGHT	= 8;
	public static final int CODE_NINE	= 9;
	public static final int CODE_TEN	= 10;

	/**
	 * Native decoder handle; 0 means none exists.
	 */
	private long context;

	private static native long _native_decode_create(String path, int type, WebpDecoder decoder, OnWebpAvailableListener listener);

	private static native void _native_decode_destroy(long nativeCtx);

	private WebpDecoder() {
	}

	public static WebpDecoder create(String path, int type, OnWebpAvailableListener listener) {
		WebpDecoder that = new WebpDecoder();
		that.context = _native_decode_create(path, type, that, listener);
		// A zero context means native creation failed, so null is returned.
		return that.context == 0 ? null : that;
	}

	public static void destroy(WebpDecoder that) {
		if (that == null) {
			return;
		}

		if (that.context == 0) {
			return;
		}

		_native_decode_destroy(that.context);
		// Zeroing the handle makes a repeated destroy do nothing.
		that.context = 0;
	}

	public interface OnWebpAvailableListener {
		void onError(int code);

		Bitmap getBitmap(int width, int height);

		void onAvailable(Bitmap bitmap);

		void onFinish();
	}
}
