/*
 * Plain entity for one LOCAL_DATA row. id is the row key and stays null until an insert through
 * LocalDataDao sets it; request and result are stored as text.
 */
package com.jalneno.baijiacaifu.smartbook;

/**
 * 本地缓存：请求报文与解密后的返回报文（greenDAO 实体）
 */
public class LocalData {

	/**
	 * Null before insert; updateKeyAfterInsert then fills it with the new row id.
	 */
	private Long id;
	private String request;
	private String result;

	public LocalData() {
	}

	public LocalData(Long id, String request, String result) {
		this.id = id;
		this.request = request;
		this.result = result;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
