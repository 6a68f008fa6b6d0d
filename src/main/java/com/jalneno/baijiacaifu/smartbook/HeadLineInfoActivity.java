/*
 * Shows one headline item in full. initView binds the views and then calls loadDetail, which
 * AES-encrypts the JSON from buildRequestJson, including the DATA_ID extra, and posts it.
 * MyStringCallback decrypts the reply and, on result "0", fills in the reading count and the date
 * and time. It also sets a styled text made of the time followed by the content. The views must be
 * bound before loadDetail runs, because the callback writes to them.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadLineInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Made visible only after a reply with result "0", so a failed load leaves it as the layout
     * set it.
     */
    private ScrollView scrollView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private TextView numberView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("头条要闻");
        contentView = (TextView) findViewById(R.id.tv_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        numberView = (TextView) findViewById(R.id.tv_number);
        loadDetail();
    }

    private void loadDetail() {
        // Guards against a null dialog, so the request still goes out without one.
        if (loadingDialog != null) loadingDialog.show();
        String para = null;
        try {
            String requestJson = buildRequestJson();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(para)
                .build().execute(new MyStringCallback());
    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getTelegraphDetail");
        jsonObject.put("member_id", preferences.getString("member_id", "0"));         //会员id
        jsonObject.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        // data_id is the DATA_ID string extra; getStringExtra gives null when it is absent.
        jsonObject.put("data_id", getIntent().getStringExtra("DATA_ID"));
        Log.e("TAG", "头条详情=" + jsonObject.toString());
        return jsonObject.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // The back button finishes the activity directly instead of going through
                // onBackPressed.
                finish();
                break;
        }
    }

    public class MyStringCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            // Dismissed before parsing, so the dialog closes whatever the reply holds. A result
            // other than "0" changes nothing else on screen.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            try {
                String json = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                JSONObject jsonObject = new JSONObject(json);
                String result = jsonObject.getString("result");
                Log.e("TAG", "头条详情json=" + jsonObject.toString());
                if ("0".equals(result)) {
                    scrollView.setVisibility(View.VISIBLE);
                    // optJSONObject returns null when data is missing or is not an object. The
                    // next line would then throw, and the catch only prints the error.
                    JSONObject element = jsonObject.optJSONObject("data");
                    String number = element.optString("reading_num");
                    numberView.setText("阅  " + number);
                    // Date and time are joined with two spaces; optString gives an empty string
                    // for a missing key.
                    timeView.setText(element.optString("date") + "  " + element.optString("time"));
                    String time = element.optString("time");
                    String content = element.optString("content");
                    // Example: time "09:30" and content "Hi" give "09:30   Hi", so timeEnd = 5 and
                    // textEnd = 10. Indexes 0 to 5 are bold blue, and 5 to 10 (three spaces plus the
                    // content) are dark grey.
                    SpannableString spannableString = new SpannableString(time + "   " + content);
                    int timeEnd = time.length();
                    int textEnd = spannableString.length();
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5e89ff")), 0, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Both values of color give the same dark grey span over the content part.
                    if ("1".equals(element.optString("color"))) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), timeEnd, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), timeEnd, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Both parts are 17 dp, because the true argument makes AbsoluteSizeSpan read
                    // the size in device-independent pixels.
                    spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(17, true), timeEnd, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setText(spannableString);
                }
            } catch (Exception e) {
                // Any failure, from decryption to a missing field, is only printed, and the screen
                // keeps what it already showed.
                System.out.println("Exception=" + e);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            // On a network error the dialog closes and a toast appears; the views are left
            // untouched.
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initLayout() {
        // An analytics event for opening the detail is sent before the layout is set.
        MobclickAgent.onEvent(context, "News_Details_Open");
        setContentView(R.layout.activity_headline_info);
    }

    @Override
    public void initData() {

    }

    @Override
    public void navigateTo(Class<?> cls, Bundle bundle) {

    }
}
