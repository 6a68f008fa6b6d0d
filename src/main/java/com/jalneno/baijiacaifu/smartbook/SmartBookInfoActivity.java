/*
 * Shows one investment account's detail screen and keeps it current. loadData posts an
 * AES-encrypted request built by buildRequestJson; on the cache path a stored reply keyed by that
 * exact request string is drawn first by renderDetail, which then asks the server again.
 * MyStringCallback draws the live reply, stores it with saveLocalData and opens a WebSocket whose
 * pushes reach socketHandler and redraw the same fields on the main thread. A settings panel walks
 * strategy, then pool, then confirm over one WheelPicker fed by requestAccountSetting. A popup
 * calendar sums daily earnings per month.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.MonthCalendar;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.Poollist;
import com.jalneno.baijiacaifu.smartbook.model.Strategylist;
import com.jalneno.baijiacaifu.smartbook.model.TradingAlertsModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.DataUtils;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.utils.myLine4;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//智投详情页
public class SmartBookInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * myPoolLayout opens the settings panel when tapped and is disabled for ACCOUNT_TYPE "1";
     * myLineLayout is made visible once line data arrives; nhsyInfoLayout is the block that
     * tv_nhsy and pic_nhsy toggle.
     */
    private LinearLayout myPoolLayout,myLineLayout,nhsyInfoLayout;
    /**
     * rootLayout anchors the calendar popup; confirmStepLayout holds the panel's confirm step and
     * is swapped with setupStepLayout by tv_reset and by set_next.
     */
    private RelativeLayout rootLayout,confirmStepLayout;
    /**
     * Filled from account_info and setting_info by three renderers: socketHandler, renderDetail
     * and MyStringCallback. A field added to one of them has to be added to the other two, or a
     * cached, pushed or fresh reply will draw the screen differently.
     */
    private TextView marketValueView,currentProfitView,floatingProfitView,totalProfitView,totalMoneyView,usableMoneyView,principalView,annualizedView,successRateView,strategyNameView,poolNameTextView,tabLabel1,tabLabel2,tabLabel3,stockCountView;
    /**
     * Views of the panel's confirm step and of the expiry row; strategyView and poolNameView show
     * server names after each reply and the wheel choices once set_next reaches step 3.
     */
    TextView strategyView,poolNameView,fundsView,timeView2,fundsLabelView,remainingTimeView;
    LinearLayout timeLayout;
    private TextView titleView,goStrategyButton;
    /**
     * rightButton opens the settings panel and is hidden for ACCOUNT_TYPE "1"; rightButton2 opens
     * the profit calendar popup.
     */
    private ImageView rightButton,rightButton2;
    //年化收益说明区域是否展开
    private boolean detailsExpanded = false;
    /**
     * Only MyStringCallback gives this chart data through setData2, so cached and pushed replies
     * update the numbers beside it but not the line itself.
     */
    private myLine4 myLine4Chart;
    private TextView myLineValueView,myLineValueView2;
    /**
     * The choice being built in the settings panel; buildSettingsJson sends the two ids, and
     * setMoneySettingsCallback writes the two names to preferences and labels after a successful
     * save.
     */
    private String selectedPoolId,selectedPoolName,selectedStrategyId,selectedStrategyName;

    /**
     * monthResultView belongs to the popup's layout and is bound again each time a
     * SharePopupWindow is built, as is profitMonthView.
     */
    private TextView setTitleView,setNextButton,monthResultView;
    TextView profitMonthView;
    /**
     * finishLayout is the confirm step's done button; resetLayout is shown only when
     * available_time is zero or less, and restarts the wheel steps.
     */
    private RelativeLayout accountSetLayout,finishLayout,resetLayout;
    //账户设置环节1、2、3，默认第一步
    private int setupStep=1;
    //时间过期标识符
    private boolean timeExpired=false;
    //是否重新选择了股票池、策略包，点击完成时据此判断是否提交
    private boolean setupChanged=false;
    private LinearLayout setupStepLayout,moneyLayout;
    /**
     * The three tab fragments are created on first use (fragment1 in initView) and afterwards only
     * hidden and shown, so each keeps its state while another tab is in front.
     */
    private InfoIntelligentFragment1 fragment1;
    private InfoIntelligentFragment2 fragment2;
    private InfoIntelligentFragment3 fragment3;
    /**
     * Bound from the popup layout in setupCalendar; taps on lastMonth and nextMonth reach onClick,
     * which pages this calendar.
     */
    private MonthCalendar monthCalendar;
    /**
     * Holds only the most recent popup; a new one is built on every rightButton2 tap.
     */
    private SharePopupWindow sharePopup;
    private ImageView closeButton,tabLine1,tabLine2,tabLine3;
    /**
     * One picker shows the strategy list in step 1 and the pool list in step 2; its listener reads
     * setupStep to know which list a position belongs to.
     */
    private WheelPicker wheelPicker;

    LinearLayout calendarContainer;
    View calendarView;
    private Animation popShowAnim,popHideAnim;
    /**
     * Set by AccountSettingCallback and null until that reply parses; tv_reset checks for null
     * before using it.
     */
    private List<Strategylist> strategyList;
    /**
     * gson3 and the three TypeToken types are built once in initView; a TypeToken is needed
     * because Gson cannot learn a List's element type from the class alone.
     */
    Gson gson3;
    Type strategyListType;
    private List<Poollist> poolList;
    Type poolListType;
    Type tradingAlertsType;
    /**
     * The text sent on each socket open; connectSocket sets it before connect, so onOpen, running
     * on the socket's own thread, reads a ready value.
     */
    String socketRequest;

    /**
     * The current socket client or null; connectSocket sets it, and it is closed and cleared on
     * the back key, on title_left_btn, in onDestroy and before each reconnect.
     */
    WebSocketWorker2 webSocketWorker=null;
    /**
     * Socket text reaches the screen only through this handler. It is created with the activity,
     * so every view below is updated on that thread, whatever thread called
     * WebSocketWorker2.onMessage(String). The text travels in the Bundle under the key "INFO", and sender
     * and receiver must use the same key. Only result "0" changes the screen. The loading dialog
     * is dismissed in finally on every path.
     */
    Handler socketHandler=new Handler(){
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            Bundle b1=msg.getData();
            String message=b1.getString("INFO");
            Log.v("TAG","走势socket详情="+message);
            try {
                JSONObject wsObject=new JSONObject(message);
                String resultCode=wsObject.getString("result");
                if("0".equals(resultCode)){
                    JSONObject dataObject=wsObject.getJSONObject("data");
                    JSONObject lineData= dataObject.getJSONObject("line_data");
                    myLineLayout.setVisibility(View.VISIBLE);
                    // Unlike renderDetail and MyStringCallback, this path checks person and the
                    // length of data_x before reading the last point, so a push with an empty
                    // data_x leaves the previous value on screen.
                    if(lineData.optJSONObject("person")!=null&&lineData.optJSONObject("person").optJSONArray("data_x").length()>0){
                        // The last element of data_x is the newest point; its profit string is
                        // shown unchanged.
                        myLineValueView.setText(lineData.optJSONObject("person").optJSONArray("data_x").optJSONObject(lineData.optJSONObject("person").optJSONArray("data_x").length()-1).optString("profit"));
                        myLineValueView2.setVisibility(View.VISIBLE);
                    }

                    JSONObject accountInfo=dataObject.getJSONObject("account_info");
                    marketValueView.setText(accountInfo.optString("market_value"));
                    // Commas are removed only to read the sign; the original string, commas
                    // included, is what gets shown. For "1,234.50" the parse gives 1234.5, so the
                    // view shows "+1,234.50" in #ff5151; "-12" shows in #00d07e and "0.00" in
                    // #333333.
                    float f=Float.parseFloat(accountInfo.optString("current_profit").replace(",",""));
                    if(f>0){
                        currentProfitView.setText("+"+accountInfo.optString("current_profit"));
                        currentProfitView.setTextColor(Color.parseColor("#ff5151"));
                    }else if(f<0){
                        currentProfitView.setText(accountInfo.optString("current_profit"));
                        currentProfitView.setTextColor(Color.parseColor("#00d07e"));
                    }else{
                        currentProfitView.setText(accountInfo.optString("current_profit"));
                        currentProfitView.setTextColor(Color.parseColor("#333333"));
                    }
                    // Same sign-to-colour and plus-sign rule as current_profit, applied to
                    // floating_profit and then to total_profit.
                    float ff=Float.parseFloat(accountInfo.optString("floating_profit").replace(",",""));
                    if(ff>0){
                        floatingProfitView.setTextColor(Color.parseColor("#ff5151"));
                        floatingProfitView.setText("+"+accountInfo.optString("floating_profit"));
                    }else if(ff<0){
                        floatingProfitView.setTextColor(Color.parseColor("#00d07e"));
                        floatingProfitView.setText(accountInfo.optString("floating_profit"));
                    }else{
                        floatingProfitView.setTextColor(Color.parseColor("#333333"));
                        floatingProfitView.setText(accountInfo.optString("floating_profit"));
                    }
                    float t=Float.parseFloat(accountInfo.optString("total_profit").replace(",",""));
                    if(t>0){
                        totalProfitView.setTextColor(Color.parseColor("#ff5151"));
                        totalProfitView.setText("+"+accountInfo.optString("total_profit"));
                    }else if(t<0){
                        totalProfitView.setTextColor(Color.parseColor("#00d07e"));
                        totalProfitView.setText(accountInfo.optString("total_profit"));
                    }else{
                        totalProfitView.setTextColor(Color.parseColor("#333333"));
                        totalProfitView.setText(accountInfo.optString("total_profit"));
                    }
                    totalMoneyView.setText(accountInfo.optString("total_money"));
                    usableMoneyView.setText(accountInfo.optString("usable_money"));
                    principalView.setText(accountInfo.optString("principal"));
                    // annualized_yield only chooses the colour; no plus sign is added, and "%" is
                    // appended to the raw string.
                    float y=Float.parseFloat(accountInfo.optString("annualized_yield").replace(",",""));
                    if(y>0){
                        annualizedView.setTextColor(Color.parseColor("#ff5151"));
                    }else if(y<0){
                        annualizedView.setTextColor(Color.parseColor("#00d07e"));
                    }else{
                        annualizedView.setTextColor(Color.parseColor("#333333"));
                    }
                    annualizedView.setText(accountInfo.optString("annualized_yield")+"%");
                    // The success rate has no green case: any value that is not above zero,
                    // negative or zero, is shown in grey.
                    float l=Float.parseFloat(accountInfo.optString("successful_rate").replace(",",""));
                    if(l>0){
                        successRateView.setTextColor(Color.parseColor("#ff5151"));
                    }else{
                        successRateView.setTextColor(Color.parseColor("#333333"));
                    }
                    successRateView.setText(accountInfo.optString("successful_rate")+"%");

                    strategyNameView.setText(dataObject.optJSONObject("setting_info").optString("strategy_name"));
                    poolNameTextView.setText(dataObject.optJSONObject("setting_info").optString("pool_name"));
                    dataObject.optJSONObject("setting_info").optString("available_time");
                    // available_time is read as seconds: days are t2/86400, the hour part is
                    // t2/3600%24 and the minute part is t2/60%60.
                    long t2=Long.parseLong(dataObject.optJSONObject("setting_info").optString("available_time"));
                    Log.v("TAG","t==="+t2);
                    Log.v("TAG","t弹窗数据 天="+t2/86400);//天
                    Log.v("TAG","t弹窗数据 小时="+t2/3600%24);
                    Log.v("TAG","t弹窗数据 分钟="+t2/60%60);
                    //接口自定返回时间
                    long l2=Long.parseLong(dataObject.optJSONObject("setting_info").optString("available_time"));
                    //已过期
                    if(l2<=0){
                        timeExpired=true;
                        resetLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                    }else{//未到期
                        timeExpired=false;
                        timeLayout.setVisibility(View.VISIBLE);
                        resetLayout.setVisibility(View.GONE);
                        // Worked values: 90061 gives 90061/86400 = 1 day and 90061/3600 = 25,
                        // 25%24 = 1 hour, shown as "1天1小时后"; 7200 takes the middle branch as
                        // "2小时后"; 1500 gives 1500/60 = 25, shown as "25分钟后".
                        if(l2>86400){
                            remainingTimeView.setText((t2/86400)+"天"+t2/3600%24+"小时后");
                        }else if(l2<=86400&&l2>3600){
                            remainingTimeView.setText(t2/3600%24+"小时后");
                        }else{
                            remainingTimeView.setText(t2/60%60+"分钟后");
                        }
                    }

                    // The confirm step labels are also overwritten from the server, so a push
                    // during a wheel session replaces the names that set_next put there.
                    strategyView.setText(dataObject.optJSONObject("setting_info").optString("strategy_name"));
                    poolNameView.setText(dataObject.optJSONObject("setting_info").optString("pool_name"));
                    //有资金才显示
                    if(!"".equals(dataObject.optJSONObject("setting_info").optString("funds"))){
                        fundsView.setText(DataUtils.addComma(dataObject.optJSONObject("setting_info").optString("funds")));
                        fundsLabelView.setVisibility(View.VISIBLE);
                    }

                    //按本金确定持股数量上限
                    float principal=Float.parseFloat(accountInfo.optString("principal").replace(",",""));
                    Log.v("TAG","本金="+principal);
                    int n=0;
                    if(principal==300000f){
                        n=5;
                    }else if(300000f<principal&&principal<=1000000){
                        n=10;
                    }else{
                        n=15;
                    }
                    stockCountView.setText("("+accountInfo.optString("stock_number")+"/"+n+")");

                    // Passes the whole pushed object on to the first tab through a static
                    // listener; nothing is forwarded while that listener is null.
                    if(InfoIntelligentFragment1.socketListener!=null){
                        InfoIntelligentFragment1.socketListener.onSocketData(wsObject);
                    }
                }else if("2".equals(resultCode)){

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }finally {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the socket before finishing, so no further pushes arrive for this screen.
        // The method returns false for every key, back included, so no key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webSocketWorker!=null){
                webSocketWorker.close();
                webSocketWorker=null;
            }
            finish();
        }
        return false;
    }

    //页面中心日历
    public class SharePopupWindow extends PopupWindow {

        /**
         * Building an instance is what opens the popup: inflating, binding the calendar, sending
         * the calendar request and showing the window all happen in this constructor, and any
         * failure reaches the caller as an exception.
         */
        public SharePopupWindow(Context mContext, View parent) throws Exception {
            calendarView = View.inflate(mContext, R.layout.pop_canlendar, null);
            calendarContainer=calendarView.findViewById(R.id.lin_calendar2);
            // This empty listener makes the calendar panel consume its own taps, so they never
            // reach calendarView's listener, which would close the popup.
            calendarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            profitMonthView=calendarView.findViewById(R.id.tv_byyk);
            profitMonthView.setTypeface(ApplicationClass.DINM);
            monthResultView=calendarView.findViewById(R.id.tv_result);
            // Both calls must follow the inflate, since they use calendarView's children and the
            // reply writes into monthCalendar.
            setupCalendar();
            requestProfitCalendar();

            // 加载动画
            Animation animIn = AnimationUtils.loadAnimation(SmartBookInfoActivity.this, R.anim.slide_in_from_top);
            // animOut is final because the backdrop listener below, an anonymous class, refers to
            // it.
            final Animation animOut = AnimationUtils.loadAnimation(SmartBookInfoActivity.this, R.anim.slide_out_to_top);
            // The backdrop turns unclickable while either animation plays and clickable when it
            // ends, so a tap during a slide cannot start a second close.
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // 动画为开始时调用的函数，在UI线程中执行
                    calendarView.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 动画为结束时调用的函数，在UI线程中执行
                    calendarView.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // 动画为开始时调用的函数，在UI线程中执行
                    calendarView.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 动画为结束时调用的函数，在UI线程中执行
                    calendarView.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            // The slide-in starts before the window is shown; the end of this animation is what
            // first makes the backdrop clickable.
            calendarContainer.startAnimation(animIn);
            // 设置弹出窗体的View
            this.setContentView(calendarView);
            // 设置弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可获取焦点
            this.setFocusable(true);

            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0x0000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            // With a background set and focusable on, outside taps and the back key dismiss the
            // popup at once, without the slide-out.
            this.setOutsideTouchable(true);
            // Shown centred over the activity root at full width and height, so the transparent
            // backdrop covers the whole screen.
            showAtLocation(parent, Gravity.CENTER, 0, 0);

            //点击遮罩时收起日历并关闭窗口
            calendarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed 500 ms after the slide-out starts, on a timer and
                    // not on the animation's end.
                    calendarContainer.startAnimation(animOut);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            dismiss();
                        }
                    }, 500);
                }
            });
            // setOnClickListener has just made the backdrop clickable; this turns it off again
            // until animIn ends.
            calendarView.setClickable(false);
        }
    }

    /**
     * Must run after calendarView is inflated. Styles monthCalendar with showLunar on, so the
     * second text line of each day can carry that day's earnings, and recomputes the month total
     * on every page change.
     */
    private void setupCalendar() {
        calendarView.findViewById(R.id.lastMonth).setOnClickListener(SmartBookInfoActivity.this);
        calendarView.findViewById(R.id.nextMonth).setOnClickListener(SmartBookInfoActivity.this);

        monthCalendar=  calendarView.findViewById(R.id.monthCalendar);
        // Turns off paging by taps on the previous or next month's dates; only the lastMonth and
        // nextMonth arrows move the page.
        monthCalendar.getAttrs().lastNextMonthClickEnable=false;
        monthCalendar.getAttrs().todayCheckedBackground=R.drawable.calendar_checked;
        monthCalendar.getAttrs().defaultCheckedBackground=R.drawable.calendar_checked;
        monthCalendar.getAttrs().todayCheckedSolarTextColor=Color.parseColor("#ffffff");
        monthCalendar.getAttrs().defaultCheckedSolarTextColor=Color.parseColor("#ffffff");

        monthCalendar.getAttrs().todayCheckedLunarTextColor=Color.parseColor("#ffffff");
        monthCalendar.getAttrs().defaultCheckedLunarTextColor=Color.parseColor("#ffffff");

        monthCalendar.getAttrs().todayUnCheckedSolarTextColor=Color.parseColor("#333333");
        monthCalendar.getAttrs().defaultUnCheckedSolarTextColor=Color.parseColor("#333333");
        monthCalendar.getAttrs().lastNextMonthTextColor=Color.parseColor("#80000000");
        monthCalendar.getAttrs().showLunar=true;
        monthCalendar.getAttrs().solarTextSize= 42.0F;
        monthCalendar.getAttrs().lunarTextSize=34.0F;
        monthCalendar.getAttrs().lunarDistance=50.0F;

        // Fires whenever the shown month changes, including after the arrows page it.
        monthCalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior) {
                monthResultView.setText(year+"年"+month+"月");
                Log.d("TAG", "setOnCalendarChangedListener:::" + year + "年" + month + "月   当前页面选中 " + localDate);
                int monthProfit=0;
                // Sums every stored day whose key contains the year, a dash and the zero-padded
                // month, so for month 5 the test looks for "-05". The values hold
                // DataUtils.addCommaDots output and lose their commas before Integer.parseInt.
                // Before any reply the map is empty and the total is 0.
                for (Map.Entry entry : profitByDate.entrySet()) {
                    if(((String)entry.getKey()).contains(year+"-"+(month<10?("0"+month):month))){
                        Log.v("TAG","Key = " + entry.getKey() + ", Value = " + entry.getValue());
                        monthProfit+=Integer.parseInt(((String)entry.getValue()).replace(",",""));
                    }
                }

                // Colour rule: above zero #ff5151, below zero #57b979, zero #666666; these differ
                // from the #00d07e used for losses on the detail fields.
                profitMonthView.setText(DataUtils.addComma(monthProfit+"")+".00");
                profitMonthView.setTextColor(monthProfit>0?Color.parseColor("#ff5151"):(monthProfit<0?Color.parseColor("#57b979"):Color.parseColor("#666666")));
            }
        });
    }

    /**
     * The request string of the latest loadData; it is the cache lookup key, and MyStringCallback
     * reads it again when the reply arrives as the key saveLocalData writes under.
     */
    private String requestParams;
    /**
     * Keyed by the server's date string; the calendar callback fills both maps and
     * onCalendarChange sums profitByDate. They are never cleared, so reopening the popup
     * overwrites days already present and keeps days the server no longer sends.
     */
    Map<String, String> profitByDate=new HashMap<>();
    Map<String, Integer> colorByDate=new HashMap<>();
    /**
     * Handles the calendar reply: decrypts it, fills both maps, hands them to the calendar painter
     * and shows the current month's total.
     */
    class ProfitAndLossCalendarCallback extends StringCallback {

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();

            try {
                // The reply is AES ciphertext under the same key and iv string resources used to
                // encrypt requests.
                String decryptResult = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                if (decryptResult!=null) {
                    JSONObject rootJson = new JSONObject(decryptResult);
                    Log.v("TAG", "盈亏日历数据==" + rootJson.toString());
                    String result = rootJson.getString("result");
                    if ("0".equals(result)) {
                        // Each element gives a date string, used as the map key, and an integer
                        // earnings string.
                        JSONArray dataArray = rootJson.optJSONArray("data");
                        Log.v("TAG", "data=="+dataArray.length());
                        //设置数据
                        InnerPainter calendarPainter = monthCalendar.getCalendarPainter();
                        int monthProfit=0;
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject jsonObject=dataArray.optJSONObject(i);
                            Log.v("TAG","332="+jsonObject.optString("date")+";"+jsonObject.optString("earnings"));
                            profitByDate.put(jsonObject.optString("date"), DataUtils.addCommaDots(jsonObject.optString("earnings")));
                            // The colour comes from the raw earnings integer: positive #ff5151,
                            // negative #57b979, zero #666666.
                            colorByDate.put(jsonObject.optString("date"),Integer.parseInt(jsonObject.optString("earnings"))>0?Color.parseColor("#ff5151"):(Integer.parseInt(jsonObject.optString("earnings"))<0?Color.parseColor("#57b979"):Color.parseColor("#666666")));
                        }

                        // The maps are handed over after the loop, so the painter gets the full
                        // set at once.
                        calendarPainter.setReplaceLunarStrMap(profitByDate);
                        calendarPainter.setReplaceLunarColorMap(colorByDate);//颜色值

                        // The popup opens on the current month, so its total is computed here for
                        // today's year and month; later months are summed by onCalendarChange.
                        Calendar calendar = Calendar.getInstance();
                        int y=calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month
                        // in the date keys.
                        int m=calendar.get(Calendar.MONTH)+1;

                        monthResultView.setText(y+"年"+m+"月");
                        for (Map.Entry entry : profitByDate.entrySet()) {
                            if(((String)entry.getKey()).contains(y+"-"+(m<10?("0"+m):m))){
                                    Log.v("TAG","Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                monthProfit+=Integer.parseInt(((String)entry.getValue()).replace(",",""));
                            }
                        }
                        profitMonthView.setText(DataUtils.addComma(monthProfit+"")+".00");
                        profitMonthView.setTextColor(monthProfit>0?Color.parseColor("#ff5151"):(monthProfit<0?Color.parseColor("#57b979"):Color.parseColor("#666666")));

                    } else if ("2".equals(result)) {

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }
        }

        /**
         * A failed calendar request does nothing; the calendar keeps whatever the maps already
         * hold.
         */
        @Override
        public void onError(Request request, Exception e) {
        }
    }

    /**
     * The body is form data "para=" plus the AES ciphertext of buildProfitCalendarJson(). If
     * building or encrypting throws, encryp stays null and the call chain still runs with it.
     */
    private void requestProfitCalendar() {

        String encryp=null;
        try {
            String bodyParams=buildProfitCalendarJson();
            encryp = "para="+AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), bodyParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(encryp)
                .build()
                .execute(new ProfitAndLossCalendarCallback());
    }
    /**
     * Builds the getProfitAndLossCalendar request from the user_id extra.
     */
    public String buildProfitCalendarJson() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("action","getProfitAndLossCalendar");
        jsonObject.put("UserID",getIntent().getStringExtra("user_id"));
        Log.v("TAG","盈亏日历传参="+jsonObject);

        return jsonObject.toString();
    }

    /**
     * Created on the main thread, so a reconnect requested by the network receiver runs
     * connectSocket there; only what == 1 is acted on.
     */
    Handler reconnectHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                Log.v("TAG","重连");
                connectSocket();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before registering, so onStop, which checks it, unregisters what onStart
        // registered.
        receiverRegistered=true;
        // Android delivers the last CONNECTIVITY_ACTION broadcast on registration, so onReceive
        // can run at once with the current state.
        IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver,intentFilter);
    }

    /**
     * Guards onStop against unregistering a receiver that is not registered, which throws
     * IllegalArgumentException. The flag is cleared before the call.
     */
    boolean receiverRegistered=false;
    @Override
    protected void onStop() {
        if(receiverRegistered){
            receiverRegistered=false;
            unregisterReceiver(networkReceiver);
        }

        super.onStop();
    }

    /**
     * networkDisconnected becomes 1 on the first broadcast that reports no connectivity, and this
     * class never sets it back to 0. From then on every connected wifi or mobile broadcast,
     * including the one delivered when onStart registers again, reconnects the socket.
     */
    private MyNetworkStateChangedReceiver networkReceiver=new MyNetworkStateChangedReceiver();
    private int networkDisconnected=0;
    public class MyNetworkStateChangedReceiver extends BroadcastReceiver {
        private Context mContext = null;

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            mContext = context;
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 获取联网状态的NetworkInfo对象
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                    // EXTRA_NO_CONNECTIVITY is true only when no network is left at all; a switch
                    // from one network to another keeps it false and so does not mark a
                    // disconnect.
                    boolean isConnectFailed = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);//网络是否断开
                    boolean isFailover=intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
                    Log.v("TAG","网络断开="+isConnectFailed);
                    if(isConnectFailed){
                        networkDisconnected=1;
                    }

                    //断网后重新连上wifi或移动网络时重连socket
                    if (networkInfo != null) {

                        if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            Log.v("TAG","网络断开="+"TYPE_WIFI");
                            if(networkDisconnected==1){
                                Message message = new Message();
                                message.what = 1;
                                reconnectHandler.sendMessage(message);
                            }
                        } else if (networkInfo.getType()==ConnectivityManager.TYPE_MOBILE && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            Log.v("TAG","网络断开="+"TYPE_MOBILE");
                            if(networkDisconnected==1){
                                Message message = new Message();
                                message.what = 1;
                                reconnectHandler.sendMessage(message);
                            }

                        }


                    }
            }

            }
        }

    @Override
    public void initData() {

    }

    @Override
    public void navigateTo(Class<?> c, Bundle bundle) {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_smart_book_info);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void initView() {

        popShowAnim= AnimationUtils.loadAnimation(SmartBookInfoActivity.this,R.anim.popshow_anim6);
        popHideAnim= AnimationUtils.loadAnimation(SmartBookInfoActivity.this,R.anim.pophidden_anim6);

        gson3 = new Gson();
        strategyListType = new TypeToken<List<Strategylist>>() {}.getType();
        poolListType = new TypeToken<List<Poollist>>() {}.getType();
        tradingAlertsType = new TypeToken<List<TradingAlertsModel>>() {}.getType();

        setupStepLayout=(LinearLayout) findViewById(R.id.lin_123);
        confirmStepLayout=(RelativeLayout) findViewById(R.id.lin_4);
        closeButton=(ImageView) findViewById(R.id.pic_close);
        closeButton.setOnClickListener(this);
        moneyLayout=(LinearLayout)findViewById(R.id.lin_money);
        setTitleView=(TextView)findViewById(R.id.set_title);
        setNextButton=(TextView)findViewById(R.id.set_next);
        setNextButton.setOnClickListener(this);
        wheelPicker=(WheelPicker)findViewById(R.id.wp);
        // The picker is configured here, before requestAccountSetting supplies its data.
        setupWheelPicker();
        //左上角标题返回键
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        rootLayout=(RelativeLayout)findViewById(R.id.activity_main);
        titleView=(TextView)findViewById(R.id.title_textview);
        goStrategyButton=(TextView)findViewById(R.id.go_strategy);
        goStrategyButton.setOnClickListener(this);
        rightButton=(ImageView)findViewById(R.id.title_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setImageResource(R.mipmap.ico_details_setting);
        myPoolLayout=(LinearLayout) findViewById(R.id.lin_my_pool);
        myPoolLayout.setOnClickListener(this);
        myLineLayout=(LinearLayout) findViewById(R.id.lin_myline);
        nhsyInfoLayout=(LinearLayout) findViewById(R.id.lin_nhsy_info);
        //策略包名称
        strategyNameView=(TextView) findViewById(R.id.tv_strategy_name);
        //股票池名称
        poolNameTextView=(TextView) findViewById(R.id.tv_pool_name);
        //策略包走势线
        myLine4Chart=(myLine4)findViewById(R.id.my_line4);
        //总市值
        marketValueView=(TextView)findViewById(R.id.tv_market_value);
        marketValueView.setTypeface(ApplicationClass.DINM);
        //当日盈亏
        currentProfitView=(TextView)findViewById(R.id.tv_current_profit);
        //浮动盈亏
        floatingProfitView=(TextView)findViewById(R.id.tv_floating_profit);
        //累计盈亏
        totalProfitView=(TextView)findViewById(R.id.tv_total_profit);
        totalMoneyView=(TextView)findViewById(R.id.tv_total_money);
        totalMoneyView.setTypeface(ApplicationClass.DINM);
        //可用资金
        usableMoneyView=(TextView)findViewById(R.id.tv_usable_money);
        //本金
        principalView=(TextView)findViewById(R.id.tv_principal);
        //年化收益率
        annualizedView=(TextView)findViewById(R.id.tv_annualizedincome);
        //成功率
        successRateView=(TextView)findViewById(R.id.tv_successrate);
        currentProfitView.setTypeface(ApplicationClass.DINM);
        floatingProfitView.setTypeface(ApplicationClass.DINM);
        totalProfitView.setTypeface(ApplicationClass.DINM);
        usableMoneyView.setTypeface(ApplicationClass.DINM);
        principalView.setTypeface(ApplicationClass.DINM);
        annualizedView.setTypeface(ApplicationClass.DINM);
        successRateView.setTypeface(ApplicationClass.DINM);
        //策略走势线数值
        myLineValueView=(TextView) findViewById(R.id.myline_tv);
        myLineValueView2=(TextView) findViewById(R.id.myline_tv2);
        myLineValueView.setTypeface(ApplicationClass.DINM);

        // transaction is a field because resetTabs hides fragments through it; each tab tap begins
        // a new one, since a committed transaction cannot be committed again.
        fragmentManager=getSupportFragmentManager();
        transaction=fragmentManager.beginTransaction();

        findViewById(R.id.lin_tab1).setOnClickListener(this);
        findViewById(R.id.lin_tab2).setOnClickListener(this);
        findViewById(R.id.lin_tab3).setOnClickListener(this);
        //默认选中第一个标签，加粗
        tabLabel1=(TextView)findViewById(R.id.tv_lab1);
        tabLabel1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // stockCountView shows the "(held/cap)" label built from stock_number and principal.
        stockCountView=(TextView)findViewById(R.id.tv_lab11);
        tabLabel2=(TextView)findViewById(R.id.tv_lab2);
        tabLabel3=(TextView)findViewById(R.id.tv_lab3);
        tabLine1=(ImageView) findViewById(R.id.line1);
        tabLine2=(ImageView)findViewById(R.id.line2);
        tabLine3=(ImageView)findViewById(R.id.line3);
        findViewById(R.id.tv_nhsy).setOnClickListener(this);
        findViewById(R.id.pic_nhsy).setOnClickListener(this);

        accountSetLayout=(RelativeLayout) findViewById(R.id.rela_account_set);
        //消费点击事件，不传递给下层视图
        accountSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rightButton2=(ImageView)findViewById(R.id.title_right_btn2);

        rightButton2.setOnClickListener(this);
        strategyView=(TextView)findViewById(R.id.tv_strategy);
        poolNameView=(TextView)findViewById(R.id.tv_pool);
        fundsView=(TextView)findViewById(R.id.tv_money);
        fundsLabelView=(TextView)findViewById(R.id.tv_money2);
        resetLayout=(RelativeLayout)findViewById(R.id.tv_reset);
        resetLayout.setOnClickListener(this);
        finishLayout=(RelativeLayout)findViewById(R.id.tv_finish);
        finishLayout.setOnClickListener(this);

        remainingTimeView=(TextView)findViewById(R.id.tv_time1);
        timeView2=(TextView)findViewById(R.id.tv_time2);
        timeLayout=(LinearLayout)findViewById(R.id.lin_time);




        // ACCOUNT_TYPE "1" shows the backtest button and removes both settings entries:
        // rightButton is gone and myPoolLayout is disabled, so that type cannot open the panel
        // from either.
        if("1".equals(preferences.getString("ACCOUNT_TYPE",""))){
            goStrategyButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            myPoolLayout.setEnabled(false);
        }else{
            goStrategyButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            myPoolLayout.setEnabled(true);
        }

        titleView.setText(getIntent().getStringExtra("name"));
        myPoolLayout.setVisibility(View.VISIBLE);
        // The argument is compared with onlineState in loadData; later calls pass onlineState
        // itself to go straight to the server.
        loadData("");

        if (fragment1==null){
            //如果F1为空，则创建一个并且一个事务中添加到布局中
            fragment1=InfoIntelligentFragment1.newInstance();
            transaction.add(R.id.frame_layout,fragment1);
        }else {
            //如果F1不为空，则直接将它显示出来
            transaction.show(fragment1);
        }
        transaction.commit();

        requestAccountSetting();
    }

    /**
     * Sets the picker's look once: no cycling, no indicator or curtain, a curved wheel with the
     * atmospheric fade, and centred items.
     */
    private void setupWheelPicker() {
        wheelPicker.setCyclic(false);
        wheelPicker.isCyclic();
        // 是否有指示器
        wheelPicker.setIndicator(false);
        // 指示器颜色
        wheelPicker.setIndicatorColor(0xff123456);
        // 指示器尺寸
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setCurtain(false);
        // 设置幕布颜色
        wheelPicker.setCurtainColor(0xff777777);
        // 执行空气弥漫效果
        wheelPicker.setAtmospheric(true);
        // 设置是否为曲面
        wheelPicker.setCurved(true);
        wheelPicker.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelPicker.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // Keeps the selected id and name in step with the wheel; from step 3 on, scrolling changes
        // nothing.
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if(setupStep==1){
                    selectedStrategyId = strategyList.get(position).getStrategy_id();
                    selectedStrategyName = strategyList.get(position).getStrategy_name();
                }else if(setupStep==2){
                    selectedPoolId = poolList.get(position).getPool_id();
                    selectedPoolName = poolList.get(position).getPool_name();
                }
            }
        });
    }

    /**
     * Parses strategy_list and pool_list with gson3, preselects strategy 0 so that tapping Next
     * without scrolling still leaves a choice, and puts the strategies in the wheel. The pool list
     * reaches the wheel only when set_next moves to step 2.
     */
    class AccountSettingCallback extends StringCallback {

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            try {
                String decryptResult = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                if (decryptResult!=null) {
                    JSONObject jsonObject2 = new JSONObject(decryptResult);
                    Log.v("TAG", "账户设置数据==" + jsonObject2.toString());
                    String result = jsonObject2.getString("result");
                    if ("0".equals(result)) {
                        JSONObject dataObject = jsonObject2.optJSONObject("data");
                        strategyList=new ArrayList<>();
                        // The field is replaced by the parsed list, not merged with an earlier
                        // one.
                        strategyList = gson3.fromJson(dataObject.getString("strategy_list"), strategyListType);
                        // Expects at least one strategy, since item 0 becomes the default
                        // selection.
                        selectedStrategyId = strategyList.get(0).getStrategy_id();
                        selectedStrategyName = strategyList.get(0).getStrategy_name();
                            wheelPicker.setData(strategyList);

                            poolList=new ArrayList<>();
                        // poolList is only stored here; set_next hands it to the wheel at step 2.
                        poolList = gson3.fromJson(dataObject.getString("pool_list"), poolListType);

                    } else if ("2".equals(result)) {

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(Request request, Exception e) {
        }
    }

    private void requestAccountSetting() {
        String encryp=null;
        try {
            String bodyParams=buildAccountSettingJson();
            encryp = "para="+AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), bodyParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(encryp)
                .build()
                .execute(new AccountSettingCallback());
    }
    public String buildAccountSettingJson() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("action","getAccountSetting");
        // member_id falls back to "0" when preferences hold none.
        jsonObject.put("member_id",preferences.getString("member_id","0"));
        jsonObject.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        Log.v("TAG","账户设置接口传参="+jsonObject);

        return jsonObject.toString();
    }


    /**
     * Applies a successful save: toast the server's data text, close the panel, store the chosen
     * names in preferences, relabel, and reload through the server so the other figures reflect
     * the new setup. Result "2" shows the server's msg and leaves the panel open.
     */
    class setMoneySettingsCallback extends StringCallback {

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            try {
                String decryptResult = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                if (decryptResult!=null) {
                    JSONObject jsonObject2 = new JSONObject(decryptResult);
                    Log.v("TAG", "设置资金量、股票池、策略包三合一数据==" + jsonObject2.toString());
                    String result = jsonObject2.getString("result");
                    if ("0".equals(result)) {
                        Toast.makeText(SmartBookInfoActivity.this,jsonObject2.getString("data"),Toast.LENGTH_SHORT).show();
                        accountSetLayout.setVisibility(View.GONE);
                        editor.putString("STRATEGY_NAME",selectedStrategyName).commit();
                        editor.putString("POOL_NAME",selectedPoolName).commit();

                        strategyNameView.setText(selectedStrategyName);
                        poolNameTextView.setText(selectedPoolName);
                        loadData(onlineState);
                    } else if ("2".equals(result)) {
                        Toast.makeText(SmartBookInfoActivity.this,jsonObject2.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(Request request, Exception e) {
        }
    }

    /**
     * Only tv_finish calls this, and only when timeExpired and setupChanged are both true.
     */
    private void submitSettings() {
        String encryp=null;
        try {
            String bodyParams=buildSettingsJson();
            encryp = "para="+AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), bodyParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(encryp)
                .build()
                .execute(new setMoneySettingsCallback());
    }
    /**
     * set_type "2" carries just pool_id and strategy_id from the current selection; no funds value
     * is sent.
     */
    public String buildSettingsJson() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("action","setMoneySettings");
        jsonObject.put("member_id",preferences.getString("member_id","0"));
        jsonObject.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        jsonObject.put("set_type","2");
        jsonObject.put("pool_id",selectedPoolId);
        jsonObject.put("strategy_id",selectedStrategyId);

        Log.v("TAG","设置资金量、股票池、策略包三合一传参="+jsonObject);

        return jsonObject.toString();
    }

    @Override
    public void onClick(View v) {
        // One listener for the whole screen and for the popup's lastMonth and nextMonth arrows,
        // which setupCalendar wires to this activity.
        switch (v.getId()) {
            // Restarts the panel at step 1: the confirm step is hidden and the wheel shows the
            // strategy list again.
            case R.id.tv_reset:
                // Needs strategyList from AccountSettingCallback; before that reply, or when it
                // failed, it is null and the tap does nothing. The current wheel position is read
                // again, so the ids match what the wheel shows without waiting for the listener.
                if(strategyList==null){
                    break;
                }
                Log.v("TAG","重新选择="+strategyList.size());
                confirmStepLayout.setVisibility(View.GONE);
                setupStepLayout.setVisibility(View.VISIBLE);
                accountSetLayout.setVisibility(View.VISIBLE);
                wheelPicker.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.GONE);
                setupStep=1;
                setTitleView.setText("请选择策略包");
                wheelPicker.setVisibility(View.VISIBLE);
                wheelPicker.setData(strategyList);
                selectedStrategyId = strategyList.get(wheelPicker.getCurrentItemPosition()).getStrategy_id();
                selectedStrategyName = strategyList.get(wheelPicker.getCurrentItemPosition()).getStrategy_name();
                break;
            case R.id.tv_finish:
                // Submits only when the setup has run out and Next was tapped since the panel
                // opened; in every other case Done just closes the panel. For example, an expired
                // account after two Next taps submits, while an unexpired one never submits from
                // here.
                Log.v("TAG","tv_finish="+timeExpired+";"+setupChanged);
                if(timeExpired){
                    if(setupChanged){
                        submitSettings();
                    }else{
                        accountSetLayout.setVisibility(View.GONE);
                    }

                }else{
                    accountSetLayout.setVisibility(View.GONE);
                }


                break;
            // Opening the panel clears setupChanged but keeps setupStep and the step layouts, so
            // it shows whichever step it was left at; only tv_reset sets the step back to 1.
            case R.id.lin_my_pool:
                accountSetLayout.setVisibility(View.VISIBLE);
                setupChanged=false;
                break;
            case R.id.pic_nhsy:
            case R.id.tv_nhsy:
                if (!detailsExpanded){
                    nhsyInfoLayout.setVisibility(View.VISIBLE);
                    detailsExpanded=true;
                }else{
                    nhsyInfoLayout.setVisibility(View.GONE);
                    detailsExpanded=false;
                }
                break;
            case R.id.title_right_btn:
                accountSetLayout.setVisibility(View.VISIBLE);
                setupChanged=false;
                break;
            case R.id.title_right_btn2:
                Log.v("TAG","盈亏日历");
                try {
                    // Each tap builds and shows a new popup and sends a new calendar request; a
                    // failure during construction is only logged.
                    sharePopup = new SharePopupWindow(this,
                            rootLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
               break;
            case R.id.go_strategy:

                startActivity(new Intent(this,StrategyBacktestingActivity.class).putExtra("TITLE","中周期策略回测"));
                break;
            case R.id.title_left_btn:
                // Same teardown as the back key: the socket is closed and cleared before
                // finishing.
                if(webSocketWorker!=null){
                    webSocketWorker.close();
                    webSocketWorker=null;
                }
                finish();
                break;
            case R.id.set_next:
                // Any Next tap counts as a change, even with the wheel unmoved, so tv_finish will
                // submit if the time has run out.
                setupChanged=true;
                if(setupStep==1){
                    setTitleView.setText("请选择股票池");
                    wheelPicker.setVisibility(View.VISIBLE);
                    // Pool step: the wheel switches to poolList and the ids are read from its
                    // current position at once, so without any scroll a pool is still chosen.
                    wheelPicker.setData(poolList);
                    selectedPoolId = poolList.get(wheelPicker.getCurrentItemPosition()).getPool_id();
                    selectedPoolName = poolList.get(wheelPicker.getCurrentItemPosition()).getPool_name();
                    Log.v("TAG","475="+selectedPoolName+";"+wheelPicker.getCurrentItemPosition());
                    setupStep=2;
                }else if(setupStep==2){
                    // The confirm step shows the chosen names; a further Next tap at step 3 only
                    // sets setupChanged.
                    confirmStepLayout.setVisibility(View.VISIBLE);
                    setupStepLayout.setVisibility(View.GONE);
                    strategyView.setText(selectedStrategyName);
                    poolNameView.setText(selectedPoolName);
                    setupStep=3;
                }

                break;
            case R.id.lin_tab1:
                // Each tab begins a fresh transaction before resetTabs queues its hides on it; the
                // add or show and the commit go into that same transaction.
                transaction=fragmentManager.beginTransaction();
                resetTabs();

                tabLabel1.setTextColor(Color.parseColor("#333333"));
                tabLabel1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabLine1.setVisibility(View.VISIBLE);
                if (fragment1==null){
                    // 如果F1为空，则创建一个并且一个事务中添加到布局中
                    fragment1=InfoIntelligentFragment1.newInstance();
                    transaction.add(R.id.frame_layout,fragment1);
                }else {
                    //如果F1不为空，则直接将它显示出来
                    transaction.show(fragment1);
                }
                transaction.commit();
                break;
            case R.id.lin_tab2:
                transaction=fragmentManager.beginTransaction();
                resetTabs();
                tabLabel2.setTextColor(Color.parseColor("#333333"));
                tabLabel2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabLine2.setVisibility(View.VISIBLE);

                if (fragment2==null){
                    // 如果F2为空，则创建一个并且一个事务中添加到布局中
                    fragment2=InfoIntelligentFragment2.newInstance();
                    transaction.add(R.id.frame_layout,fragment2);
                }else {
                    //如果F2不为空，则直接将它显示出来
                    transaction.show(fragment2);
                }
                transaction.commit();
                break;
            case R.id.lin_tab3:
                transaction=fragmentManager.beginTransaction();
                resetTabs();
                tabLabel3.setTextColor(Color.parseColor("#333333"));
                tabLabel3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabLine3.setVisibility(View.VISIBLE);

                if (fragment3==null){
                    // 如果F3为空，则创建一个并且一个事务中添加到布局中
                    fragment3=InfoIntelligentFragment3.newInstance();
                    transaction.add(R.id.frame_layout,fragment3);
                }else {
                    //如果F3不为空，则直接将它显示出来
                    transaction.show(fragment3);
                }
                transaction.commit();
                break;
            case R.id.pic_close:
                // Closes the panel without touching setupStep, setupChanged or the selection.
                accountSetLayout.setVisibility(View.GONE);
                break;
            // These arrows come from the popup layout; paging fires onCalendarChange, which
            // recomputes the month total.
            case R.id.lastMonth:
                monthCalendar.toLastPager();
                break;
            case R.id.nextMonth:
                monthCalendar.toNextPager();
                break;
            default:
                break;
        }
    }

    /**
     * transaction refers to the transaction being built for the current tab change; resetTabs may
     * run only after beginTransaction has replaced it.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Hides every fragment created so far in the pending transaction and sets all three labels to
     * normal weight in #cccccc with their underlines invisible; the caller then highlights one
     * tab.
     */
    private void resetTabs() {
        if (fragment1!=null){
            transaction.hide(fragment1);
        }
        if (fragment2!=null){
            transaction.hide(fragment2);
        }
        if (fragment3!=null){
            transaction.hide(fragment3);
        }
        tabLabel1.setTypeface(null,Typeface.NORMAL);
        tabLabel2.setTypeface(null,Typeface.NORMAL);
        tabLabel3.setTypeface(null,Typeface.NORMAL);
        tabLabel1.setTextColor(Color.parseColor("#cccccc"));
        tabLabel2.setTextColor(Color.parseColor("#cccccc"));
        tabLabel3.setTextColor(Color.parseColor("#cccccc"));
        tabLine1.setVisibility(View.INVISIBLE);
        tabLine2.setVisibility(View.INVISIBLE);
        tabLine3.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // If neither back path closed the socket, it is closed here.
        super.onDestroy();
        if(webSocketWorker!=null){
            webSocketWorker.close();
            webSocketWorker=null;
        }
    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("action","getWisdomList");
        jsonObject.put("account",getIntent().getStringExtra("user_id"));
        jsonObject.put("account_type",getIntent().getStringExtra("account_type"));
        jsonObject.put("segment_type","1");
        jsonObject.put("page","1");
        jsonObject.put("member_id",preferences.getString("member_id","0"));
        jsonObject.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        jsonObject.put("line_type","1");

        Log.v("TAG","详情页接口传参="+jsonObject);

        return jsonObject.toString();
    }

    /**
     * Shows the loading dialog, then sends the request straight away when online equals
     * onlineState; otherwise it draws a cached reply if one exists and sends only when none does.
     * In the cached case renderDetail calls back here with onlineState, so the server is still
     * asked after the cached draw.
     */
    private void loadData(String online) {
        loadingDialog.show();
        String encryp=null;
        try {
            // The plain JSON is kept in requestParams before encryption, because the cache is
            // keyed on the plain text, not on the encrypted body.
            requestParams=buildRequestJson();
            encryp = "para="+AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(online.equals(onlineState)){
            OkHttpUtils.postString()
                    .mediaType(Constants.formMediaType)
                    .url(getResources().getString(R.string.new_url))
                    .content(encryp)
                    .build()
                    .execute(new MyStringCallback());//查询数据
        }else{
            //先查本地缓存，没有再请求接口
            localDataList = getLocalDataDao().queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(requestParams)).build().list();
            Log.v("TAG","本地="+localDataList.size());
            if(localDataList.size()>0){
                // Only the first matching row is used; saveLocalData updates that row rather than
                // adding another.
                renderDetail(localDataList.get(0).getResult());
            }else{
                try {
                    OkHttpUtils.postString()
                            .mediaType(Constants.formMediaType)
                            .url(getResources().getString(R.string.new_url))
                            .content(encryp)
                            .tag(buildRequestJson())
                            .build()
                            .execute(new MyStringCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    List<LocalData> localDataList;
    /**
     * Draws a cached reply the way MyStringCallback draws a live one, but without chart data and
     * without opening the socket; both come from the live reply that its closing
     * loadData(onlineState) call brings.
     */
    public void renderDetail(String result){
        try{
            if(result!=null){
                JSONObject jsonObject=new JSONObject(result);
                Log.v("TAG", "详情本地接口数据==" + jsonObject.toString());
                String resultDetail=jsonObject.getString("result");
                if("0".equals(resultDetail)){
                    JSONObject dataObject=jsonObject.getJSONObject("data");
                    JSONObject lineData= dataObject.getJSONObject("line_data");
                    myLineLayout.setVisibility(View.VISIBLE);
                    myLineValueView.setText(lineData.optJSONObject("person").optJSONArray("data_x").optJSONObject(lineData.optJSONObject("person").optJSONArray("data_x").length()-1).optString("profit"));
                    myLineValueView2.setVisibility(View.VISIBLE);
                    JSONObject accountInfo=dataObject.getJSONObject("account_info");
                    marketValueView.setText(accountInfo.optString("market_value"));//详情页总市值
                    float f=Float.parseFloat(accountInfo.optString("current_profit").replace(",",""));
                    if(f>0){
                        currentProfitView.setTextColor(Color.parseColor("#ff5151"));//详情页当日盈亏
                        currentProfitView.setText("+"+accountInfo.optString("current_profit"));//详情页当日盈亏
                    }else if(f<0){
                        currentProfitView.setTextColor(Color.parseColor("#00d07e"));//详情页当日盈亏
                        currentProfitView.setText(accountInfo.optString("current_profit"));//详情页当日盈亏
                    }else{
                        currentProfitView.setTextColor(Color.parseColor("#333333"));//详情页当日盈亏
                        currentProfitView.setText(accountInfo.optString("current_profit"));//详情页当日盈亏
                    }
                    float ff=Float.parseFloat(accountInfo.optString("floating_profit").replace(",",""));
                    if(ff>0){
                        floatingProfitView.setTextColor(Color.parseColor("#ff5151"));
                        floatingProfitView.setText("+"+accountInfo.optString("floating_profit"));
                    }else if(ff<0){
                        floatingProfitView.setTextColor(Color.parseColor("#00d07e"));
                        floatingProfitView.setText(accountInfo.optString("floating_profit"));
                    }else{
                        floatingProfitView.setTextColor(Color.parseColor("#333333"));
                        floatingProfitView.setText(accountInfo.optString("floating_profit"));
                    }
                    float t=Float.parseFloat(accountInfo.optString("total_profit").replace(",",""));
                    if(t>0){
                        totalProfitView.setTextColor(Color.parseColor("#ff5151"));
                        totalProfitView.setText("+"+accountInfo.optString("total_profit"));
                    }else if(t<0){
                        totalProfitView.setTextColor(Color.parseColor("#00d07e"));
                        totalProfitView.setText(accountInfo.optString("total_profit"));
                    }else{
                        totalProfitView.setTextColor(Color.parseColor("#333333"));
                        totalProfitView.setText(accountInfo.optString("total_profit"));
                    }
                    totalMoneyView.setText(accountInfo.optString("total_money"));
                    usableMoneyView.setText(accountInfo.optString("usable_money"));
                    principalView.setText(accountInfo.optString("principal"));
                    float y=Float.parseFloat(accountInfo.optString("annualized_yield").replace(",",""));
                    if(y>0){
                        annualizedView.setTextColor(Color.parseColor("#ff5151"));
                    }else if(y<0){
                        annualizedView.setTextColor(Color.parseColor("#00d07e"));
                    }else{
                        annualizedView.setTextColor(Color.parseColor("#333333"));
                    }
                    annualizedView.setText(accountInfo.optString("annualized_yield")+"%");
                    float l=Float.parseFloat(accountInfo.optString("successful_rate").replace(",",""));
                    if(l>0){
                        successRateView.setTextColor(Color.parseColor("#ff5151"));
                    }else{
                        successRateView.setTextColor(Color.parseColor("#333333"));
                    }
                    successRateView.setText(accountInfo.optString("successful_rate")+"%");

                    Log.v("TAG","336="+dataObject.optJSONObject("setting_info"));
                    strategyNameView.setText(dataObject.optJSONObject("setting_info").optString("strategy_name"));
                    poolNameTextView.setText(dataObject.optJSONObject("setting_info").optString("pool_name"));
                    dataObject.optJSONObject("setting_info").optString("available_time");
                    long t2=Long.parseLong(dataObject.optJSONObject("setting_info").optString("available_time"));
                    Log.v("TAG","t==="+t2);
                    Log.v("TAG","t弹窗数据 天="+t2/86400);//天
                    Log.v("TAG","t弹窗数据 小时="+t2/3600%24);
                    Log.v("TAG","t弹窗数据 分钟="+t2/60%60);
                    //接口自定返回时间
                    long l2=Long.parseLong(dataObject.optJSONObject("setting_info").optString("available_time"));
                    //已过期
                    if(l2<=0){
                        timeExpired=true;
                        resetLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                    }else{//未到期
                        timeExpired=false;
                        timeLayout.setVisibility(View.VISIBLE);
                        resetLayout.setVisibility(View.GONE);
                        if(l2>86400){
                            remainingTimeView.setText((t2/86400)+"天"+t2/3600%24+"小时后");
                        }else if(l2<=86400&&l2>3600){
                            remainingTimeView.setText(t2/3600%24+"小时后");
                        }else{
                            remainingTimeView.setText( t2/60%60+"分钟后");
                        }
                    }

                    strategyView.setText(dataObject.optJSONObject("setting_info").optString("strategy_name"));
                    poolNameView.setText(dataObject.optJSONObject("setting_info").optString("pool_name"));
                    //有资金才显示
                    if(!"".equals(dataObject.optJSONObject("setting_info").optString("funds"))){
                        fundsView.setText(DataUtils.addComma(dataObject.optJSONObject("setting_info").optString("funds")));
                        fundsLabelView.setVisibility(View.VISIBLE);
                    }
                    //按本金确定持股数量上限
                    float principal=Float.parseFloat(accountInfo.optString("principal").replace(",",""));
                    Log.v("TAG","本金="+principal);
                    int n=0;
                    if(principal==300000f){
                        n=5;
                    }else if(300000f<principal&&principal<=1000000){
                        n=10;
                    }else{
                        n=15;
                    }
                    stockCountView.setText("("+accountInfo.optString("stock_number")+"/"+n+")");
                    // Refreshes from the server after the cached draw; passing onlineState takes
                    // loadData's network branch, so renderDetail is not reached again from here.
                    loadData(onlineState);
                }else if("2".equals(resultDetail)){
                    // Result "2" also leads to a server request.
                    loadData(onlineState);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }finally{
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * At most one worker is held: any previous one is closed and the field cleared
     * before a new one is built. The request is a JSON array of "getWisdomList", the user_id
     * extra, "1" and the account_type extra. For user u1 with type 2 that gives
     * ["getWisdomList","u1","1","2"].
     */
    private void connectSocket() {
        try {
            if(webSocketWorker!=null){
                webSocketWorker.close();
                webSocketWorker=null;
            }
            Log.v("TAG","请求SOCKET语句===[\"getWisdomList\",\""+getIntent().getStringExtra("user_id")+"\",\"1\",\""+getIntent().getStringExtra("account_type")+"\"]");
            socketRequest="[\"getWisdomList\",\""+getIntent().getStringExtra("user_id")+"\",\"1\",\""+getIntent().getStringExtra("account_type")+"\"]";
            // The socket address is the socket_new_url2 string resource; a malformed value ends in
            // URISyntaxException and no client is made.
            URI uri = new URI(getResources().getString(R.string.socket_new_url2));

            System.out.println("webSocket_request="+socketRequest);
            // Always true here, since the block above has just cleared the field.
            if (webSocketWorker == null) {
                Log.v("TAG","连接socket2");
                webSocketWorker = new WebSocketWorker2(uri, new Draft_17());
                // Connects on the worker's own thread; onOpen sends the request. A failed connect
                // sends nothing and no retry is queued from here.
                webSocketWorker.connect();
                Log.v("TAG","SOCKET状态2="+webSocketWorker.getReadyState());

            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Apart from onOpen, which sends the request, and onMessage(String), these methods only log and
     * set tag_ws_close or tag_ws_error to 1 in preferences. None of them reconnects; reconnects
     * come from the network receiver.
     */
    private class WebSocketWorker2 extends WebSocketClient {
        public WebSocketWorker2(URI serverURI, Draft draft) {
            super(serverURI, draft);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            System.out.println("WebSocketTopWorker_onOpen2");
            // socketRequest was set before connect, so it is ready when this runs on the client's
            // thread.
            send(socketRequest);
        }

        @Override
        public void onMessage(String s) {
            // Runs on the client's thread, so the text is wrapped in a Bundle and handed to
            // socketHandler instead of touching views here.
            Log.v("TAG", "走势socket===" + s);
            Bundle b1 = new Bundle();
            b1.putString("INFO", s);
            Message msg = new Message();
            msg.setData(b1);

            socketHandler.sendMessage(msg);
        }

        @Override
        public void onClose(int i, String s, boolean b) {
            System.out.println("WebSocketTopWorker_close2");
            editor.putInt("tag_ws_close",1).commit();
        }

        @Override
        public void onError(Exception e) {
            System.out.println("WebSocketTopWorker_onError2");
            editor.putInt("tag_ws_error",1).commit();
        }
    }


    /**
     * Handles each live detail reply: draws it, the chart through setData2 included, opens the
     * socket, and then stores the decrypted text in the cache.
     */
    class MyStringCallback extends StringCallback {

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            try {
                String decryptResult = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                if (decryptResult!=null) {
                    JSONObject jsonObject2 = new JSONObject(decryptResult);
                    Log.v("TAG", "详情页接口数据==" + jsonObject2.toString());
                    String result = jsonObject2.getString("result");
                    if ("0".equals(result)) {
                        JSONObject dataObject=jsonObject2.getJSONObject("data");
                        JSONObject lineData= dataObject.getJSONObject("line_data");
                        // The chart gets the person and index series as JSON strings, followed by
                        // the person series' end_time and start_time, in that argument order.
                        myLine4Chart.setData2(lineData.optJSONObject("person").toString(),lineData.optJSONObject("index").toString(),lineData.optJSONObject("person").optString("end_time"),lineData.optJSONObject("person").optString("start_time"));
                        myLineLayout.setVisibility(View.VISIBLE);

                        myLineValueView.setText(lineData.optJSONObject("person").optJSONArray("data_x").optJSONObject(lineData.optJSONObject("person").optJSONArray("data_x").length()-1).optString("profit"));
                        myLineValueView2.setVisibility(View.VISIBLE);
                        JSONObject accountInfo=dataObject.getJSONObject("account_info");
                        marketValueView.setText(accountInfo.optString("market_value"));//详情页总市值
                        float f=Float.parseFloat(accountInfo.optString("current_profit").replace(",",""));
                        if(f>0){
                            currentProfitView.setTextColor(Color.parseColor("#ff5151"));//详情页当日盈亏
                            currentProfitView.setText("+"+accountInfo.optString("current_profit"));//详情页当日盈亏
                        }else if(f<0){
                            currentProfitView.setTextColor(Color.parseColor("#00d07e"));//详情页当日盈亏
                            currentProfitView.setText(accountInfo.optString("current_profit"));//详情页当日盈亏
                        }else{
                            currentProfitView.setTextColor(Color.parseColor("#333333"));//详情页当日盈亏
                            currentProfitView.setText(accountInfo.optString("current_profit"));//详情页当日盈亏
                        }
                        float ff=Float.parseFloat(accountInfo.optString("floating_profit").replace(",",""));
                        if(ff>0){
                            floatingProfitView.setTextColor(Color.parseColor("#ff5151"));
                            floatingProfitView.setText("+"+accountInfo.optString("floating_profit"));
                        }else if(ff<0){
                            floatingProfitView.setTextColor(Color.parseColor("#00d07e"));
                            floatingProfitView.setText(accountInfo.optString("floating_profit"));
                        }else{
                            floatingProfitView.setTextColor(Color.parseColor("#333333"));
                            floatingProfitView.setText(accountInfo.optString("floating_profit"));
                        }
                        float t=Float.parseFloat(accountInfo.optString("total_profit").replace(",",""));
                        if(t>0){
                            totalProfitView.setTextColor(Color.parseColor("#ff5151"));
                            totalProfitView.setText("+"+accountInfo.optString("total_profit"));
                        }else if(t<0){
                            totalProfitView.setTextColor(Color.parseColor("#00d07e"));
                            totalProfitView.setText(accountInfo.optString("total_profit"));
                        }else{
                            totalProfitView.setTextColor(Color.parseColor("#333333"));
                            totalProfitView.setText(accountInfo.optString("total_profit"));
                        }
                        totalMoneyView.setText(accountInfo.optString("total_money"));
                        usableMoneyView.setText(accountInfo.optString("usable_money"));
                        principalView.setText(accountInfo.optString("principal"));
                        float y=Float.parseFloat(accountInfo.optString("annualized_yield").replace(",",""));
                        if(y>0){
                            annualizedView.setTextColor(Color.parseColor("#ff5151"));
                        }else if(y<0){
                            annualizedView.setTextColor(Color.parseColor("#00d07e"));
                        }else{
                            annualizedView.setTextColor(Color.parseColor("#333333"));
                        }
                        annualizedView.setText(accountInfo.optString("annualized_yield")+"%");
                        float l=Float.parseFloat(accountInfo.optString("successful_rate").replace(",",""));
                        if(l>0){
                            successRateView.setTextColor(Color.parseColor("#ff5151"));
                        }else{
                            successRateView.setTextColor(Color.parseColor("#333333"));
                        }
                        successRateView.setText(accountInfo.optString("successful_rate")+"%");

                        Log.v("TAG","336="+dataObject.optJSONObject("setting_info"));
                        strategyNameView.setText(dataObject.optJSONObject("setting_info").optString("strategy_name"));
                        poolNameTextView.setText(dataObject.optJSONObject("setting_info").optString("pool_name"));
                        dataObject.optJSONObject("setting_info").optString("available_time");
                        long t2=Long.parseLong(dataObject.optJSONObject("setting_info").optString("available_time"));
                        Log.v("TAG","t==="+t2);
                        Log.v("TAG","t弹窗数据 天="+t2/86400);//天
                        Log.v("TAG","t弹窗数据 小时="+t2/3600%24);
                        Log.v("TAG","t弹窗数据 分钟="+t2/60%60);
                        //接口自定返回时间
                        long l2=Long.parseLong(dataObject.optJSONObject("setting_info").optString("available_time"));
                        //已过期
                        if(l2<=0){
                            timeExpired=true;
                            resetLayout.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.GONE);
                        }else{//未到期
                            timeExpired=false;
                            timeLayout.setVisibility(View.VISIBLE);
                            resetLayout.setVisibility(View.GONE);
                            if(l2>86400){
                                remainingTimeView.setText((t2/86400)+"天"+t2/3600%24+"小时后");
                            }else if(l2<=86400&&l2>3600){
                                remainingTimeView.setText(t2/3600%24+"小时后");
                            }else{
                                remainingTimeView.setText( t2/60%60+"分钟后");
                            }
                        }

                        strategyView.setText(dataObject.optJSONObject("setting_info").optString("strategy_name"));
                        poolNameView.setText(dataObject.optJSONObject("setting_info").optString("pool_name"));
                        //有资金才显示
                        if(!"".equals(dataObject.optJSONObject("setting_info").optString("funds"))){
                            fundsView.setText(DataUtils.addComma(dataObject.optJSONObject("setting_info").optString("funds")));
                            fundsLabelView.setVisibility(View.VISIBLE);
                        }

                        //按本金确定持股数量上限
                        float principal=Float.parseFloat(accountInfo.optString("principal").replace(",",""));
                        Log.v("TAG","本金="+principal);
                        int n=0;
                        if(principal==300000f){
                            n=5;
                        }else if(300000f<principal&&principal<=1000000){
                            n=10;
                        }else{
                            n=15;
                        }
                        stockCountView.setText("("+accountInfo.optString("stock_number")+"/"+n+")");

                        // The socket opens only after a live reply with result "0"; neither a
                        // cached draw nor result "2" opens it.
                        connectSocket();
                    } else if ("2".equals(result)) {

                    }
                }

                // Every decrypted reply is cached, result "2" included, unless a JSONException
                // above skips this step. It is stored under requestParams as that field stands
                // when the reply arrives.
                if (decryptResult!=null) {
                    saveLocalData(requestParams,decryptResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            // A failed request leaves the screen as it was, cached values included, and shows the
            // network_error string.
            Toast.makeText(SmartBookInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keyed on the exact request string. The first matching row lends its id to the new entity.
     * With no match the id stays null and the entity is inserted.
     */
    public void saveLocalData(String request,String result){
        Log.v("TAG","插入数据库="+request);
        List<LocalData> localDataList = getLocalDataDao().queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(request)).build().list();
        if(localDataList.size()>0){
            LocalData localData =new LocalData(localDataList.get(0).getId(),localDataList.get(0).getRequest(),result);
            getLocalDataDao().update(localData);
        }else{
            LocalData localData =new LocalData(null,request,result);
            getLocalDataDao().insert(localData);
        }
    }
}
