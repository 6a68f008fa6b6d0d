package com.jalneno.baijiacaifu.smartbook.model;

/**
 * One stock pool of the setup wheel, filled by Gson; the wheel shows toString().
 */
public class Poollist {
	private String pool_id;
	private String pool_name;

	public String getPool_id() {
		return pool_id;
	}

	public String getPool_name() {
		return pool_name;
	}

	@Override
	public String toString() {
		return pool_name;
	}
}
