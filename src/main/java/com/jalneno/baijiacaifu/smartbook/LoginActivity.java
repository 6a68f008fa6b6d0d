/*
 * Login entry screen. initLayout sets the layout and initView wires the phone-login entry; tapping
 * it opens LoginPhoneActivity and finishes this screen, so back does not return here.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.stx.xhb.xbanner.OnDoubleClickListener;

import org.json.JSONException;

/**
 * 登录首页：进入手机号登录
 */
public class LoginActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_phone_login).setOnClickListener(new OnDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				navigateTo(LoginPhoneActivity.class, bundle);
				finish();
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void navigateTo(Class<?> activity, Bundle bundle) {
		// The empty shared bundle from BaseActivity goes in as extras, and
		// overridePendingTransition(0, 0) turns off the switch animation.
		startActivity(new Intent(this, activity).putExtras(bundle));
		overridePendingTransition(0, 0);
	}

	@Override
	public String buildRequestJson() throws JSONException {
		return null;
	}
}
