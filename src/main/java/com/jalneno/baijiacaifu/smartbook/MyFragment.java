/*
 * User-centre fragment that shows the member nickname and three entries: edit the nickname, set a
 * password, and settings. The nickname comes from the static "data" preferences that login fills.
 * It is read again when the view is created, on resume and each time the fragment is shown again,
 * so a change made on another screen appears on return. Clicks are routed by view id in onClick.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;

/**
 * 用户中心：昵称、设置密码、设置
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	private TextView nicknameView;
	private TextView setPasswordView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
		setPasswordView = (TextView) view.findViewById(R.id.tv_set_pwd);
		view.findViewById(R.id.lin_nickname).setOnClickListener(this);
		setPasswordView.setOnClickListener(this);
		view.findViewById(R.id.tv_setting).setOnClickListener(this);
		showNickname();
		return view;
	}

	// 昵称在其它界面修改后，回到本页时重新读取
	@Override
	public void onResume() {
		super.onResume();
		showNickname();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showNickname();
		}
	}

	private void showNickname() {
		String nickname = preferences.getString("member_nick", "");
		// A nickname that is missing or empty shows as 未设置.
		nicknameView.setText("".equals(nickname) ? "未设置" : nickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_nickname:
			// The edit screen gets the text on display under USER_NAME, which is 未设置 when no
			// nickname is saved.
			startActivity(new Intent(context, EditUserInfoActivity.class).putExtra("USER_NAME", nicknameView.getText().toString()));
			break;
		case R.id.tv_set_pwd:
			// Reads the phone number that login saved; it is empty if none was saved.
			String phone = context.getSharedPreferences("phone_data", Context.MODE_PRIVATE).getString("member_phone2", "");
			startActivity(new Intent(context, LoginforgetPwdActivity.class).putExtra("PHONE", phone)
					.putExtra("FROM", setPasswordView.getText().toString()));
			break;
		case R.id.tv_setting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public String buildRequestJson() throws JSONException {
		return null;
	}
}
