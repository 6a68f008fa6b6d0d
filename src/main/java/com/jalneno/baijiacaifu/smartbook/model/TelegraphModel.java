/*
 * Every field is a string named after its JSON key and has a getter but no setter. A key missing
 * from the JSON leaves its field null. reading_num is kept as text, not as a number.
 */
package com.jalneno.baijiacaifu.smartbook.model;

/**
 * One news flash, filled by Gson from the JSON keys.
 */
public class TelegraphModel {
	private String data_id;
	private String ctime;
	private String date;
	private String week;
	private String time;
	private String content;
	private String title;
	private String color;
	private String reading_num;

	public String getData_id() {
		return data_id;
	}

	public String getCtime() {
		return ctime;
	}

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public String getReading_num() {
		return reading_num;
	}
}
