/*
 * Drives the home screen of a trading account: profit figures, a profit line chart, an account
 * picker, three tabs of child fragments, a first-time setup wizard and a trading-alerts panel.
 * Home data reaches the same rendering rules by three routes. The first is a local DAO cache keyed
 * by the request JSON; the second is an AES-encrypted form POST; the third is WebSocket pushes
 * that a Handler moves onto the main thread. onCreateView shows cached data and requests the
 * account settings. That response either opens the wizard or requests the account list and alerts,
 * and the account-list response stores the chosen account in preferences, loads home data and
 * opens the socket. Later requests and the socket build their content from the ACCOUNT and
 * ACCOUNT_TYPE preferences, so those must be written before the calls; the receiver lives from
 * onStart to onDestroy and the socket from onResume to onPause.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalneno.baijiacaifu.smartbook.adapter.AccountListAdapter;
import com.jalneno.baijiacaifu.smartbook.adapter.TradingAlertsAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.AccountListModel;
import com.jalneno.baijiacaifu.smartbook.model.Poollist;
import com.jalneno.baijiacaifu.smartbook.model.Strategylist;
import com.jalneno.baijiacaifu.smartbook.model.TradingAlertsModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.DataUtils;
import com.jalneno.baijiacaifu.smartbook.utils.DensityUtil;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.utils.ScreenUtil;
import com.jalneno.baijiacaifu.smartbook.utils.myLine2;
import com.squareup.okhttp.Request;
import com.stx.xhb.xbanner.OnDoubleClickListener;
import com.yinglan.scrolllayout.ScrollLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps on the tabs, top bar, refresh icon, wizard buttons and dialog buttons all arrive in the
 * single onClick switch below; the areas that open the detail screen, the dropdown backdrop and
 * the overlay panels use their own listeners instead.
 */
