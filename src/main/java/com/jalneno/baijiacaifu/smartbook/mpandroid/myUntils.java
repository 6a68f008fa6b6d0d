/*
 * Static helpers that turn raw numbers, date strings, type codes and JSON arrays into display
 * text, and that measure screen and view geometry. The amount and volume formatters choose a 万 or
 * 亿 unit from the digit count of the value, then pass the scaled number to the no-, one-, two- or
 * three-decimal formatters. Every date helper goes through convertDate, so a parse failure gives
 * its "0000-00-00" fallback. The span builders size their highlighted parts with dpToPx, and
 * computePopupPosition reads its screen bounds from getScreenSize. The only shared state is the
 * single static DecimalFormat handed out by getFormatter.
 */
package com.jalneno.baijiacaifu.smartbook.mpandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class myUntils {

    /**
     * 保留两位小数
     */
    public static String formatTwoDecimals(float f){
        try {
            // The pattern keeps at least one integer digit and exactly two decimals, rounding
            // half-even, so 3.14159f gives "3.14" and 0.5f gives "0.50". "0.00" is returned only
            // if formatting throws.
            DecimalFormat myFormatter = new DecimalFormat("#0.00");
            return myFormatter.format(f);
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * 保留一位小数
     */
    public static String formatOneDecimal(float f){
        try {
            // The fallback is "0", not "0.0", so a failure shows a different width than a normal
            // result such as 2.46f giving "2.5".
            DecimalFormat myFormatter = new DecimalFormat("#0.0");
            return myFormatter.format(f);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 不留小数位
     */
    public static String formatNoDecimal(float f){
        try {
            // Half-even rounding sends exact halves to the even neighbour, so 2.5f gives "2" and
            // 3.5f gives "4".
            DecimalFormat myFormatter = new DecimalFormat("#0");
            return myFormatter.format(f);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 保留三位小数
     */
    public static String formatThreeDecimals(float f){
        try {
            // Same as formatTwoDecimals with three places, so 1.23456f gives "1.235".
            DecimalFormat myFormatter = new DecimalFormat("#0.000");
            return myFormatter.format(f);
        } catch (Exception e) {
            return "0.000";
        }
    }

    /**
     * 处理中文数值单位 成交金额等
     */
    public static String formatAmountCn(float value) {
        String str = "";
        // The unit follows the length of the integer part, sign included. For example, 123456789f
        // is stored as 123456792, which is 9 characters and becomes "1.23亿". 12345 is 5
        // characters and becomes "1万", and 12.34 stays "12".
        BigDecimal bign = new BigDecimal(value).setScale(0, RoundingMode.DOWN);
        String e = bign.toString();

        int elength = e.length();
        if (elength > 8){  //成交亿股（股,手）
            str = myUntils.formatTwoDecimals(Float.parseFloat(e)/100000000)+"亿";
        }else if (elength >= 5){ //成交万股(股,手)
            // No decimals are kept in the 万 branch, so 98765 becomes 9.8765 and then "10万".
            str = myUntils.formatNoDecimal(Float.parseFloat(e)/10000)+"万";
        }else{ //股数
            // This branch rounds the untruncated value rather than e, so 12.6 gives "13".
            str = ""+myUntils.formatNoDecimal(Float.parseFloat(value+"")/1);
        }
        return str;
    }

    /**
     * 处理中文数值单位，按整数部分长度选择单位与小数位数
     */
    public static String formatAmountWithUnit(float value) {
        // The floor is used only to choose the unit. The later division still uses the original
        // fractional value.
        double floorValue = Math.floor(value);

        final String unit_wan = "万";
        final String unit_yi = "亿";
        String unit = "";

        BigDecimal bigDecimal = new BigDecimal(floorValue);
        // toPlainString keeps exponent notation out of the text, so its length is the digit count
        // (plus a minus sign). 123456 gives length 6 and the 万 branch.
        String e = bigDecimal.toPlainString();
        int elength = e.length();
        int unit_divisor = 1;

        System.out.println(floorValue+"e_length="+elength);
        if (elength > 8){  //亿
            unit_divisor = 100000000;
            unit = unit_yi;
        }else if (elength > 4){
            unit_divisor = 1*10000;
            unit = unit_wan;
        }

        // When the value has four or fewer integer digits, no unit is set, the divisor stays 1 and
        // the value is rounded to a whole number: 1234.7 gives "1235".
        if("".equals(unit)) {
            return myUntils.formatNoDecimal(value / unit_divisor) + unit;
        }else {
            float lastNum = value / unit_divisor;
            // Decimals shrink as the scaled integer part grows. For 123456, lastNum is about
            // 12.3456, its integer part "12" has two digits, and the result is "12.3万". 1234567
            // gives "123万", and 54321 gives "5.43万".
            e = new BigDecimal(lastNum).toPlainString();
            String intNum = e.contains(".") ? e.substring(0, e.indexOf(".")) : e;
            if (intNum.length() >= 3) {
                return myUntils.formatNoDecimal(lastNum) + unit;
            } else if (intNum.length() >= 2) {
                return myUntils.formatOneDecimal(lastNum) + unit;
            } else {
                return myUntils.formatTwoDecimals(lastNum) + unit;
            }
        }
    }

    public static String formatHandCount(float value) {
        String _str="";
        // Going through a String lets BigDecimal accept the float's exponent form, such as
        // "1.2345678E7", and toPlainString turns it back into plain digits before the division by
        // 100.
        BigDecimal bign = new BigDecimal(""+value);
        String e = bign.toPlainString();
        float val = Float.parseFloat(e);
        // The unit is chosen from the whole number of lots, value/100 rounded down. For 1234567
        // that is "12345", which has five digits and takes the 万手 branch.
        _str = ""+(int) Math.floor(val/100);
        int elength = _str.length();

        int unit_divisor = 1;
        String unit = "";
        if (elength > 8){  //亿
            unit_divisor = 100000000;
            unit = "亿手";
        }else if (elength >= 5){
            unit_divisor = 1*10000;
            unit = "万手";
        }else{
            // Below 10000 lots the untruncated quotient is kept, so 5050 becomes "50.5" and then
            // "50.50手". In the larger branches _str stays truncated, so 1234567 gives 12345/10000
            // and then "1.23万手".
            _str = ""+value/100;
            unit = "手";
        }
        return myUntils.formatTwoDecimals(Float.parseFloat(_str)/unit_divisor)+unit;
    }

    public static String formatVolumeHand(float volume){
        // Volume is divided by 100 before any unit is chosen, so every threshold below counts
        // lots, not the raw volume.
        float val = volume/100;
        String _str="";
        String unit = "";
        int unit_divisor = 1;

        _str = ""+ (int)Math.floor(val);
        int elength = _str.length();

        System.out.println("shou_length="+elength);

        // Thresholds: more than eight integer digits gives 亿, five to eight gives 万, and four or
        // fewer keeps the exact quotient with no unit.
        if (elength > 8){  //亿
            unit_divisor = 100000000;
            unit = "亿";
        }else if (elength > 4){
            unit_divisor = 1*10000;
            unit = "万";
        }else{
            // Without a unit, the untruncated quotient is rounded to a whole number: a volume of
            // 5060 gives 50.6 and then "51".
            _str = ""+val;
        }
        if("".equals(unit)) {
            return myUntils.formatNoDecimal(Float.parseFloat(_str) / unit_divisor) + unit;
        }else {
            // As in formatAmountWithUnit, the digit count of the scaled integer part picks the
            // decimals. A volume of 12345600 gives 123456 lots, scaled to 12.3456, whose integer
            // part "12" yields "12.3万".
            String e = new BigDecimal(Float.parseFloat(_str) / unit_divisor).toPlainString();

            if(e.length()>0){
                if(e.contains(".")){
                    e = e.substring(0,e.indexOf("."));
                }

                if (e.length()>=3){
                    return myUntils.formatNoDecimal(Float.parseFloat(_str) / unit_divisor) + unit;
                }else if(e.length()>=2){
                    return myUntils.formatOneDecimal(Float.parseFloat(_str) / unit_divisor) + unit;
                }else{
                    return myUntils.formatTwoDecimals(Float.parseFloat(_str) / unit_divisor) + unit;
                }
            }else {
                return "--";
            }
        }
    }

    public static String toPlainNumber(String str){  //科学计数法转普通数字
        // Turns exponent notation into plain digits, for example "1.5E3" into "1500". BigDecimal
        // throws NumberFormatException for text that is not a number.
        BigDecimal bigDecimal = new BigDecimal(str);
        return bigDecimal.toPlainString();
    }

    /**
     * 转换全角为半角
     */
    public static String toHalfWidth(String input){
        // The ideographic space (12288) becomes an ASCII space. Other full-width forms in the open
        // range 65280 to 65375 are shifted down by 65248 to their ASCII counterparts, so
        // full-width '１' (65297) becomes '1' (49). All other characters are left unchanged.
        char[] work = input.toCharArray();
        for(int i = 0 ; i < work.length; i++){
            if(work[i] == 12288){
                work[i] = (char) 32;
            }
            else if(work[i]>65280&&work[i]<65375){
                work[i] = (char) (work[i]-65248);
            }
        }
        return new String(work);
    }

    public static int currentYear() {
        // A new GregorianCalendar reads the current time in the default time zone, so the year
        // follows the device setting.
        GregorianCalendar gc = new GregorianCalendar();
        return gc.get(Calendar.YEAR);
    }

    /**
     * 格式化日期 yyyyMMdd(可带空格后的时间)——>格式化为yyyy-MM-dd
     * @param date 日期
     * @return String 格式化后的日期
     */
    public static String formatDateYmd(String date) {
        String reStr = "";
        // Only the text before the first space is converted, and the second split piece is
        // appended unchanged. Anything after a second space is dropped, and a null date throws at
        // contains.
        if(date.contains(" ")){
            String[] dateStr = date.split(" ");
            reStr = convertDate(dateStr[0],"yyyyMMdd","yyyy-MM-dd")+" "+dateStr[1];
        }else {
            reStr = convertDate(date,"yyyyMMdd","yyyy-MM-dd");
        }
        return reStr;
    }

    /**
     * 格式化日期 yyyyMMdd——>格式化为M月d日
     * @param date 日期
     * @return String 格式化后的日期
     */
    public static String formatDateMonthDay(String date) {
        // "M" and "d" print without leading zeros, so the ninth day of March prints as 3月9日.
        return convertDate(date, "yyyyMMdd", "M月d日");
    }


    /**
     * 类型码转换
     * @param typeCode 原始类型码
     * @return int {"1"->6; "2"->7; "4"->8; "5"->11; "6"->12; "7"->3; "8"->2; "9"->9; 其他->1}
     */
    public static int parseTypeCode(String typeCode) {
        int typeNewCode = 1;
        // Keys must match exactly. "3" and any other unlisted code fall through to 1, and a null
        // code throws NullPointerException when the switch runs.
        switch (typeCode) {
            case "1":
                typeNewCode = 6;
                break;
            case "2":
                typeNewCode = 7;
                break;
            case "4":
                typeNewCode = 8;
                break;
            case "5":
                typeNewCode = 11;
                break;
            case "6":
                typeNewCode = 12;
                break;
            case "8":
                typeNewCode = 2;
                break;
            case "7":
                typeNewCode = 3;
                break;
            case "9":
                typeNewCode = 9;
                break;
            default:
                break;
        }
        return typeNewCode;
    }

    /**
     * 取数组首个对象的value
     */
    public static String getFirstValue(JSONArray jsonArray) {
        String value = "";
        try {
            // opt(0) returns null for an empty array, so obj.getString then throws. A missing
            // "value" key throws JSONException. Both cases are caught and return "" after logging.
            JSONObject obj = (JSONObject) jsonArray.opt(0);
            value = obj.getString("value");
        } catch (Exception e) {
            Log.e("Notification_LiveDead","行数:995 取当前日期error:"+ e.getMessage());
        }
        return value;
    }

    /**
     * 保留数字位数(默认两位小数)
     * @return String 格式化后的数字
     */
    public static String formatWithDigits(float value, int maxDecimalDigits){
        DecimalFormat decimalFormat = null;
        // Only 3 selects three decimals. Every other count, including 0 or 1, uses two.
        switch (maxDecimalDigits){
            case 2:{
                decimalFormat = new DecimalFormat("#0.00");
                break;
            }
            case 3:{
                decimalFormat = new DecimalFormat("#0.000");
                break;
            }
            default: // 2
                decimalFormat = new DecimalFormat("#0.00");
        }
        return decimalFormat.format(value);
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer: 100px at
        // density 3 is 33.33, then 33.83, then 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static boolean isDateBefore(String datetime , String startDatetime){
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        boolean flag = false;
        try{
            Date date1 = s.parse(datetime);
            Date date2 = s.parse(startDatetime);
            // The result is true only when datetime is strictly later than startDatetime. Equal
            // days, earlier days and a parse failure all return false.
            if(date1.getTime()>date2.getTime()){
                flag = true;
            }else if(date1.getTime() == date2.getTime()){
                flag = false;
            }else{
                flag = false;

            }
        }catch(ParseException e){
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 仅仅返回日期，或时间中的一个
     * @param dateFormat Y:年，M:月，D:日，h:时，mm:分，s:秒
     */
    public static String getCalendarField(String dateFormat){
        // Each call reads the clock afresh, so asking for "h" and then "mm" can straddle an hour
        // change. Keys are case-sensitive: "M" is the month and "mm" the minute.
        Calendar calendar = Calendar.getInstance();
        String returnStr = "";
        switch(dateFormat){
            case "Y":
                returnStr = String.valueOf(calendar.get(Calendar.YEAR));
                break;
            case "M":
                // Calendar.MONTH is zero-based, so 1 is added: January returns "1". An
                // unrecognised key returns "".
                returnStr = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                break;
            case "D":
                returnStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case "h":
                returnStr = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                break;
            case "mm":
                returnStr = String.valueOf(calendar.get(Calendar.MINUTE));
                break;
            case "s":
                returnStr = String.valueOf(calendar.get(Calendar.SECOND));
                break;
        }
        return returnStr;
    }

    /**
     * 获取当前activity的可见区域
     * @return 状态栏高度, 可见区域宽, 可见区域高
     */
    public static int[] getVisibleFrameSize(Activity activity) {
        int[] visibleArr = new int[3];

        Rect rect = new Rect();
        // getWindowVisibleDisplayFrame leaves out system bars and a shown soft keyboard. The
        // returned top is taken as the status bar height, which holds when the window starts at
        // the screen top.
        View decorView = activity.getWindow().getDecorView();
        // 获得了ContentView区域
        decorView.getWindowVisibleDisplayFrame(rect);
        System.out.println("top:"+rect.top+" ; left: "+rect.left);

        visibleArr[0] = (rect.top);  //状态栏高度
        visibleArr[1] = (rect.width()); //当前内容区宽
        visibleArr[2] = (rect.height()); //当前内容区高

        return visibleArr;
    }

    public static String formatUnitString(String str) {
        int elength = 0;
        int unit_divisor = 1;
        String unit = "";
        if (!TextUtils.isEmpty(str)) {
            // The unit comes from the string's length, not its numeric value, so a decimal point
            // or sign counts. "123456" gives "12.35万", and "1234.5" also has six characters and
            // gives "0.12万". Null or empty input gives "0", and non-numeric text throws
            // NumberFormatException.
            elength = str.length();
            if (elength > 8) {//亿万以上
                unit_divisor = 100000000;
                unit = "亿";
            } else if (elength >= 5) { //万(只需要除一次)
                unit_divisor = 1 * 10000;
                unit = "万";
            }
            return myUntils.formatTwoDecimals(Float.parseFloat(str) / unit_divisor) + unit;
        } else {
            return "0";
        }

    }

    public static String convertDate(String dateStr, String oldFormat,String newFormat){
        String newDateStr = "";
        // A null argument returns "" and never reaches parsing.
        if(dateStr==null || oldFormat==null || newFormat==null) return newDateStr;
        SimpleDateFormat s = new SimpleDateFormat(oldFormat);
        SimpleDateFormat s1 = new SimpleDateFormat(newFormat);
        try{
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. parse(String) reads only the prefix it can match, so trailing text is
            // ignored.
            Date date1 = s.parse(dateStr);
            newDateStr = s1.format(date1);
        }catch(Exception e){
            e.printStackTrace();
            // The fallback is always "0000-00-00", whatever newFormat was requested.
            newDateStr = "0000-00-00";
        }
        return newDateStr;
    }

    public static String formatDateTo(String dateStr, String newFormat) {
        // The input must be in yyyyMMdd form, and failures return convertDate's fallback.
        return convertDate(dateStr, "yyyyMMdd", newFormat);
    }

    /**
     * dp转像素
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Like pxToDp but multiplying: 15dp at density 3 gives 45.5, which is cast to 45px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 取数组首个对象的data_time
     */
    public static String getDataTime(JSONArray jsonArr) {
        String dateTime = "";
        try {
            // Same lookup as getFirstValue but for "data_time". An empty array or missing key is
            // logged and yields "".
            JSONObject obj = (JSONObject) jsonArr.opt(0);
            dateTime = obj.getString("data_time");
        } catch (Exception e) {
            Log.e("Notification_LiveDead","行数:995 取当前日期error:"+ e.getMessage());
        }
        return dateTime;
    }

    /**
     *  K线周期转换PeriodType(1:日线、2:周线、3:月线、4:30分钟、5:60分钟)
     *  D: 1, W: 2, M: 3, M30: 4, M60: 5
     */
    public static int getPeriodType(String selectedPeriod){
        int periodType = 1;
        // Keys carry a trailing comma, as the period strings in formatDateByPeriod do. "M1,",
        // "M5,", any other unlisted key and "D," all give 1.
        switch (selectedPeriod){
            case "D,":
                periodType = 1;
                break;
            case "W,":
                periodType = 2;
                break;
            case "M,":
                periodType = 3;
                break;
            case "M30,":
                periodType = 4;
                break;
            case "M60,":
                periodType = 5;
                break;
            default:break;
        }
        return periodType;
    }

    /**
     * 判断屏幕是否已锁定
     */
    public static boolean isScreenLockedForApp(Context _context){
        ActivityManager actManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager)_context.getSystemService(Context.KEYGUARD_SERVICE);
        if(actManager==null)    return false;
        // Only the first process whose name starts with the fixed prefix is checked, and the loop
        // then breaks. If no process matches, or there is no ActivityManager, the result is false.
        List <ActivityManager.RunningAppProcessInfo> pids = actManager.getRunningAppProcesses();
        boolean isLockedForApp=false;
        for (ActivityManager.RunningAppProcessInfo appProcess : pids) { // 只检查本应用的第一个进程
            if (!appProcess.processName.startsWith("com.rongwei.illdvm.baijiacaifu"))
                continue;
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
            }
            // The result is true only when the keyguard is restricting input at the time of that
            // first matching process.
            if(keyguardManager.inKeyguardRestrictedInputMode()){
                isLockedForApp=true;
                break;
            }
            break;
        }
        return isLockedForApp;
    }

    /**
     * 根据交易信号类型码获取中文类型
     * @param signalType 交易信号类型码
     */
    public static String getSignalLabel(String signalType) {
        String currentLable = "未知";
        // Unknown codes keep the default label "未知". A null code throws in the switch.
        switch (signalType) {
            case "1":
                currentLable = "生死信号";
                break;
            case "2":
                currentLable = "八阵图";
                break;
            case "3":
                currentLable = "中线买入";
                break;
            case "4":
                currentLable = "盘中云股";
                break;
            case "5":
                currentLable = "云股投顾";
                break;
            case "6":
                currentLable = "机会风险";
                break;
            case "7":
                currentLable = "红色货币";
                break;
            case "8":
                currentLable = "短线买入";
                break;
            case "9":
                currentLable = "智能策略";
                break;
            default:break;
        }
        return currentLable;
    }

    public static Spannable buildWhiteSpan(Context context, String str1, String str2, String str3, String str4, String str5){
         int nOffset = 0;
        nOffset = str1.length();
        // nOffset2 is where str4 begins. With str1 "ab", str2 "12" and str3 "c", str2 covers 2 to
        // 4 and str4 starts at 5.
        int nOffset2 = (str1 + str2 + str3).length();
        Spannable disText = new SpannableString(str1+str2+str3+str4+str5);
        disText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), nOffset, nOffset + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan(int) takes pixels, so 15dp is converted through dpToPx to keep the
        // highlighted parts the same physical size on every density.
        disText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), nOffset2, nOffset2 + str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //重设字体大小
        disText.setSpan(new AbsoluteSizeSpan(myUntils.dpToPx(context, 15)), nOffset, nOffset + str2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        disText.setSpan(new AbsoluteSizeSpan(myUntils.dpToPx(context, 15)), nOffset2, nOffset2 + str4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return disText;
    }

    /**
     * 获取当前状态颜色
     * @param stateVal 状态值
     */
    public static String getStateColor(SharedPreferences pref, String stateVal) {
        String colorStr = "#1c202f";
        // Only "1", "0" and "2" change the colour. Other values, and "2" when isNight is true,
        // keep the default "#1c202f".
        switch (stateVal) {
            case "1":
                colorStr = "#10b872";
                break;
            case "0":
                colorStr = "#ea4444";
                break;
            case "2":
                // Preferences are read only for state "2", and a missing "isNight" key counts as
                // day mode.
                boolean isNight = pref.getBoolean("isNight",false);
                if(!isNight){
                    colorStr = "#8a8f99";
                }
                break;
        }
        return colorStr;
    }

    /**
     * One formatter is created lazily and shared by every caller of getFormatter.
     */
    private static DecimalFormat formatter;
    public static DecimalFormat getFormatter(String pattern) {
        if (formatter == null) {
            formatter = new DecimalFormat();
        }
        // The rounding mode and pattern are reset on every call because the instance is shared.
        // The next call replaces the pattern a previous caller set, so use the result before
        // calling again.
        formatter.setRoundingMode(RoundingMode.FLOOR);
        formatter.applyPattern(pattern);
        return formatter;
    }


    /**
     * 按周期格式化时间
     */
    public static String formatDateByPeriod(String dataTime,String periodType){
        // The input must match "yyyy-MM-ddHH:mm", with no space between day and hour. Unlisted
        // period keys keep this yyyyMMdd result.
        String formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"yyyyMMdd");
        switch (periodType){
            case "D,"://日
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"yyyyMMdd");
                break;
            case "W,"://周
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"yyyyMMdd");
                break;
            case "M,"://月
                // Monthly bars keep only year and month, and minute bars drop the year and keep
                // MMddHHmm.
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"yyyyMM");
                break;
            case "M1,"://1分
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"MMddHHmm");
                break;
            case "M10,"://10分
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"MMddHHmm");
                break;
            case "M15,"://15分
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"MMddHHmm");
                break;
            case "M30,"://30分
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"MMddHHmm");
                break;
            case "M5,"://5分
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"MMddHHmm");
                break;
            case "M60,"://60分
                formatedDate = convertDate(dataTime, "yyyy-MM-ddHH:mm" ,"MMddHHmm");
                break;
        }
        return formatedDate;
    }

    /**
     * 生成不重复的随机数字串
     * @param leng 位数
     */
    public static String randomDigits(int leng) {
        StringBuffer sb = new StringBuffer();
        Random rand = new Random();
        String baseStr = "0123456789";
        for (int i = 0; i < leng; i++) {
            int index = rand.nextInt(baseStr.length());
            sb.append(baseStr.charAt(index));
            // Each chosen digit is removed from the pool, so no digit repeats. More than 10 digits
            // makes nextInt(0) throw IllegalArgumentException, and zero or a negative length gives
            // "".
            baseStr = baseStr.replace(baseStr.charAt(index) + "", "");
        }
        return sb.toString();
    }

    /**
     * 返回屏幕大小
     */
    public static int[] getScreenSize(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's metrics are returned as {width, height} in pixels.
        wm.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 计算弹窗坐标
     * @param anchorView 锚点控件
     * @param popupSize 弹窗宽高
     */
    public static int[] computePopupPosition(View anchorView, int[] popupSize, Activity activity) {
        // popupSize is {width, height}. pos is returned in absolute screen coordinates.
        int[] pos = new int[2];
        int[] anchorLocation = new int[2];
        //得到view所在的坐标,anchorLocation的坐标为控件在屏幕上的绝对位置，
        //即当它在屏幕左上角时x=0，y=0
        anchorView.getLocationOnScreen(anchorLocation);
        //获取当前控件的高
        int anchorHeight = anchorView.getHeight();
        int screenH = myUntils.getScreenSize(activity)[1];
        int screenW = myUntils.getScreenSize(activity)[0];
        int popH = popupSize[1];
        int popW = popupSize[0];
        //判断弹出方向
        boolean isUp = false;// 是否向上弹出
        // dy is the space left below the anchor. If it is
        // smaller than the popup height, the popup goes above. With a screen height of 1920,
        // anchor top 1700, height 100 and popup 200: dy is 120, so y is 1500. The result is not
        // clamped, so y can be negative.
        int dy = screenH - anchorLocation[1]
                - anchorHeight;
        if (dy < popH) {//向上弹出
            isUp = true;
        }
        // The popup is always placed flush against the right screen edge, whatever the anchor's x
        // position.
        pos[0] = screenW-popW;
        if(isUp){
            pos[1] = anchorLocation[1] - popH;
        }else{
            pos[1] = anchorLocation[1] + anchorHeight;
        }
        return pos;
    }

    public static String getDataTimeYmd(JSONArray jsonArr) {
        String dateTime = "";
        try {
            // Same as getDataTime but reads "data_time_ymd".
            JSONObject obj = (JSONObject) jsonArr.opt(0);
            dateTime = obj.getString("data_time_ymd");
        } catch (Exception e) {
            Log.e("Notification_LiveDead","行数:995 取当前日期error:"+ e.getMessage());
        }
        return dateTime;
    }

    public static Spannable buildRedSpan(Context context, String str1, String str2, String str3, String str4, String str5){
        int nOffset = 0,nOffset2 = 0;
        nOffset = str1.length();
        // The offsets are computed the same way as in buildWhiteSpan. Only the highlight colour
        // differs, and str2 and str4 again get the 15dp size.
        nOffset2 = (str1 + str2 + str3).length();
        Spannable disText = new SpannableString(str1+str2+str3+str4+str5);
        disText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5151")), nOffset, nOffset + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        disText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5151")), nOffset2, nOffset2 + str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //重设字体大小
        disText.setSpan(new AbsoluteSizeSpan(myUntils.dpToPx(context, 15)), nOffset, nOffset + str2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        disText.setSpan(new AbsoluteSizeSpan(myUntils.dpToPx(context, 15)), nOffset2, nOffset2 + str4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return disText;
    }
}
