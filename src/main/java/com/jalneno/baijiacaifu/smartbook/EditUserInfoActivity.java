/*
 * Lets the user edit a nickname and save it to the server. initView reads the current name from
 * the launching intent's extras, fills the field and sets an input filter chain on it. The save
 * button checks that the trimmed text is not blank. submitUpdate then AES-encrypts the JSON from
 * buildRequestJson and posts it as the para field. MyStringCallback decrypts the reply and, on
 * result "0", stores the new nickname in shared preferences under member_nick.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.widget.MyToast;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**名称：个人资料页面
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private ImageView leftButton;
    private TextView rightButton;
    String userName;
    String titleText;
    private EditText nickEdit;
    /**
     * Rejects any inserted chunk whose text contains a character from the pattern's ranges, and
     * shows a toast. The matcher runs over the whole source, not only start to end, so a single
     * match drops the entire paste. Returning null keeps the input as typed. It comes first in the
     * array set in initView, ahead of LengthFilter(12), which then caps the field at 12 chars.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                Toast.makeText(context,"不支持输入表情",Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }
    };
    @Override
    @SuppressLint("WrongViewCast")
    public void initView() {
        // getExtras() must not be null, so this screen has to be launched with an extras bundle.
        // Without USER_NAME, userName stays null and setText(null) shows an empty field.
        if(getIntent().getExtras().getString("USER_NAME")!=null){
            userName=getIntent().getExtras().getString("USER_NAME");
        }
        titleText="昵称";
        leftButton=(ImageView)findViewById(R.id.title_left_btn);
        rightButton=(TextView)findViewById(R.id.title_right_btn);
        titleView = (TextView) findViewById(R.id.title_textview);
        nickEdit=(EditText)findViewById(R.id.et_user_info);
        titleView.setText(titleText);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        // The placeholder "未设置" means no nickname is set, so the field starts empty instead of
        // showing that text.
        if("未设置".equals(userName)){
            nickEdit.setText("");
        }else {
            nickEdit.setText(userName);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        //过滤表情
        nickEdit.setFilters(new InputFilter[]{emojiFilter,new InputFilter.LengthFilter(12)});
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_edit_user_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_btn:
                onBackPressed();
                break;
            // Saving goes ahead only when the trimmed text is non-empty, so a name made only of
            // spaces gets the toast instead. buildRequestJson trims again, so leading and trailing
            // spaces never reach the server.
            case R.id.title_right_btn:
                //提交修改
                if(!"".equals(nickEdit.getText().toString().trim())) {
                    submitUpdate();
                }else{
                    Toast.makeText(this,"请填写要修改的资料",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog before posting, and each MyStringCallback outcome dismisses it. The
     * JSON is encrypted with the key and IV string resources and sent as a single field named para
     * to the new_url resource.
     */
    private void submitUpdate(){
        loadingDialog.show();
        String para = null;
        try {
            String requestJson=buildRequestJson();
            System.out.println("++"+requestJson);
            para="para="+ AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(para)
                .build().execute(new MyStringCallback());
    }

    public class MyStringCallback extends StringCallback {
        /**
         * The activity title reads "loading..." while the request is in flight, and onAfter
         * replaces it with a fixed title.
         */
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            setTitle("loading...");
        }
        @Override
        public void onAfter() {
            super.onAfter();
            setTitle("Sample-okHttp");
        }
        @Override
        public void onResponse(String response) {
            // The reply is AES-decrypted with the same key and IV resources used for the request.
            // Any result dismisses the dialog; a failure shows the server's msg.
            try {
                String temp=AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                JSONObject jsonObject = new JSONObject(temp);
                String result=jsonObject.getString("result");
                Log.v("TAG", "修改昵称="+jsonObject.toString());
                if ("0".equals(result)) {
                    loadingDialog.dismiss();
                    // commit() writes the trimmed nickname synchronously before the toast, whose
                    // text comes from the reply's data field.
                    editor.putString("member_nick",nickEdit.getText().toString().trim()).commit();
                    MyToast.showToast(context,R.mipmap.ico_topup_succeed,jsonObject.getString("data"), Toast.LENGTH_SHORT);
                }else{
                    MyToast.showToast(context,R.mipmap.ico_topup_failure,jsonObject.getString("msg"),Toast.LENGTH_SHORT);
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void inProgress(float progress) {

        }

        @Override
        public void onError(Request request, Exception e) {
            loadingDialog.dismiss();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action","setNickname");
        // member_id falls back to "0" when none is stored.
        jsonObject.put("member_id",preferences.getString("member_id","0"));
        jsonObject.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        jsonObject.put("nick_name",nickEdit.getText().toString().trim());//昵称
        return jsonObject.toString();
    }

    @Override
    public void initData() {

    }

    @Override
    public void navigateTo(Class<?> cls, Bundle bundle) {

    }
}
