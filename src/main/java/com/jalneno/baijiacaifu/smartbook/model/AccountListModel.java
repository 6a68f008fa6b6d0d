/*
 * Holds one account entry: a name, an account and an account type, plus an IS_CHOOSE flag whose
 * getter and setter follow the field name as written.
 */
package com.jalneno.baijiacaifu.smartbook.model;

/**
 * One account of the title-bar list; IS_CHOOSE marks the chosen one.
 */
public class AccountListModel {
	private String name;
	private String account;
	private String account_type;
	/**
	 * Starts false, so each new entry is unchosen until setIS_CHOOSE(true) marks it.
	 */
	private boolean IS_CHOOSE = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public boolean isIS_CHOOSE() {
		return IS_CHOOSE;
	}

	public void setIS_CHOOSE(boolean IS_CHOOSE) {
		this.IS_CHOOSE = IS_CHOOSE;
	}
}
