/*
 * Shared static values: two OkHttp media types parsed once at class load, and two public text
 * fields that any code can overwrite.
 */
package com.jalneno.baijiacaifu.smartbook.info;

import com.squareup.okhttp.MediaType;

public class Constants {
	public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
	public static final MediaType markdownMediaType = MediaType.parse("text/x-markdown; charset=utf-8");
	public static String sharedText;
	public static String sharedTextSecond;
}
