/*
 * Shows an about screen with the installed app version and three document links. A single click
 * handler routes each tapped view by id: the back button closes the screen, and the disclaimer,
 * user agreement and privacy policy rows each open AllWebActivity with WEB_URL and TITLE extras.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import org.json.JSONException;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_version;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_mzsm:
			// AllWebActivity reads these two extras by exact key name, so the keys must match its
			// getStringExtra calls.
			startActivity(new Intent(context, AllWebActivity.class).putExtra("WEB_URL", "https://agreements.example/AppAgreement/disclaimer").putExtra("TITLE", "免责声明"));
			break;
		case R.id.tv_yhxy:
			startActivity(new Intent(context, AllWebActivity.class).putExtra("WEB_URL", "https://agreements.example/AppAgreement/userAgreement").putExtra("TITLE", "用户协议"));
			break;
		case R.id.tv_yszc:
			startActivity(new Intent(context, AllWebActivity.class).putExtra("WEB_URL", "https://agreements.example/AppAgreement/privacyPolicy").putExtra("TITLE", "隐私政策"));
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		// Registers this activity as the listener for the four ids that onClick handles.
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		findViewById(R.id.tv_mzsm).setOnClickListener(this);
		findViewById(R.id.tv_yhxy).setOnClickListener(this);
		findViewById(R.id.tv_yszc).setOnClickListener(this);

		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setTypeface(ApplicationClass.DINM);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			// The version name comes from the package manager for this app's own package; for
			// example, "1.2.0" shows as "1.2.0beta" with no space between them.
			tv_version.setText(versionName + "beta");
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the label keeps whatever text the layout gave it.
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void navigateTo(Class<?> clazz, Bundle bundle) {
	}

	@Override
	public String buildRequestJson() throws JSONException {
		return null;
	}
}