public class SmartBookFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView tab1Label;
    private TextView tab2Label;
    private TextView tab3Label;
    private ImageView tab1Indicator;
    private ImageView tab2Indicator;
    private ImageView tab3Indicator;
    private LinearLayout topLayout;
    private RelativeLayout accountListLayout;
    private RecyclerView accountRecycler;
    private AccountListAdapter accountListAdapter;
    /**
     * Backs the account dropdown adapter. AccountListCallback clears and refills it from each
     * response, and the IS_CHOOSE flag on one entry marks the account whose values were last
     * written to preferences.
     */
    private List<AccountListModel> accountList = new ArrayList<AccountListModel>();
    /**
     * Mirrors whether the account dropdown is showing; the top bar toggles it, while a tap on the
     * backdrop or on an account sets it back to false in the same step that hides the layout.
     */
    private boolean accountListExpanded = false;

    private ImageView refreshImage;
    private RelativeLayout noDataLayout;
    private RelativeLayout backgroundLayout;
    private TextView symbolText;
    private TextView currentProfitText;
    private TextView currentProfitRateText;
    private TextView profitRateUnit;
    private TextView floatingProfitText;
    private TextView floatingProfitLabel;
    private TextView cumulativeProfitText;
    private TextView cumulativeProfitUnit;
    private LinearLayout chartLayout;
    private TextView chartProfitText;
    private myLine2 profitChart;
    private TextView incomeLabel;
    private TextView holdingLabel;
    private TextView holdingRateLabel;
    private LinearLayout accountInfoLayout;
    private LinearLayout accountInfoNoLayout;
    private TextView accountInfoText;
    private TextView accountInfoNoText;
    private TextView accountCountText;

    private RelativeLayout accountSettingLayout;
    private RelativeLayout accountInfoDialog;
    private RelativeLayout tradingAlertsLayout;
    private TextView settingTitleText;
    private TextView settingNextButton;
    private LinearLayout step123Layout;
    private LinearLayout step4Layout;
    private LinearLayout moneyLayout;
    private TextView strategyNameText;
    private TextView poolNameText;
    private TextView moneyText;
    private EditText moneyEdit;
    private WheelPicker wheelPicker;
    private ScrollLayout scrollLayout;
    private TextView accountInfoContentText;

    private IntelligentFragment1 intelligentFragment1;
    private IntelligentFragment2 intelligentFragment2;
    private IntelligentFragment3 intelligentFragment3;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * False while the server reports that setup is still required (isSetting "1"), and true again
     * once setup is not needed or the submitted settings succeed. Being public static, one value
     * is shared by every instance and can be read without one.
     */
    public static boolean settingEnabled = true;
    public static RefreshListener refreshListener;
    /**
     * Reassigned on each onCreateView, so it acts on the most recently created view. Invoking it
     * switches to tab 2 and opens the scroll sheet, and does nothing when tab 2 is already
     * current.
     */
    public static GoChooseTwoListener goChooseTwoListener;

    /**
     * Shared Gson instance used with the three captured list types to turn the strategy, pool and
     * trading-alert JSON arrays into typed lists.
     */
    Gson gson2;
    Type strategyListType, poolListType;
    private List<Strategylist> strategyList;
    private List<Poollist> poolList;
    /**
     * Current wizard selection. The ids are sent by buildMoneySettingsParams, and the names are
     * shown on the summary step and saved to preferences after a successful submission; all four
     * are updated by the wheel listener and by the Next and Reset steps that load a new list into
     * the wheel.
     */
    private String strategyId, strategyName, poolId, poolName;
    /**
     * Wizard position. Without a reset it runs 1 (strategy), 2 (pool), 3 (amount), 4 (summary);
     * after Reset, Next moves 1 to 2 and then 2 to 3, showing the summary at step 2 with no amount
     * step.
     */
    private int setupStep = 1;
    /**
     * Set to true only by the Reset button, so every Next tap after a reset follows the shorter
     * branch in onClick.
     */
    private boolean settingsReset = false;
    /**
     * Spin on the refresh icon; it starts on the tap and is cleared when a render of home data
     * succeeds or when the online request fails.
     */
    Animation refreshAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_smartbook, container, false);

        gson2 = new Gson();
        // The empty anonymous subclasses let TypeToken capture the full generic list types, which
        // a plain List.class cannot express for Gson.
        strategyListType = new TypeToken<List<Strategylist>>() {
        }.getType();
        poolListType = new TypeToken<List<Poollist>>() {
        }.getType();
        tradingAlertsListType = new TypeToken<List<TradingAlertsModel>>() {
        }.getType();

        // This first transaction is committed further down after tab 1 is added; each selectTab
        // method begins its own, because a committed transaction cannot be used again.
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // These three areas each open SmartBookInfoActivity with the account type, account and
        // name read from preferences, each falling back to an empty string, so the detail screen
        // follows whichever account was stored last.
        view.findViewById(R.id.lin_jrsy).setOnClickListener(new OnDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(context, SmartBookInfoActivity.class)
                        .putExtra("account_type", preferences.getString("ACCOUNT_TYPE", ""))
                        .putExtra("user_id", preferences.getString("ACCOUNT", ""))
                        .putExtra("name", preferences.getString("ACCOUNT_NAME", "")));
            }
        });
        view.findViewById(R.id.lin_yk).setOnClickListener(new OnDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(context, SmartBookInfoActivity.class)
                        .putExtra("account_type", preferences.getString("ACCOUNT_TYPE", ""))
                        .putExtra("user_id", preferences.getString("ACCOUNT", ""))
                        .putExtra("name", preferences.getString("ACCOUNT_NAME", "")));
            }
        });
        view.findViewById(R.id.rela_chart).setOnClickListener(new OnDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(context, SmartBookInfoActivity.class)
                        .putExtra("account_type", preferences.getString("ACCOUNT_TYPE", ""))
                        .putExtra("user_id", preferences.getString("ACCOUNT", ""))
                        .putExtra("name", preferences.getString("ACCOUNT_NAME", "")));
            }
        });

        // The three tab containers route to onClick, which calls the matching selectTab method.
        view.findViewById(R.id.lin_tab1).setOnClickListener(this);
        view.findViewById(R.id.lin_tab2).setOnClickListener(this);
        view.findViewById(R.id.lin_tab3).setOnClickListener(this);
        // Tab 1 starts bold because it is the child added and shown at the end of onCreateView.
        tab1Label = (TextView) view.findViewById(R.id.tv_lab1);
        tab1Label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Shows the stock count against a limit derived from principal, in the form "(3/10)",
        // rewritten by every home-data render.
        accountCountText = (TextView) view.findViewById(R.id.tv_lab11);
        tab2Label = (TextView) view.findViewById(R.id.tv_lab2);
        tab3Label = (TextView) view.findViewById(R.id.tv_lab3);
        tab1Indicator = (ImageView) view.findViewById(R.id.line1);
        tab2Indicator = (ImageView) view.findViewById(R.id.line2);
        tab3Indicator = (ImageView) view.findViewById(R.id.line3);
        topLayout = (LinearLayout) view.findViewById(R.id.lin_top);
        topLayout.setOnClickListener(this);
        accountListLayout = (RelativeLayout) view.findViewById(R.id.rela_accountlist);
        // A tap on the dropdown overlay hides it and resets the flag, so the next top-bar tap
        // opens it again rather than closing an already hidden list.
        accountListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountListLayout.setVisibility(View.GONE);
                accountListExpanded = false;
            }
        });
        accountRecycler = (RecyclerView) view.findViewById(R.id.rv);
        accountRecycler.setItemAnimator(new DefaultItemAnimator());
        // Vertical, non-reversed list; its adapter is attached only once AccountListCallback has a
        // non-empty response.
        accountRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The adapter for this list is created by getTradingAlertsCallback each time alerts are
        // returned.
        tradingAlertsRecycler = (RecyclerView) view.findViewById(R.id.rv_tradingalerts);
        tradingAlertsRecycler.setItemAnimator(new DefaultItemAnimator());
        tradingAlertsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The confirm button of the alerts panel posts viewAllTrade, which needs at least one
        // loaded alert to supply its trade_time.
        view.findViewById(R.id.tradingalerts_ok).setOnClickListener(this);

        backgroundLayout = (RelativeLayout) view.findViewById(R.id.rela_bg);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rela_nodata);
        refreshImage = (ImageView) view.findViewById(R.id.pic_refresh);
        refreshImage.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.top_title);
        symbolText = (TextView) view.findViewById(R.id.tv_symbol);
        currentProfitText = (TextView) view.findViewById(R.id.tv_profit);
        // The DINM typeface is applied only to the numeric figures; labels keep the layout's font.
        currentProfitText.setTypeface(ApplicationClass.DINM);
        currentProfitRateText = (TextView) view.findViewById(R.id.tv_current_profit_rate);
        currentProfitRateText.setTypeface(ApplicationClass.DINM);
        profitRateUnit = (TextView) view.findViewById(R.id.tv_current_profit_rate2);
        floatingProfitText = (TextView) view.findViewById(R.id.tv_fdyk);
        floatingProfitText.setTypeface(ApplicationClass.DINM);
        floatingProfitLabel = (TextView) view.findViewById(R.id.tv_fdyk2);
        cumulativeProfitText = (TextView) view.findViewById(R.id.tv_ljsy);
        cumulativeProfitText.setTypeface(ApplicationClass.DINM);
        cumulativeProfitUnit = (TextView) view.findViewById(R.id.tv_ljsy2);
        incomeLabel = (TextView) view.findViewById(R.id.tv_jrsi);
        holdingLabel = (TextView) view.findViewById(R.id.tv_ccyk);
        holdingRateLabel = (TextView) view.findViewById(R.id.tv_ccykl);
        chartProfitText = (TextView) view.findViewById(R.id.myline_tv);
        chartProfitText.setTypeface(ApplicationClass.DINM);
        profitChart = (myLine2) view.findViewById(R.id.my_line2);
        chartLayout = (LinearLayout) view.findViewById(R.id.lin_myline);
        accountInfoLayout = (LinearLayout) view.findViewById(R.id.lin_account_info);
        accountInfoLayout.setOnClickListener(this);
        accountInfoNoLayout = (LinearLayout) view.findViewById(R.id.lin_account_info_no);
        view.findViewById(R.id.account_info_ok).setOnClickListener(this);
        accountInfoText = (TextView) view.findViewById(R.id.tv_account_info);
        accountInfoNoText = (TextView) view.findViewById(R.id.tv_account_info_no);

        scrollLayout = (ScrollLayout) view.findViewById(R.id.scroll_down_layout);
        Log.v("TAG", "179=" + DensityUtil.px2dip(context, 48));
        Log.v("TAG", "\u5c3a\u5bf81=" + ScreenUtil.getScreenHeight(getActivity()));
        Log.v("TAG", "\u5c3a\u5bf82=" + DensityUtil.dip2px(getActivity(), 500));
        // Both the open and exit offsets are the screen height minus 350 dp converted to pixels.
        // Example: a 1920 px screen at density 3 gives 1920 − 1050 = 870 px for each.
        scrollLayout.setMaxOffset(ScreenUtil.getScreenHeight(getActivity()) - DensityUtil.dip2px(getActivity(), 350));
        scrollLayout.setExitOffset(ScreenUtil.getScreenHeight(getActivity()) - DensityUtil.dip2px(getActivity(), 350));
        scrollLayout.setMinOffset(0);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(true);
        scrollLayout.setOnScrollChangedListener(scrollListener);
        // The sheet starts in its exit position with a fully transparent background;
        // scheduleScrollOpen is what later opens it.
        scrollLayout.setToExit();
        scrollLayout.getBackground().setAlpha(0);
        accountSettingLayout = (RelativeLayout) view.findViewById(R.id.rela_account_set);
        accountSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes clicks so they don't reach the views below
            }
        });
        accountInfoContentText = (TextView) view.findViewById(R.id.account_info_tv);
        accountInfoDialog = (RelativeLayout) view.findViewById(R.id.rela_account_info);
        accountInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes clicks so they don't reach the views below
            }
        });
        tradingAlertsLayout = (RelativeLayout) view.findViewById(R.id.rela_tradingalerts);
        tradingAlertsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes clicks so they don't reach the views below
            }
        });
        settingTitleText = (TextView) view.findViewById(R.id.set_title);
        settingNextButton = (TextView) view.findViewById(R.id.set_next);
        settingNextButton.setOnClickListener(this);
        step123Layout = (LinearLayout) view.findViewById(R.id.lin_123);
        step4Layout = (LinearLayout) view.findViewById(R.id.lin_4);
        moneyLayout = (LinearLayout) view.findViewById(R.id.lin_money);
        strategyNameText = (TextView) view.findViewById(R.id.tv_strategy);
        poolNameText = (TextView) view.findViewById(R.id.tv_pool);
        moneyText = (TextView) view.findViewById(R.id.tv_money);
        moneyEdit = (EditText) view.findViewById(R.id.edit_money);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);

        // The linear interpolator makes the loaded refresh animation run at a constant rate.
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.tips);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnimation.setInterpolator(lin);

        wheelPicker = (WheelPicker) view.findViewById(R.id.wp);
        setupWheelPicker();
        // Cached home data is drawn before anything is requested; the settings request then starts
        // the network chain that leads to the account list, fresh home data and the socket.
        loadLocalHomeData();
        requestAccountSetting();

        // On a fresh instance the child is null and gets added; if this view is recreated while
        // the instance keeps its fields, the existing child is shown instead.
        if (intelligentFragment1 == null) {
            intelligentFragment1 = IntelligentFragment1.newInstance();
            fragmentTransaction.add(R.id.frame_layout, intelligentFragment1);
        } else {
            fragmentTransaction.show(intelligentFragment1);
        }
        fragmentTransaction.commit();

        // A CHOOSE_TWO2 extra on the host activity's intent opens tab 2 and the scroll sheet
        // directly on creation.
        if (getActivity().getIntent().getBooleanExtra("CHOOSE_TWO2", false)) {
            selectTab2();
            scheduleScrollOpen();
        }
        goChooseTwoListener = new GoChooseTwoListener() {
            @Override
            public void onGoChooseTwo() {
                // The check keeps a repeated request from rebuilding the transaction and
                // refreshing tab 2 when it is already selected.
                if (currentTab != 2) {
                    selectTab2();
                    scheduleScrollOpen();
                }
            }
        };
        return view;
    }

    private ScrollLayout.OnScrollChangedListener scrollListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollProgressChanged(float y) {
            // Progress outside 0 to 1 is ignored; for example 0.5 gives (int) 127.5 = 127 as the
            // alpha value.
            if (y < 0 || y > 1)
                return;
            int alpha = (int) (255 * y);
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            status.equals(ScrollLayout.Status.EXIT);
        }
    };

    /**
     * Created on the main thread, so scrollToOpen runs there even though the request comes from
     * the helper thread in scheduleScrollOpen; what 8 is the code that method sends.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8) {
                scrollLayout.scrollToOpen();
            }

        }
    };

    @Override
    public void onClick(View view) {
        // One switch on the clicked view's id serves every view that registered this fragment as
        // its listener.
        switch (view.getId()) {
            case R.id.lin_tab1:
                selectTab1();
                break;
            case R.id.lin_tab2:
                selectTab2();
                break;
            case R.id.lin_tab3:
                selectTab3();
                break;
            // Toggles the account dropdown; the flag and the visibility are changed together in
            // both branches.
            case R.id.lin_top:
                if (!accountListExpanded) {
                    accountListLayout.setVisibility(View.VISIBLE);
                    accountListExpanded = true;
                } else {
                    accountListLayout.setVisibility(View.GONE);
                    accountListExpanded = false;
                }
                break;
            case R.id.lin_account_info:
                accountInfoDialog.setVisibility(View.VISIBLE);
                // The notice comes from the account_notice preference, prefixed with spaces as an
                // indent, and falls back to an empty string when absent.
                accountInfoContentText.setText("       " + preferences.getString("account_notice", ""));

                break;
            case R.id.pic_refresh:
                // Refresh restarts the spin, forces an online home request, and reselects the
                // current tab so that tab's child fragment receives onRefresh.
                refreshImage.startAnimation(refreshAnimation);
                Log.v("TAG", "initData1111");
                loadHomeData(onlineState);
                if (currentTab == 1) {
                    selectTab1();
                } else if (currentTab == 2) {
                    selectTab2();
                } else {
                    selectTab3();
                }
                break;
            case R.id.set_next:
                if (!settingsReset) {
                    // Normal path: step 1 loads the pool list, step 2 reveals the amount field,
                    // step 3 validates the amount and shows the summary. Each step advances only
                    // on success, so a rejected amount leaves setupStep at 3 and the next tap
                    // validates again.
                    if (setupStep == 1) {
                        settingTitleText.setText("\u8bf7\u9009\u62e9\u80a1\u7968\u6c60");
                        wheelPicker.setVisibility(View.VISIBLE);
                        wheelPicker.setData(poolList);
                        // The pool id and name are read from the picker's current position right
                        // after setData, so the pool at that position counts as chosen even if the
                        // wheel is never moved and onItemSelected never fires.
                        poolId = poolList.get(wheelPicker.getCurrentItemPosition()).getPool_id();
                        poolName = poolList.get(wheelPicker.getCurrentItemPosition()).getPool_name();
                        setupStep = 2;
                    } else if (setupStep == 2) {
                        settingTitleText.setText("\u8bf7\u8f93\u5165\u8d44\u91d1\u91cf");
                        wheelPicker.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        setupStep = 3;
                    } else if (setupStep == 3) {
                        // Accepted amounts run from 100000 to 3000000 inclusive. Values such as
                        // 99999 or 3000001 show a toast and keep the wizard on step 3; an empty
                        // field counts as below the minimum.
                        if (moneyEdit.getText().toString().isEmpty() || Integer.parseInt(moneyEdit.getText().toString()) < 100000) {
                            // The emptiness test comes first so parseInt never sees an empty
                            // string, because the || stops at the first true operand.
                            Toast.makeText(context, "\u8d44\u91d1\u91cf\u6700\u4f4e\u4e3a100000", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(moneyEdit.getText().toString()) > 3000000) {
                            Toast.makeText(context, "\u8d44\u91d1\u91cf\u6700\u9ad8\u4e3a3000000", Toast.LENGTH_SHORT).show();
                        } else {
                            // On a valid amount the summary shows the selected names and the
                            // amount with addComma applied, while moneyEdit keeps the raw digits
                            // that buildMoneySettingsParams sends.
                            step4Layout.setVisibility(View.VISIBLE);
                            strategyNameText.setText(strategyName);
                            poolNameText.setText(poolName);
                            moneyText.setText(DataUtils.addComma(moneyEdit.getText().toString()));
                            setupStep = 4;
                        }
                    }
                } else {
                    // Reset path: the amount step is skipped, so the summary shown at step 2
                    // reuses whatever text moneyEdit still holds. setupStep then becomes 3, which
                    // matches no branch here, so further Next taps change nothing.
                    if (setupStep == 1) {
                        settingTitleText.setText("\u8bf7\u9009\u62e9\u80a1\u7968\u6c60");
                        wheelPicker.setVisibility(View.VISIBLE);
                        wheelPicker.setData(poolList);
                        poolId = poolList.get(wheelPicker.getCurrentItemPosition()).getPool_id();
                        poolName = poolList.get(wheelPicker.getCurrentItemPosition()).getPool_name();
                        setupStep = 2;
                    } else if (setupStep == 2) {
                        step4Layout.setVisibility(View.VISIBLE);
                        strategyNameText.setText(strategyName);
                        poolNameText.setText(poolName);
                        moneyText.setText(DataUtils.addComma(moneyEdit.getText().toString()));
                        setupStep = 3;
                    }
                }
                break;
            case R.id.tv_reset:
                // Reset returns the wizard to strategy choice: it hides the summary and amount
                // views, reloads strategyList into the picker and takes its current item as the
                // selection, which requires strategyList to be loaded and non-empty.
                settingsReset = true;
                step4Layout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                setupStep = 1;
                settingTitleText.setText("\u8bf7\u9009\u62e9\u7b56\u7565\u5305");
                wheelPicker.setVisibility(View.VISIBLE);
                wheelPicker.setData(strategyList);
                strategyId = strategyList.get(wheelPicker.getCurrentItemPosition()).getStrategy_id();
                strategyName = strategyList.get(wheelPicker.getCurrentItemPosition()).getStrategy_name();
                break;
            case R.id.tv_finish:
                // The three requests are sent one after another without waiting for each other,
                // and their callbacks run independently in whatever order the responses arrive.
                submitMoneySettings();
                requestAccountList();
                requestTradingAlerts();
                break;
            case R.id.tradingalerts_ok:
                // Posts viewAllTrade with the first alert's time; the callback then closes the
                // panel and opens tab 2.
                requestViewAllTrade();
                break;
            case R.id.account_info_ok:
                accountInfoDialog.setVisibility(View.GONE);

                break;
            default:
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Current tab, 1 to 3. Refresh and account changes reselect it so that tab's child refreshes,
     * and goChooseTwoListener compares against it.
     */
    private int currentTab = 1;
    /**
     * Begins a fresh transaction, hides every existing child through resetTabs and styles tab 1 as
     * selected. It then adds the child on first use or, on later uses, calls the child's static
     * refreshListener (only while this fragment is added) and shows it, before committing.
     */
    private void selectTab1() {
        currentTab = 1;
        fragmentTransaction = fragmentManager.beginTransaction();
        resetTabs();
        tab1Label.setTextColor(Color.parseColor("#333333"));
        tab1Label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab1Indicator.setVisibility(View.VISIBLE);
        if (intelligentFragment1 == null) {
            intelligentFragment1 = IntelligentFragment1.newInstance();
            fragmentTransaction.add(R.id.frame_layout, intelligentFragment1);
        } else {
            if (isAdded()) {
                if (null != IntelligentFragment1.refreshListener)
                    IntelligentFragment1.refreshListener.onRefresh();
            }
            fragmentTransaction.show(intelligentFragment1);
        }
        fragmentTransaction.commit();
    }

    /**
     * Same steps as selectTab1 for the second child; besides the tab tap it is reached from the
     * CHOOSE_TWO2 intent flag, goChooseTwoListener and the view-all-trade callback.
     */
    final void selectTab2() {
        currentTab = 2;
        fragmentTransaction = fragmentManager.beginTransaction();
        resetTabs();
        tab2Label.setTextColor(Color.parseColor("#333333"));
        tab2Label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab2Indicator.setVisibility(View.VISIBLE);
        if (intelligentFragment2 == null) {
            intelligentFragment2 = IntelligentFragment2.newInstance();
            fragmentTransaction.add(R.id.frame_layout, intelligentFragment2);
        } else {
            if (isAdded()) {
                if (null != IntelligentFragment2.refreshListener)
                    IntelligentFragment2.refreshListener.onRefresh();
            }
            fragmentTransaction.show(intelligentFragment2);
        }
        fragmentTransaction.commit();
    }

    /**
     * Same steps as selectTab1 for the third child.
     */
    private void selectTab3() {
        currentTab = 3;
        fragmentTransaction = fragmentManager.beginTransaction();
        resetTabs();
        tab3Label.setTextColor(Color.parseColor("#333333"));
        tab3Label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab3Indicator.setVisibility(View.VISIBLE);
        if (intelligentFragment3 == null) {
            intelligentFragment3 = IntelligentFragment3.newInstance();
            fragmentTransaction.add(R.id.frame_layout, intelligentFragment3);
        } else {
            if (isAdded()) {
                if (null != IntelligentFragment3.refreshListener)
                    IntelligentFragment3.refreshListener.onRefresh();
            }
            fragmentTransaction.show(intelligentFragment3);
        }
        fragmentTransaction.commit();
    }

    /**
     * Must run after fragmentTransaction has been reassigned by beginTransaction, because the
     * hides are queued on that transaction. The labels return to grey and normal weight, and the
     * indicators become INVISIBLE, so they keep their layout space.
     */
    private void resetTabs() {
        if (intelligentFragment1 != null) {
            fragmentTransaction.hide(intelligentFragment1);
        }
        if (intelligentFragment2 != null) {
            fragmentTransaction.hide(intelligentFragment2);
        }
        if (intelligentFragment3 != null) {
            fragmentTransaction.hide(intelligentFragment3);
        }
        tab1Label.setTypeface(null, Typeface.NORMAL);
        tab2Label.setTypeface(null, Typeface.NORMAL);
        tab3Label.setTypeface(null, Typeface.NORMAL);
        tab1Label.setTextColor(Color.parseColor("#cccccc"));
        tab2Label.setTextColor(Color.parseColor("#cccccc"));
        tab3Label.setTextColor(Color.parseColor("#cccccc"));
        tab1Indicator.setVisibility(View.INVISIBLE);
        tab2Indicator.setVisibility(View.INVISIBLE);
        tab3Indicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Set in onStart before registering, so onDestroy unregisters only a receiver that was
     * registered, and at most once.
     */
    boolean receiverRegistered;
    /**
     * Non-static inner abstract classes, so any subclass instance is tied to an instance of this
     * fragment.
     */
    public abstract class RefreshListener {
        public abstract void onRefresh();
    }

    public abstract class GoChooseTwoListener {
        public abstract void onGoChooseTwo();
    }

    /**
     * The hidden flag recorded here stops the render paths from recoloring the host while this
     * fragment is hidden. Hiding sends WHITE; showing maps the stored COLOR preference RED_COLOR
     * to RED, GREEN_COLOR to GREEN, and anything else, including a missing value, to BLUE.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.v("TAG", "\u9996\u9875fragment\u662f\u5426\u53ef\u89c1=" + hidden);
        this.hidden = hidden;
        if (hidden) {
            MainActivity.bgColorListener.onColorChanged("WHITE");
        } else {
            if (preferences.getString("COLOR", "").equals("RED_COLOR")) {
                MainActivity.bgColorListener.onColorChanged("RED");
            } else if (preferences.getString("COLOR", "").equals("GREEN_COLOR")) {
                MainActivity.bgColorListener.onColorChanged("GREEN");
            } else {
                MainActivity.bgColorListener.onColorChanged("BLUE");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking and clearing the flag first means unregisterReceiver is only called for a
        // registered receiver, since the platform throws IllegalArgumentException for one that is
        // not registered.
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("TAG", "\u6682\u505c\u9996\u9875socket");
        // Pairs with onResume, so the socket runs only while the fragment is resumed.
        socketWorker.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("TAG", "\u91cd\u89c1\u9996\u9875socket");
        // A new client is built on every resume, because connectSocket discards any previous one.
        connectSocket();
    }

    @Override
    public void onStart() {
        super.onStart();
        receiverRegistered = true;
        // Only CONNECTIVITY_ACTION broadcasts reach networkReceiver, which reconnects the socket
        // after a loss of connectivity.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    /**
     * Current socket client; replaced on every connectSocket and closed in onPause.
     */
    WebSocketWorker socketWorker = null;
    /**
     * Java-WebSocket calls these methods on its own threads, so onMessage only wraps the text in a
     * Bundle under "INFO" and hands it to socketHandler, which updates the views on the main
     * thread.
     */
    private class WebSocketWorker extends WebSocketClient {

        public WebSocketWorker(URI serverUri, Draft draft) {
            super(serverUri, draft);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            System.out.println("WebSocketTopWorker_onOpen");
            // socketRequest is assigned before connect() starts the client, so the subscription
            // text is ready when the handshake completes.
            send(socketRequest);
        }

        @Override
        public void onMessage(String message) {
            Log.v("TAG", "\u8d70\u603bsocket=" + message);
            Bundle b = new Bundle();
            b.putString("INFO", message);
            Message myMessage = new Message();
            myMessage.setData(b);
            socketHandler.sendMessage(myMessage);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            System.out.println("WebSocketTopWorker_close");
            // Close and error are only recorded as preference flags set to 1; no reconnect starts
            // from these callbacks.
            editor.putInt("tag_ws_close", 1).commit();
        }

        @Override
        public void onError(Exception ex) {
            System.out.println("WebSocketTopWorker_onError");
            editor.putInt("tag_ws_error", 1).commit();
        }
    }

    /**
     * Any previous client is closed and dropped, then a new one connects in the background and
     * sends the subscription request once, from onOpen. If the handshake fails, no request is
     * sent and nothing here retries; the next attempt comes from resume, account changes or the
     * network receiver.
     */
    private void connectSocket() {
        try {
            // Closing before dropping the reference ends the old connection, so one fragment keeps
            // at most one client subscribed through this method.
            if (null != socketWorker) {
                socketWorker.close();
                socketWorker = null;
            }
            Log.v("TAG", "\u8bf7\u6c42SOCKET\u8bed\u53e5=[\"getWisdomList\",\"" + preferences.getString("ACCOUNT", "0") + "\",\"2\",\"" + preferences.getString("ACCOUNT_TYPE", "0") + "\"]");
            // Example: with ACCOUNT "123" and ACCOUNT_TYPE "2" the request is
            // ["getWisdomList","123","2","2"]; missing preferences fall back to "0".
            socketRequest = "[\"getWisdomList\",\"" + preferences.getString("ACCOUNT", "0") + "\",\"2\",\"" + preferences.getString("ACCOUNT_TYPE", "0") + "\"]";
            URI uri = new URI(getResources().getString(R.string.socket_new_url2));
            System.out.println("webSocket_request=" + socketRequest);
            if (socketWorker == null) {
                Log.v("TAG", "\u8fde\u63a5socket");
                // Draft_17 selects the RFC 6455 handshake; connect() returns at once and opens the
                // connection on a background thread, so the state logged next is usually not yet
                // open.
                socketWorker = new WebSocketWorker(uri, new Draft_17());
                socketWorker.connect();
                Log.v("TAG", "SOCKET\u72b6\u6001=" + socketWorker.getReadyState());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscription text sent from onOpen; rebuilt from preferences on every connectSocket, so it
     * names the account stored at that moment.
     */
    String socketRequest;
    // Applies the home data pushed over the socket
    Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            String socketStr = bundle.getString("INFO");
            try {
                // Only result "0" updates the screen and other values change nothing; a missing
                // result, data, line_data or account_info key raises JSONException, which is
                // caught and logged.
                JSONObject obj = new JSONObject(socketStr);
                String result = obj.getString("result");
                if ("0".equals(result)) {
                    noDataLayout.setVisibility(View.GONE);
                    refreshImage.setVisibility(View.VISIBLE);

                    JSONObject json1 = obj.getJSONObject("data");
                    JSONObject json2 = json1.getJSONObject("line_data");
                    JSONObject json3 = json1.getJSONObject("account_info");

                    // The chart is redrawn only when the pushed person object differs from the
                    // copy saved under local_line1, and then without animation; identical pushes
                    // leave the chart as it is.
                    if (!preferences.getString("local_line1", "").equals(json2.optJSONObject("person").toString())) {
                        showLineAnimation = false;
                        profitChart.setData2(json2.optJSONObject("person").toString(), "", json2.optJSONObject("person").optString("end_time"), json2.optJSONObject("person").optString("start_time"), "#20b57d", showLineAnimation);
                        editor.putString("local_line1", json2.optJSONObject("person").toString()).commit();
                    }
                    // ACCOUNT_TYPE "2" fills the two side figures with floating profit and
                    // floating profit rate and hides floatingProfitLabel; every other type shows
                    // annualized yield and successful rate with the label visible.
                    if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                        Log.v("TAG", "\u663e\u793a \u6211\u7684");
                        holdingLabel.setText("\u6301\u4ed3\u76c8\u4e8f");
                        // A plus sign is added whenever the text holds no minus: "3.2" becomes
                        // "+3.2", "0" becomes "+0", and "-1.5" stays as received.
                        if (!json3.optString("floating_profit").contains("-"))
                            floatingProfitText.setText("+" + json3.optString("floating_profit"));
                        else
                            floatingProfitText.setText(json3.optString("floating_profit"));
                        floatingProfitLabel.setVisibility(View.GONE);
                        holdingRateLabel.setText("\u6301\u4ed3\u76c8\u4e8f\u7387");
                        cumulativeProfitUnit.setText("%");
                        if (!json3.optString("floating_profit_rate").contains("-"))
                            cumulativeProfitText.setText("+" + json3.optString("floating_profit_rate"));
                        else
                            cumulativeProfitText.setText(json3.optString("floating_profit_rate"));
                    } else {
                        Log.v("TAG", "\u663e\u793a \u5b9e\u76d8");
                        holdingLabel.setText("\u5e74\u5316\u6536\u76ca");
                        if (!json3.optString("annualized_yield").contains("-"))
                            floatingProfitText.setText("+" + json3.optString("annualized_yield"));
                        else
                            floatingProfitText.setText(json3.optString("annualized_yield"));
                        floatingProfitLabel.setVisibility(View.VISIBLE);
                        holdingRateLabel.setText("\u6210\u529f\u7387");
                        cumulativeProfitUnit.setText("%");
                        if (!json3.optString("successful_rate").contains("-"))
                            cumulativeProfitText.setText("+" + json3.optString("successful_rate"));
                        else
                            cumulativeProfitText.setText(json3.optString("successful_rate"));
                    }
                    chartLayout.setVisibility(View.VISIBLE);
                    // The label shows the profit of the last data_x point; with three points it
                    // reads index 2, and an empty array leaves the previous label.
                    if (json2.optJSONObject("person") != null && json2.optJSONObject("person").optJSONArray("data_x").length() > 0) {
                        chartProfitText.setText(json2.optJSONObject("person").optJSONArray("data_x").optJSONObject(json2.optJSONObject("person").optJSONArray("data_x").length() - 1).optString("profit"));
                    }

                    // current_profit must parse as a float once commas are removed: "1,234.50"
                    // gives 1234.5 and picks the red branch, a negative value picks green, and
                    // exactly zero picks blue.
                    float currentProfit = Float.parseFloat(json3.optString("current_profit").replace(",", ""));
                    if (currentProfit > 0) {
                        backgroundLayout.setBackgroundResource(R.mipmap.img_home_redbg);
                        symbolText.setText("+");
                        currentProfitText.setText(json3.optString("current_profit"));
                        incomeLabel.setTextColor(Color.parseColor("#ffc2c2"));
                        holdingLabel.setTextColor(Color.parseColor("#ffc2c2"));
                        holdingRateLabel.setTextColor(Color.parseColor("#ffc2c2"));
                        profitChart.setDataColor(Color.parseColor("#ffa3a3"));
                        // The host color is only pushed while this fragment is visible, but COLOR
                        // is stored in every case so onHiddenChanged can restore it when the
                        // fragment is shown again.
                        if (!hidden) MainActivity.bgColorListener.onColorChanged("RED");
                        editor.putString("COLOR", "RED_COLOR").commit();

                    } else if (currentProfit < 0) {
                        backgroundLayout.setBackgroundResource(R.mipmap.img_home_greenbg);
                        symbolText.setText("-");
                        // The minus is stripped from the figure because symbolText already shows
                        // it: "-250.00" is displayed as "-" followed by "250.00".
                        currentProfitText.setText(json3.optString("current_profit").replace("-", ""));
                        incomeLabel.setTextColor(Color.parseColor("#aee5c8"));
                        holdingLabel.setTextColor(Color.parseColor("#aee5c8"));
                        holdingRateLabel.setTextColor(Color.parseColor("#aee5c8"));
                        profitChart.setDataColor(Color.parseColor("#93e5b9"));
                        if (!hidden) MainActivity.bgColorListener.onColorChanged("GREEN");
                        editor.putString("COLOR", "GREEN_COLOR").commit();

                    } else {
                        backgroundLayout.setBackgroundResource(R.mipmap.img_home_bluebg);
                        symbolText.setText("");
                        currentProfitText.setText(json3.optString("current_profit").replace("-", ""));
                        incomeLabel.setTextColor(Color.parseColor("#c2deff"));
                        holdingLabel.setTextColor(Color.parseColor("#c2deff"));
                        holdingRateLabel.setTextColor(Color.parseColor("#c2deff"));
                        profitChart.setDataColor(Color.parseColor("#a3ceff"));
                        if (!hidden) MainActivity.bgColorListener.onColorChanged("BLUE");
                        editor.putString("COLOR", "BLUE_COLOR").commit();

                    }
                    // The rate gets a plus only when it parses above zero; zero and negative rates
                    // are shown exactly as received, whichever of the two remaining branches runs.
                    if (Float.parseFloat(json3.optString("current_profit_rate").replace(",", "")) > 0) {
                        currentProfitRateText.setText("+" + json3.optString("current_profit_rate"));
                    } else if (currentProfit < 0) {
                        currentProfitRateText.setText(json3.optString("current_profit_rate"));
                    } else {
                        currentProfitRateText.setText(json3.optString("current_profit_rate"));
                    }
                    profitRateUnit.setText("%");

                    // The stock limit comes from principal: exactly 300000 gives 5, above 300000
                    // up to 1000000 gives 10, and anything else, below 300000 or above 1000000,
                    // gives 15. Example: "500,000" becomes 500000, max 10, and stock_number "3"
                    // shows "(3/10)".
                    float principal = Float.parseFloat(json3.optString("principal").replace(",", ""));
                    Log.v("TAG", "\u672c\u91d1=" + principal);
                    int max = 0;
                    if (principal == 300000) {
                        max = 5;
                    } else if (300000 < principal && principal <= 1000000) {
                        max = 10;
                    } else {
                        max = 15;
                    }
                    accountCountText.setText("(" + json3.optString("stock_number") + "/" + max + ")");


                    // The whole parsed push is forwarded to the first child's static
                    // socketDataListener, when one is set, after this fragment's own views are
                    // updated.
                    if (null != IntelligentFragment1.socketDataListener) {
                        IntelligentFragment1.socketDataListener.onSocketData(obj);
                    }
                } else if ("2".equals(result)) {
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    private boolean hidden = false;
    /**
     * View.setTextAlignment needs API 17, which the annotation declares for this method.
     */
    @RequiresApi(api = 17)
    private void setupWheelPicker() {
        // The wheel is non-cyclic, curved and atmospheric, centers its items, and has both
        // indicator and curtain turned off.
        wheelPicker.setCyclic(false);
        wheelPicker.isCyclic();
        wheelPicker.setIndicator(false);
        wheelPicker.setIndicatorColor(0xFF123456);
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setCurtain(false);
        wheelPicker.setCurtainColor(0xFF777777);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setCurved(true);
        wheelPicker.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelPicker.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        // Positions index whichever list was last passed to setData: strategyList is expected
        // while setupStep is 1 and poolList while it is 2. Selections at any other step are
        // ignored.
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (setupStep == 1) {
                    strategyId = strategyList.get(position).getStrategy_id();
                    strategyName = strategyList.get(position).getStrategy_name();
                } else if (setupStep == 2) {
                    poolId = poolList.get(position).getPool_id();
                    poolName = poolList.get(position).getPool_name();
                }
            }
        });
    }

    private MyNetworkStateChangedReceiver networkReceiver = new MyNetworkStateChangedReceiver();
    /**
     * Set to 1 when a broadcast reports no connectivity; while it is 1, each broadcast of a
     * connected Wi-Fi or mobile network asks reconnectHandler to reconnect.
     */
    private int networkDisconnected = 0;

    public class MyNetworkStateChangedReceiver extends BroadcastReceiver {

        private Context context;

        /**
         * A receiver registered without a handler runs on the main thread. The decision uses
         * EXTRA_NO_CONNECTIVITY and the type and state of EXTRA_NETWORK_INFO.
         */
        @Override
        public void onReceive(Context con, Intent intent) {
            String action = intent.getAction();
            context = con;
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo currentNetworkInfo = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo otherNetworkInfo = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean isFailover = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_IS_FAILOVER, false);
                Log.v("TAG", "\u7f51\u7edc\u65ad\u5f00=" + noConnectivity);
                if (noConnectivity) {
                    networkDisconnected = 1;
                }

                // reconnect once wifi or mobile data is back after a disconnect
                if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Log.v("TAG", "\u7f51\u7edc\u65ad\u5f00=TYPE_WIFI");
                    // Example: connectivity is lost, the flag becomes 1, Wi-Fi is later reported
                    // CONNECTED, and message 1 makes reconnectHandler call connectSocket.
                    if (networkDisconnected == 1) {
                        Message myMessage = new Message();
                        myMessage.what = 1;
                        reconnectHandler.sendMessage(myMessage);
                    }

                } else if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                        && currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Log.v("TAG", "\u7f51\u7edc\u65ad\u5f00=TYPE_MOBILE");
                    if (networkDisconnected == 1) {
                        Message myMessage = new Message();
                        myMessage.what = 1;
                        reconnectHandler.sendMessage(myMessage);
                    }
                }

            }
        }
    }

    /**
     * Handles message 1 from the network receiver by rebuilding the socket from the current
     * preferences.
     */
    Handler reconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.v("TAG", "\u91cd\u8fde");
                connectSocket();
            }
        }
    };

    /**
     * The request builders share this shape: an action name, member_id from preferences with "0"
     * as fallback, and the app version; they return the plain JSON string that the caller
     * encrypts.
     */
    public String buildAccountListParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getAccountList");
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        Log.v("TAG", "\u8d26\u6237\u63a5\u53e3\u4f20\u53c2=" + json);
        return json.toString();
    }

    /**
     * Every request here follows the same steps: build the JSON, AES-encrypt it with the key and
     * iv string resources, prefix "para=", and POST it with Constants.formMediaType to new_url. If
     * building or encryption throws, para stays null and is still passed to content(). Each
     * callback decrypts the response with the same key and iv.
     */
    private void requestAccountList() {
        String para = null;
        try {
            String temp = buildAccountListParams();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(para)
                .build()
                .execute(new AccountListCallback());
    }

    /**
     * Same shape as the account-list parameters with action getAccountSetting; its response
     * decides between the setup wizard and the normal data load.
     */
    public String buildAccountSettingParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getAccountSetting");
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        Log.v("TAG", "\u8d26\u6237\u8bbe\u7f6e\u63a5\u53e3\u4f20\u53c2=" + json);
        return json.toString();
    }

    /**
     * Sent once from onCreateView; AccountSettingCallback continues the startup chain from here.
     */
    private void requestAccountSetting() {
        String para = null;
        try {
            String temp = buildAccountSettingParams();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(para)
                .build()
                .execute(new AccountSettingCallback());
    }

    /**
     * Same shape as the other builders with action getTradingAlerts.
     */
    public String buildTradingAlertsParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getTradingAlerts");
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));

        Log.v("TAG", "\u4ea4\u6613\u63d0\u9192\u63a5\u53e3\u4f20\u53c2=" + json);
        return json.toString();
    }

    /**
     * Sent when setup is not required and again after the wizard's finish button; the callback
     * shows the alerts panel only for a non-empty list.
     */
    private void requestTradingAlerts() {
        String para = null;
        try {
            String temp = buildTradingAlertsParams();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(para)
                .build()
                .execute(new getTradingAlertsCallback());
    }

    /**
     * trade_time is the trade_detail_time of the first loaded alert, so this needs tradingAlerts
     * to hold at least one entry; its button sits in the alerts panel, which
     * getTradingAlertsCallback only shows for a non-empty list.
     */
    public String buildViewAllTradeParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "viewAllTrade");
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("trade_time", tradingAlerts.get(0).getTrade_detail_time());
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        Log.v("TAG", "\u67e5\u770b\u5168\u90e8\u4ea4\u6613\u4f20\u53c2=" + json);
        return json.toString();
    }

    /**
     * Triggered from the alerts panel's confirm button; on success the callback closes the panel
     * and opens tab 2.
     */
    private void requestViewAllTrade() {
        String para = null;
        try {
            String temp = buildViewAllTradeParams();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(para)
                .build()
                .execute(new getviewAllTradeCallback());
    }

    /**
     * Sends the wizard result in one call: set_type "1", the amount as typed (digits without the
     * commas added for display), and the pool and strategy ids chosen on the wheel.
     */
    public String buildMoneySettingsParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "setMoneySettings");
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        json.put("set_type", "1");
        json.put("money", moneyEdit.getText().toString());
        json.put("pool_id", poolId);
        json.put("strategy_id", strategyId);
        Log.v("TAG", "\u8bbe\u7f6e\u8d44\u91d1\u91cf\u3001\u80a1\u7968\u6c60\u3001\u7b56\u7565\u5305\u4e09\u5408\u4e00\u4f20\u53c2=" + json);
        return json.toString();
    }

    /**
     * Posted by the finish button; setMoneySettingsCallback closes the panel only when the result
     * is "0".
     */
    private void submitMoneySettings() {
        String para = null;
        try {
            String temp = buildMoneySettingsParams();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(para)
                .build()
                .execute(new setMoneySettingsCallback());
    }

    /**
     * Builds the same request JSON as loadHomeData and looks up a cached row whose REQUEST column
     * equals it exactly, so a hit needs the same account, type, member id and version as when the
     * row was saved. It renders with load false, so no network fetch follows from here.
     */
    private void loadLocalHomeData() {
        try {
            homeRequestJson = buildRequestJson();
            String para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), homeRequestJson);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        List<LocalData> localData = getLocalDataDao().queryBuilder()
                .where(LocalDataDao.Properties.REQUEST.eq(homeRequestJson))
                .build().list();
        Log.v("TAG", "\u672c\u5730=" + localData.size());
        if (localData.size() > 0) {
            renderHomeData(localData.get(0).getResult(), false);
        }
    }

    /**
     * Cache key for the home response; loadLocalHomeData and loadHomeData assign it before
     * querying, and MyStringCallback saves the decrypted result under its value when the response
     * arrives.
     */
    private String homeRequestJson;
    /**
     * The cache key is this exact string. Android's JSONObject keeps insertion order, so equal
     * preference values produce the same text, while any changed value, such as a new version, no
     * longer matches earlier rows.
     */
    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getWisdomList");
        json.put("account", preferences.getString("ACCOUNT", ""));
        json.put("account_type", preferences.getString("ACCOUNT_TYPE", ""));
        json.put("segment_type", "1");
        json.put("page", "1");
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        json.put("line_type", "2");
        Log.v("TAG", "\u9996\u9875\u63a5\u53e3\u4f20\u53c2===" + json);
        return json.toString();
    }

    // Requests the home data online, otherwise shows the cached response first
    private void loadHomeData(String param) {
        String para = null;
        try {
            homeRequestJson = buildRequestJson();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), homeRequestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With onlineState the cache is bypassed. Any other argument tries the cache first and
        // renders it with load true, which fetches online afterwards when connected; on a cache
        // miss it fetches only when connected, and with neither cache nor connection nothing is
        // shown or requested.
        if (param.equals(onlineState)) {
            OkHttpUtils
                    .postString()
                    .mediaType(Constants.formMediaType)
                    .url(getResources().getString(R.string.new_url))
                    .content(para)
                    .build()
                    .execute(new MyStringCallback());
        } else {

            List<LocalData> localData = getLocalDataDao().queryBuilder()
                    .where(LocalDataDao.Properties.REQUEST.eq(homeRequestJson))
                    .build().list();
            Log.v("TAG", "\u672c\u5730=" + localData.size());
            if (localData.size() > 0) {
                renderHomeData(localData.get(0).getResult(), true);
            } else {
                if (connected) {
                    try {
                        OkHttpUtils
                                .postString()
                                .mediaType(Constants.formMediaType)
                                .url(getResources().getString(R.string.new_url))
                                .content(para)
                                .tag(buildRequestJson())
                                .build()
                                .execute(new MyStringCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Handles the online home response: on result "0" it reconnects the socket, draws the chart
     * with animation, fills the figures by the same rules as socketHandler, stops the refresh spin
     * and stores the decrypted text in the cache.
     */
    class MyStringCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            try {
                String result = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    Log.v("TAG", "\u9996\u9875\u63a5\u53e3\u6570\u636e==" + obj.toString());
                    String status = obj.getString("result");
                    if ("0".equals(status)) {
                        // Each successful load closes any current socket and opens a new one built
                        // from the stored account.
                        connectSocket();
                        noDataLayout.setVisibility(View.GONE);
                        refreshImage.setVisibility(View.VISIBLE);

                        JSONObject json1 = obj.getJSONObject("data");
                        JSONObject json2 = json1.getJSONObject("line_data");
                        JSONObject json3 = json1.getJSONObject("account_info");
                        // The HTTP path draws with animation while socket pushes redraw without
                        // it; the flag is shared with socketHandler.
                        showLineAnimation = true;
                        profitChart.setData2(json2.optJSONObject("person").toString(), "", json2.optJSONObject("person").optString("end_time"), json2.optJSONObject("person").optString("start_time"), "#20b57d", showLineAnimation);

                        if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                            Log.v("TAG", "\u663e\u793a \u6211\u7684");
                            holdingLabel.setText("\u6301\u4ed3\u76c8\u4e8f");
                            if (!json3.optString("floating_profit").contains("-"))
                                floatingProfitText.setText("+" + json3.optString("floating_profit"));
                            else
                                floatingProfitText.setText(json3.optString("floating_profit"));
                            floatingProfitLabel.setVisibility(View.GONE);
                            holdingRateLabel.setText("\u6301\u4ed3\u76c8\u4e8f\u7387");
                            cumulativeProfitUnit.setText("%");
                            if (!json3.optString("floating_profit_rate").contains("-"))
                                cumulativeProfitText.setText("+" + json3.optString("floating_profit_rate"));
                            else
                                cumulativeProfitText.setText(json3.optString("floating_profit_rate"));
                        } else {
                            Log.v("TAG", "\u663e\u793a \u5b9e\u76d8");
                            holdingLabel.setText("\u5e74\u5316\u6536\u76ca");
                            if (!json3.optString("annualized_yield").contains("-"))
                                floatingProfitText.setText("+" + json3.optString("annualized_yield"));
                            else
                                floatingProfitText.setText(json3.optString("annualized_yield"));
                            floatingProfitLabel.setVisibility(View.VISIBLE);
                            holdingRateLabel.setText("\u6210\u529f\u7387");
                            cumulativeProfitUnit.setText("%");
                            if (!json3.optString("successful_rate").contains("-"))
                                cumulativeProfitText.setText("+" + json3.optString("successful_rate"));
                            else
                                cumulativeProfitText.setText(json3.optString("successful_rate"));
                        }
                        chartLayout.setVisibility(View.VISIBLE);
                        if (json2.optJSONObject("person").optJSONArray("data_x").length() > 0) {
                            chartProfitText.setText(json2.optJSONObject("person").optJSONArray("data_x").optJSONObject(json2.optJSONObject("person").optJSONArray("data_x").length() - 1).optString("profit"));
                        }

                        float currentProfit = Float.parseFloat(json3.optString("current_profit").replace(",", ""));
                        if (currentProfit > 0) {
                            backgroundLayout.setBackgroundResource(R.mipmap.img_home_redbg);
                            symbolText.setText("+");
                            currentProfitText.setText(json3.optString("current_profit"));
                            incomeLabel.setTextColor(Color.parseColor("#ffc2c2"));
                            holdingLabel.setTextColor(Color.parseColor("#ffc2c2"));
                            holdingRateLabel.setTextColor(Color.parseColor("#ffc2c2"));
                            profitChart.setDataColor(Color.parseColor("#ffa3a3"));
                            if (!hidden) MainActivity.bgColorListener.onColorChanged("RED");
                            editor.putString("COLOR", "RED_COLOR").commit();

                        } else if (currentProfit < 0) {
                            backgroundLayout.setBackgroundResource(R.mipmap.img_home_greenbg);
                            symbolText.setText("-");
                            currentProfitText.setText(json3.optString("current_profit").replace("-", ""));
                            incomeLabel.setTextColor(Color.parseColor("#aee5c8"));
                            holdingLabel.setTextColor(Color.parseColor("#aee5c8"));
                            holdingRateLabel.setTextColor(Color.parseColor("#aee5c8"));
                            profitChart.setDataColor(Color.parseColor("#93e5b9"));
                            if (!hidden) MainActivity.bgColorListener.onColorChanged("GREEN");
                            editor.putString("COLOR", "GREEN_COLOR").commit();

                        } else {
                            backgroundLayout.setBackgroundResource(R.mipmap.img_home_bluebg);
                            symbolText.setText("");
                            currentProfitText.setText(json3.optString("current_profit").replace("-", ""));
                            incomeLabel.setTextColor(Color.parseColor("#c2deff"));
                            holdingLabel.setTextColor(Color.parseColor("#c2deff"));
                            holdingRateLabel.setTextColor(Color.parseColor("#c2deff"));
                            profitChart.setDataColor(Color.parseColor("#a3ceff"));
                            if (!hidden) MainActivity.bgColorListener.onColorChanged("BLUE");
                            editor.putString("COLOR", "BLUE_COLOR").commit();

                        }
                        if (Float.parseFloat(json3.optString("current_profit_rate").replace(",", "")) > 0) {
                            currentProfitRateText.setText("+" + json3.optString("current_profit_rate"));
                        } else if (currentProfit < 0) {
                            currentProfitRateText.setText(json3.optString("current_profit_rate"));
                        } else {
                            currentProfitRateText.setText(json3.optString("current_profit_rate"));
                        }
                        profitRateUnit.setText("%");

                        float principal = Float.parseFloat(json3.optString("principal").replace(",", ""));
                        Log.v("TAG", "\u672c\u91d1=" + principal);
                        int max = 0;
                        if (principal == 300000) {
                            max = 5;
                        } else if (300000 < principal && principal <= 1000000) {
                            max = 10;
                        } else {
                            max = 15;
                        }
                        accountCountText.setText("(" + json3.optString("stock_number") + "/" + max + ")");

                        if (refreshAnimation != null && refreshImage != null)
                            refreshImage.clearAnimation();

                        // Only result "0" responses are cached, and only after the screen has been
                        // updated from them.
                        saveLocalData(homeRequestJson, result);
                    } else if ("2".equals(status)) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }

        /**
         * On failure the refresh spin stops and a network-error toast appears; cached data and the
         * current screen stay as they were.
         */
        @Override
        public void onError(Request request, Exception e) {
            if (refreshAnimation != null && refreshImage != null)
                refreshImage.clearAnimation();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * True for the HTTP render and false for socket pushes.
     */
    private boolean showLineAnimation = true;
    /**
     * Renders a stored response with the same figure, color and limit rules as the network paths,
     * but passes no line data to profitChart, so only the chart color and last-point label change.
     * When load is true and the device is connected it then requests fresh data online;
     * loadLocalHomeData passes false and loadHomeData's cache branch passes true.
     */
    public void renderHomeData(String cache, boolean load) {

        try {
            JSONObject obj = new JSONObject(cache);
            Log.v("TAG", "\u9996\u9875\u672c\u5730\u6570\u636e==" + obj.toString());
            String status = obj.getString("result");
            if ("0".equals(status)) {
                noDataLayout.setVisibility(View.GONE);
                refreshImage.setVisibility(View.VISIBLE);

                JSONObject json1 = obj.getJSONObject("data");
                JSONObject json2 = json1.getJSONObject("line_data");
                JSONObject json3 = json1.getJSONObject("account_info");
                if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                    Log.v("TAG", "\u663e\u793a \u6211\u7684");
                    holdingLabel.setText("\u6301\u4ed3\u76c8\u4e8f");
                    if (!json3.optString("floating_profit").contains("-"))
                        floatingProfitText.setText("+" + json3.optString("floating_profit"));
                    else
                        floatingProfitText.setText(json3.optString("floating_profit"));
                    floatingProfitLabel.setVisibility(View.GONE);
                    holdingRateLabel.setText("\u6301\u4ed3\u76c8\u4e8f\u7387");
                    cumulativeProfitUnit.setText("%");
                    if (!json3.optString("floating_profit_rate").contains("-"))
                        cumulativeProfitText.setText("+" + json3.optString("floating_profit_rate"));
                    else
                        cumulativeProfitText.setText(json3.optString("floating_profit_rate"));
                } else {
                    Log.v("TAG", "\u663e\u793a \u5b9e\u76d8");
                    holdingLabel.setText("\u5e74\u5316\u6536\u76ca");
                    if (!json3.optString("annualized_yield").contains("-"))
                        floatingProfitText.setText("+" + json3.optString("annualized_yield"));
                    else
                        floatingProfitText.setText(json3.optString("annualized_yield"));
                    floatingProfitLabel.setVisibility(View.VISIBLE);
                    holdingRateLabel.setText("\u6210\u529f\u7387");
                    cumulativeProfitUnit.setText("%");
                    if (!json3.optString("successful_rate").contains("-"))
                        cumulativeProfitText.setText("+" + json3.optString("successful_rate"));
                    else
                        cumulativeProfitText.setText(json3.optString("successful_rate"));
                }
                chartLayout.setVisibility(View.VISIBLE);
                JSONArray chartValueArray = json2.optJSONObject("person").optJSONArray("data_x");
                if (chartValueArray.length() > 0) {
                    for (int i = 0; i < chartValueArray.length(); i++) {
                        chartValueArray.optJSONObject(i).opt("profit");
                    }
                    chartProfitText.setText(json2.optJSONObject("person").optJSONArray("data_x").optJSONObject(json2.optJSONObject("person").optJSONArray("data_x").length() - 1).optString("profit"));
                }

                float currentProfit = Float.parseFloat(json3.optString("current_profit").replace(",", ""));
                if (currentProfit > 0) {
                    backgroundLayout.setBackgroundResource(R.mipmap.img_home_redbg);
                    symbolText.setText("+");
                    // A leading plus is stripped here because symbolText already shows one for
                    // positive values.
                    currentProfitText.setText(json3.optString("current_profit").replace("+", ""));
                    incomeLabel.setTextColor(Color.parseColor("#ffc2c2"));
                    holdingLabel.setTextColor(Color.parseColor("#ffc2c2"));
                    holdingRateLabel.setTextColor(Color.parseColor("#ffc2c2"));
                    profitChart.setDataColor(Color.parseColor("#ffa3a3"));
                    if (!hidden) {
                        MainActivity.bgColorListener.onColorChanged("RED");
                    }
                    editor.putString("COLOR", "RED_COLOR").commit();

                } else if (currentProfit < 0) {
                    backgroundLayout.setBackgroundResource(R.mipmap.img_home_greenbg);
                    symbolText.setText("-");
                    currentProfitText.setText(json3.optString("current_profit").replace("-", ""));
                    incomeLabel.setTextColor(Color.parseColor("#aee5c8"));
                    holdingLabel.setTextColor(Color.parseColor("#aee5c8"));
                    holdingRateLabel.setTextColor(Color.parseColor("#aee5c8"));
                    profitChart.setDataColor(Color.parseColor("#93e5b9"));
                    if (!hidden) {
                        MainActivity.bgColorListener.onColorChanged("GREEN");
                    }
                    editor.putString("COLOR", "GREEN_COLOR").commit();

                } else {
                    backgroundLayout.setBackgroundResource(R.mipmap.img_home_bluebg);
                    symbolText.setText("");
                    currentProfitText.setText(json3.optString("current_profit").replace("-", ""));
                    incomeLabel.setTextColor(Color.parseColor("#c2deff"));
                    holdingLabel.setTextColor(Color.parseColor("#c2deff"));
                    holdingRateLabel.setTextColor(Color.parseColor("#c2deff"));
                    profitChart.setDataColor(Color.parseColor("#a3ceff"));
                    if (!hidden) {
                        MainActivity.bgColorListener.onColorChanged("BLUE");
                    }
                    editor.putString("COLOR", "BLUE_COLOR").commit();

                }
                if (Float.parseFloat(json3.optString("current_profit_rate").replace(",", "")) > 0) {
                    currentProfitRateText.setText("+" + json3.optString("current_profit_rate"));
                } else if (currentProfit < 0) {
                    currentProfitRateText.setText(json3.optString("current_profit_rate"));
                } else {
                    currentProfitRateText.setText(json3.optString("current_profit_rate"));
                }
                profitRateUnit.setText("%");

                float principal = Float.parseFloat(json3.optString("principal").replace(",", ""));
                Log.v("TAG", "\u672c\u91d1=" + principal);
                int max = 0;
                if (principal == 300000) {
                    max = 5;
                } else if (300000 < principal && principal <= 1000000) {
                    max = 10;
                } else {
                    max = 15;
                }
                accountCountText.setText("(" + json3.optString("stock_number") + "/" + max + ")");


                if (refreshAnimation != null && refreshImage != null)
                    refreshImage.clearAnimation();
            } else if ("2".equals(status)) {
            }
            // The online follow-up runs whatever the cached result was, as long as parsing reached
            // this point without an exception.
            if (connected && load) {
                Log.v("TAG", "initData111");
                loadHomeData(onlineState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Stores the response for the given request in the local cache
    public void saveLocalData(String request, String result) {
        // Upsert keyed by request: an existing row keeps its id and request and receives the new
        // result, otherwise a row with a null id is inserted. Only the first matching row is
        // updated if several exist.
        Log.v("TAG", "\u63d2\u5165\u6570\u636e\u5e93=" + request);
        List<LocalData> localData = getLocalDataDao().queryBuilder()
                .where(LocalDataDao.Properties.REQUEST.eq(request))
                .build().list();
        if (localData.size() > 0) {
            LocalData data = new LocalData(localData.get(0).getId(), localData.get(0).getRequest(), result);
            getLocalDataDao().update(data);
        } else {
            LocalData data = new LocalData(null, request, result);
            getLocalDataDao().insert(data);
        }
    }

    /**
     * Needs result "0" and a non-empty data array; it then rebuilds the list, selects the first
     * account, stores it in preferences, sets the notice panels, installs a new adapter, loads
     * home data, refreshes the first child and opens the socket.
     */
    class AccountListCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            try {
                String result = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    Log.v("TAG", "\u8d26\u6237\u5217\u8868\u63a5\u53e3\u6570\u636e==" + obj.toString());
                    String status = obj.getString("result");
                    if ("0".equals(status) && obj.optJSONArray("data").length() > 0) {
                        JSONArray array = obj.optJSONArray("data");
                        accountList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            AccountListModel model = new AccountListModel();
                            model.setName(object.optString("name"));
                            model.setAccount(object.optString("account"));
                            model.setAccount_type(object.optString("account_type"));
                            accountList.add(model);
                        }
                        // Every response selects index 0 again, overwriting any earlier
                        // AccountList choice.
                        accountList.get(0).setIS_CHOOSE(true);
                        editor.putInt("AccountList", 0).commit();
                        topLayout.setVisibility(View.VISIBLE);
                        titleText.setText(accountList.get(0).getName());
                        // These preference writes come before loadHomeData and connectSocket
                        // further down, because both build their requests from ACCOUNT and
                        // ACCOUNT_TYPE.
                        editor.putString("ACCOUNT_TYPE", accountList.get(0).getAccount_type()).commit();
                        editor.putString("ACCOUNT", accountList.get(0).getAccount()).commit();
                        editor.putString("ACCOUNT_NAME", accountList.get(0).getName()).commit();
                        editor.putString("ACCOUNT_ID", accountList.get(0).getAccount()).commit();

                        // Panel rules: type "2" hides the notice panel and shows the fixed text of
                        // accountInfoNoText only when is_authority is not "1"; any other type
                        // shows the notice panel with account_notice and hides the other one.
                        if ("1".equals(preferences.getString("is_authority", ""))) {
                            if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                                accountInfoLayout.setVisibility(View.INVISIBLE);
                                accountInfoNoLayout.setVisibility(View.INVISIBLE);
                            } else {
                                accountInfoLayout.setVisibility(View.VISIBLE);
                                accountInfoNoLayout.setVisibility(View.INVISIBLE);
                                accountInfoText.setText(preferences.getString("account_notice", ""));
                            }
                        } else {
                            if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                                accountInfoLayout.setVisibility(View.INVISIBLE);
                                accountInfoNoLayout.setVisibility(View.VISIBLE);
                                accountInfoNoText.setText("\u670d\u52a1\u5df2\u5230\u671f\uff0c\u4e0d\u518d\u7ee7\u7eed\u4e70\u5165\u80a1\u7968\uff0c\u6301\u4ed3\u80a1\u7968\u9646\u7eed\u6e05\u4ed3");
                            } else {
                                accountInfoLayout.setVisibility(View.VISIBLE);
                                accountInfoNoLayout.setVisibility(View.INVISIBLE);
                                accountInfoText.setText(preferences.getString("account_notice", ""));
                            }
                        }

                        accountListAdapter = new AccountListAdapter(context, R.layout.item_accountlist, accountList);
                        accountRecycler.setAdapter(accountListAdapter);
                        Log.v("TAG", "initData1");
                        // The argument is compared with onlineState inside loadHomeData, which
                        // decides between cache-first and network-only loading.
                        loadHomeData("");
                        if (null != IntelligentFragment1.refreshListener)
                            IntelligentFragment1.refreshListener.onRefresh();
                        // Selecting an account moves the IS_CHOOSE flag, stores the account,
                        // reapplies the notice-panel rules, fetches home data online, reselects
                        // the current tab, closes the dropdown and reconnects the socket; the
                        // preferences are written first because the later calls read them.
                        accountListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                Log.v("TAG", "\u9009\u4e2d\u4e86=" + position);
                                for (int i = 0; i < accountList.size(); i++) {
                                    accountList.get(i).setIS_CHOOSE(false);
                                }
                                accountList.get(position).setIS_CHOOSE(true);
                                editor.putInt("AccountList", position).commit();
                                adapter.notifyDataSetChanged();

                                editor.putString("ACCOUNT_TYPE", accountList.get(position).getAccount_type()).commit();
                                editor.putString("ACCOUNT", accountList.get(position).getAccount()).commit();

                                titleText.setText(accountList.get(position).getName());
                                editor.putString("ACCOUNT_NAME", accountList.get(position).getName()).commit();
                                editor.putString("ACCOUNT_ID", accountList.get(position).getAccount()).commit();

                                // Same panel rules as the initial selection; in the is_authority
                                // "1" branch the text is set on accountInfoNoText even though that
                                // view stays invisible.
                                if ("1".equals(preferences.getString("is_authority", ""))) {
                                    Log.v("TAG", "1063=" + accountList.get(0).getName());
                                    if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                                        accountInfoLayout.setVisibility(View.INVISIBLE);
                                        accountInfoNoLayout.setVisibility(View.INVISIBLE);
                                        accountInfoNoText.setText("\u670d\u52a1\u5df2\u5230\u671f\uff0c\u4e0d\u518d\u7ee7\u7eed\u4e70\u5165\u80a1\u7968\uff0c\u6301\u4ed3\u80a1\u7968\u9646\u7eed\u6e05\u4ed3");
                                    } else {
                                        accountInfoLayout.setVisibility(View.VISIBLE);
                                        accountInfoNoLayout.setVisibility(View.INVISIBLE);
                                        accountInfoText.setText(preferences.getString("account_notice", ""));
                                    }
                                } else {
                                    Log.v("TAG", "1075=" + accountList.get(0).getName());
                                    if (preferences.getString("ACCOUNT_TYPE", "").equals("2")) {
                                        accountInfoLayout.setVisibility(View.INVISIBLE);
                                        accountInfoNoLayout.setVisibility(View.VISIBLE);
                                        accountInfoNoText.setText("\u670d\u52a1\u5df2\u5230\u671f\uff0c\u4e0d\u518d\u7ee7\u7eed\u4e70\u5165\u80a1\u7968\uff0c\u6301\u4ed3\u80a1\u7968\u9646\u7eed\u6e05\u4ed3");
                                    } else {
                                        accountInfoLayout.setVisibility(View.VISIBLE);
                                        accountInfoNoLayout.setVisibility(View.INVISIBLE);
                                        accountInfoText.setText(preferences.getString("account_notice", ""));
                                    }
                                }
                                Log.v("TAG", "initData11");
                                // Unlike the first load after the list arrives, an account change
                                // goes straight to the network.
                                loadHomeData(onlineState);
                                if (currentTab == 1) {
                                    selectTab1();
                                } else if (currentTab == 2) {
                                    selectTab2();
                                } else {
                                    selectTab3();
                                }
                                // The dropdown closes after the reload starts, with the flag reset
                                // so the top bar opens it on the next tap.
                                accountListLayout.setVisibility(View.GONE);
                                accountListExpanded = false;
                                connectSocket();
                            }
                        });
                        // The socket is opened once the first account is stored, so its
                        // subscription names that account.
                        connectSocket();

                    } else if ("2".equals(status)) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

        }

        /**
         * A failed request leaves the previous list, title and stored account unchanged.
         */
        @Override
        public void onError(Request request, Exception e) {
        }

    }

    /**
     * result "0" with isSetting "1" opens the setup wizard instead of loading accounts; any other
     * isSetting hides the wizard and requests the account list and alerts directly.
     */
    class AccountSettingCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            try {
                String result = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    Log.v("TAG", "\u8d26\u6237\u8bbe\u7f6e\u6570\u636e==" + obj.toString());
                    String status = obj.getString("result");
                    if ("0".equals(status)) {
                        JSONObject data = obj.optJSONObject("data");
                        if ("1".equals(data.optString("isSetting"))) {
                            accountSettingLayout.setVisibility(View.VISIBLE);
                            wheelPicker.setVisibility(View.VISIBLE);
                            settingEnabled = false;
                            strategyList = new ArrayList<>();
                            strategyList = gson2.fromJson(data.getString("strategy_list"), strategyListType);
                            // The first strategy is taken as the default selection, which requires
                            // a non-empty strategy_list.
                            strategyId = strategyList.get(0).getStrategy_id();
                            strategyName = strategyList.get(0).getStrategy_name();
                            wheelPicker.setData(strategyList);
                            // The pool list is only stored here; it reaches the wheel when Next
                            // leaves step 1.
                            poolList = new ArrayList<>();
                            poolList = gson2.fromJson(data.getString("pool_list"), poolListType);
                        } else {
                            accountSettingLayout.setVisibility(View.GONE);
                            settingEnabled = true;
                            // The list and alerts are requested here only when no setup is needed;
                            // after setup, the finish button requests them.
                            requestAccountList();
                            requestTradingAlerts();
                        }

                    } else if ("2".equals(status)) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }

        /**
         * A failed settings request starts neither the wizard nor the data load.
         */
        @Override
        public void onError(Request request, Exception e) {
        }

    }

    /**
     * result "0" clears the old list; a non-empty data array shows the panel with a newly parsed
     * list and adapter, while an empty one hides the panel.
     */
    class getTradingAlertsCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            try {
                String result = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    Log.v("TAG", "\u4ea4\u6613\u63d0\u9192\u6570\u636e==" + obj.toString());
                    String status = obj.getString("result");
                    if ("0".equals(status)) {

                        // clear() runs before the emptiness check, so an empty response also
                        // leaves tradingAlerts empty.
                        tradingAlerts.clear();
                        JSONArray jsonArray = obj.optJSONArray("data");
                        if (jsonArray.length() > 0) {
                            tradingAlertsLayout.setVisibility(View.VISIBLE);
                            tradingAlerts = gson2.fromJson(obj.getString("data"), tradingAlertsListType);
                            tradingAlertsAdapter = new TradingAlertsAdapter(context, R.layout.item_trading_alerts, tradingAlerts);
                            tradingAlertsRecycler.setAdapter(tradingAlertsAdapter);
                        } else {
                            tradingAlertsLayout.setVisibility(View.GONE);
                        }

                    } else if ("2".equals(status)) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }

        /**
         * Failures leave the alerts panel and list as they were.
         */
        @Override
        public void onError(Request request, Exception e) {
        }

    }

    private RecyclerView tradingAlertsRecycler;
    private TradingAlertsAdapter tradingAlertsAdapter;
    /**
     * Replaced, not refilled, on each non-empty alerts response; its first element supplies
     * trade_time for viewAllTrade.
     */
    private List<TradingAlertsModel> tradingAlerts = new ArrayList<>();
    /**
     * Captured in onCreateView alongside the strategy and pool types.
     */
    Type tradingAlertsListType;

    class setMoneySettingsCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            try {
                String result = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    Log.v("TAG", "\u8bbe\u7f6e\u8d44\u91d1\u91cf\u3001\u80a1\u7968\u6c60\u3001\u7b56\u7565\u5305\u4e09\u5408\u4e00\u6570\u636e==" + obj.toString());
                    String status = obj.getString("result");
                    if ("0".equals(status)) {
                        // On success the server's message in data is shown, the panel closes (back
                        // works again) and the chosen strategy and pool names are saved. On result
                        // "2" the msg text is shown and the setup panel stays open.
                        Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
                        accountSettingLayout.setVisibility(View.GONE);
                        settingEnabled = true;
                        // Only the names are stored; the ids stay in the fields and the submitted
                        // request.
                        editor.putString("STRATEGY_NAME", strategyName).commit();
                        editor.putString("POOL_NAME", poolName).commit();
                    } else if ("2".equals(status)) {
                        Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }

        /**
         * A failed submission keeps the setup panel as it is.
         */
        @Override
        public void onError(Request request, Exception e) {
        }

    }

    class getviewAllTradeCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            try {
                String result = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    Log.v("TAG", "\u67e5\u770b\u5168\u90e8\u4ea4\u6613\u6570\u636e==" + obj.toString());
                    String status = obj.getString("result");
                    // Success hides the alerts panel, switches to tab 2 and opens the scroll
                    // sheet, the same steps the CHOOSE_TWO2 intent flag takes.
                    if ("0".equals(status)) {
                        tradingAlertsLayout.setVisibility(View.GONE);
                        selectTab2();
                        scheduleScrollOpen();

                    } else if ("2".equals(status)) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }

        /**
         * Failures leave the alerts panel open, so its button can be tapped again.
         */
        @Override
        public void onError(Request request, Exception e) {
        }

    }

    // Opens the scroll layout shortly after the current tab is shown
    final void scheduleScrollOpen() {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // The sleep runs on a helper thread, so the main thread is not blocked. After
                    // 100 ms, message 8 reaches scrollHandler, giving the tab transaction that was
                    // just committed, which runs asynchronously, time to execute before
                    // scrollToOpen.
                    Thread.sleep(100);
                    Log.v("TAG", "\u80fd\u4e0d\u80fd\u62c9\u8d77\u6765");
                    Message msg = new Message();
                    msg.what = 8;
                    scrollHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }
}
