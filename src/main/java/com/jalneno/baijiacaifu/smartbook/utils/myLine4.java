/*
 * Draws a two-series percentage line chart on a white background, with dates at the two ends of
 * the x-axis, value labels at the left and curves revealed from left to right. setData2 parses two
 * JSON strings into the series values, the y-axis values and the bottom date models. It then
 * computes the value range with getPointValue, flags a rebuild and starts the one-second reveal
 * animator. The next onDraw turns the values into pixel points (getLine) and smoothed Bezier paths
 * (measurePath, measurePath2) without stroking them. Later draws cut each measured path and stroke
 * it with a paint whose dash effect the animator changes every frame. All steps share the list,
 * path and paint fields, so no curve appears until setData2 has filled them.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.jalneno.baijiacaifu.smartbook.model.FloatListKlineBottomDateModel;
import com.jalneno.baijiacaifu.smartbook.mpandroid.myUntils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class myLine4 extends View {

    private boolean isAnimator;
    /**
     * Fraction of the neighbouring-point span used to place Bezier control points in measurePath
     * and measurePath2; 0 would give sharp corners, larger values round them more.
     */
    private float lineSmoothness;

    float mMarginTop;
    float mMarginBottom;
    float mMarginLeft;
    float mMarginRight;
    /**
     * Inset of the right-hand bottom date from the view's right edge, used only for the last label
     * in drawBottomData.
     */
    float mMarginRight2;
    float bottomDateMarginTop;

    int  bottomTextSize;
    int  rightTextSize;
    int topTextSize;
    int recfBgColor;
    int BgLineColor;
    int  bottomTextColor;
    int   rightTextColor;
    int   line1Color;
    int   line2Color;
    int   topTextColor;

    private int linedistance;
    int line1Height;
    int line2Height;

    /**
     * Current animator value, running from 1 down to 0; it scales the dash phase so that 1 hides a
     * curve and 0 shows it whole.
     */
    float fraction=0;
    int AnimatorTime=1000;
    private Context mContext;
    /**
     * The measures hold the built curves, and mLength/mLength2 their total lengths, which size
     * both the drawn segment and the dash pattern.
     */
    PathMeasure mPathMeasure,mPathMeasure2;
    PathEffect mEffect,mEffect2;
    float mLength,mLength2;
    Path mLinePath;
    private Path mAssistPath;

    Path mLinePath2;
    private Path mAssistPath2;

    Paint paint_recfbg,paint_line;
    Paint paint_txtData;
    Paint paint_rightDate;
    Paint paint_dateLine,paint_dateLine2;
    Paint paint_lastData;
    List<FloatListKlineBottomDateModel>  list_BottomData;
    List<Float>  list_date;

    List<Float> list_pointDate;
    List<Float> list_pointDate2;
    List<myLinePoint> list_point;
    List<myLinePoint> list_point2;
    ValueAnimator valueAnimator;

    float calcPointValue1;         //最大值-最小值
    float calcPointValue2;         //最小值
    /**
     * True means the next onDraw rebuilds points and paths instead of stroking the curves;
     * setData2 sets it, and onDraw clears it after one rebuild.
     */
    boolean isMeasure=true;
    /**
     * Height of the last drawn bottom date label; zero until drawBottomData runs, and read by
     * drawBottomLine, drawLeftData and getLine to shrink the plot band.
     */
    float bottomDateTextHeight=0;
    /**
     * Number of left-side value labels; drawLeftData divides the band into bgLineNumber-1 gaps, so
     * 4 gives three equal steps.
     */
    int bgLineNumber=4;
    public myLine4(Context context) {
        this(context,null);
    }

    public myLine4(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public myLine4(Context mContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext=mContext;
        isAnimator=true;
        lineSmoothness=0.2f;
        // Margins are given in dp and converted to pixels for the current display, so 20dp is 60px
        // on a 3x screen.
        mMarginTop= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        mMarginBottom= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        mMarginLeft= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics());
        mMarginRight= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics());
        mMarginRight2= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        bottomDateMarginTop=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());

        mPathMeasure = new PathMeasure();
        mPathMeasure2 = new PathMeasure();
        mLinePath = new Path();
        mAssistPath = new Path();

        mLinePath2 = new Path();
        mAssistPath2 = new Path();

        list_BottomData=new ArrayList<>();
        list_date=new ArrayList<>();
        list_pointDate=new ArrayList<>();
        list_pointDate2=new ArrayList<>();
        list_point=new ArrayList<>();
        list_point2=new ArrayList<>();
        initPaint();



        // Runs from 1 to 0 linearly over AnimatorTime ms with no repeat; setData2 starts it after
        // each successful parse.
        valueAnimator=ValueAnimator.ofFloat(1,0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction= (float)animation.getAnimatedValue();



                    // With intervals [L, L] and phase fraction*L, the dash is on only for path
                    // distances below (1-fraction)*L. At fraction 0.25 the first 75% of the curve
                    // shows, growing from its first point.
                    mEffect = new DashPathEffect(new float[]{mLength, mLength}, fraction * mLength);
                    mEffect2 = new DashPathEffect(new float[]{mLength2, mLength2}, fraction * mLength2);
                    paint_dateLine.setPathEffect(mEffect);
                    paint_dateLine2.setPathEffect(mEffect2);

                invalidate();
            }
        });


        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(AnimatorTime);
        valueAnimator.setRepeatCount(0);


    }

    /**
     * Finds the max and min of list_date and keeps max-min (1 when they are equal) and min for
     * getLine, then appends max, midpoint and min. For example, 12 and -4 give 16 and -4 and
     * append 12, 4, -4. On an empty list the sentinels themselves become max and min.
     */
    public void getPointValue(){
        float max=-99999;
        float min=999999;
        for (int i = 0; i<list_date.size(); i++) {
            if(!(max>list_date.get(i))){
                max = list_date.get(i);

            }
            if(min>list_date.get(i)){
                min = list_date.get(i);
            }
        }
        calcPointValue1=max-min;
        if (calcPointValue1==0) calcPointValue1=1;//数值全相同时画一条平线
        calcPointValue2=min;
        System.out.println("calcPointValue1="+calcPointValue1+"|calcPointValue2="+calcPointValue2);

        list_date.add(max);
        list_date.add((max-min)/2+min);
        list_date.add(min);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        // No date model means setData2 has not yet succeeded, so only the background is drawn.
        if (list_BottomData.size()>0){
            drawBottomData(canvas);
            drawBottomLine(canvas);
            drawLeftData(canvas);
            // The rebuild pass runs after drawBottomData so that getLine sees the fresh
            // bottomDateTextHeight; it strokes no curves, and the following invalidate from the
            // animator draws them.
            if (isMeasure){
                getLine();
                measurePath();
                measurePath2();
                isMeasure=false;
            }else{
                // Series 2 is stroked first so that series 1 is painted over it where they cross.
                Path mPath2 = new Path();
                mPath2.rLineTo(0,0);

                float mCurrentLength2 = mPathMeasure2.getLength();
                // Copies the whole measured curve into mPath2; the dash effect on the paint
                // decides how much of it is visible.
                boolean result2=mPathMeasure2.getSegment(0,mCurrentLength2,mPath2, true);
                if (result2){
                    canvas.drawPath(mPath2,paint_dateLine2);
                }
                Path mPath = new Path();
                mPath.rLineTo(0,0);

                float mCurrentLength = mPathMeasure.getLength();
                boolean result=mPathMeasure.getSegment(0,mCurrentLength,mPath, true);
                if (result){
                    canvas.drawPath(mPath,paint_dateLine);

                }

            }
        }

    }

    /**
     * string1 supplies the y-axis values (data_y) and series 1 (data_x profits); string2 supplies
     * series 2 from its data_x. Any parse or index failure is logged and leaves the lists partly
     * filled, with no animation started.
     */
    public void setData2(String string1,String string2,String endTime,String startTime){
        list_date.clear();
        list_pointDate.clear();
        list_point.clear();
        list_BottomData.clear();
        list_point2.clear();
        list_pointDate2.clear();
        try {
            JSONObject jsonObject=new JSONObject(string1);
            String data_y=jsonObject.getString("data_y");
            String[] datay=data_y.split(",");
            for (int i = 0; i<datay.length; i++) {

               // Each comma-separated entry must parse as a float once "%" is removed; an empty
               // data_y yields one empty token, whose parse throws, so a successful parse leaves
               // at least one value here.
               list_date.add(Float.parseFloat(datay[i].replace("%","")));
            }
            JSONArray data_x=new JSONArray(jsonObject.getString("data_x"));

            for (int i = 0; i<data_x.length(); i++) {
              JSONObject object=data_x.getJSONObject(i);
                FloatListKlineBottomDateModel  cr_b_model = new FloatListKlineBottomDateModel();
                // Only the first data_x entry is marked for drawing; after the reversal below it
                // becomes the last, right-hand label.
                if(i==0){
                    cr_b_model.setDraw(true);
                }else{
                    cr_b_model.setDraw(false);
                }

                // The first entry and any middle entry get endTime and the last gets startTime;
                // with a single entry it gets endTime.
                if(i==0){
                    cr_b_model.setmDate(endTime);
                }else if (i==data_x.length()-1){
                    cr_b_model.setmDate(startTime);
                }else{
                    cr_b_model.setmDate(endTime);
                }
                // Inserting at index 0 reverses the order, so the first data_x entry ends up at
                // the right end of list_BottomData.
                list_BottomData.add(0,cr_b_model);
                // Strips "###" and "%" before parsing, so an entry such as "###5.2%" becomes 5.2.
                String dateX=object.getString("profit").replace("###","").replace("%","");
                list_pointDate.add(Float.parseFloat(dateX));
            }

            // Series 2 adds values only; its loop builds date models but never adds them to
            // list_BottomData.
            JSONObject jsonObject2=new JSONObject(string2);
            JSONArray data_x2=new JSONArray(jsonObject2.getString("data_x"));
            for (int i = 0; i<data_x2.length(); i++) {
                JSONObject object=data_x2.getJSONObject(i);
                FloatListKlineBottomDateModel  cr_b_model = new FloatListKlineBottomDateModel();
                if(i==0){
                    cr_b_model.setDraw(true);
                }else{
                    cr_b_model.setDraw(false);
                }
                String dateX=object.getString("profit").replace("###","").replace("%","");
                list_pointDate2.add(Float.parseFloat(dateX));
            }


            // Prepends a drawn copy of the date now at index 0, which comes from the last data_x
            // entry (startTime when there are at least two). drawBottomData draws index 0 at the
            // left and the last index at the right. An empty data_x makes get(0) throw into the
            // catch below.
            FloatListKlineBottomDateModel  cr_b_model = new FloatListKlineBottomDateModel();
            cr_b_model.setmDate(list_BottomData.get(0).getmDate());
            cr_b_model.setDraw(true);
            list_BottomData.add(0,cr_b_model);
            getPointValue();

            // The sign of the last series-1 value chooses topTextColor: positive gives #f06b68,
            // negative #46b888 and zero #888888.
            if (list_pointDate.get(list_pointDate.size()-1)>0){
                topTextColor= Color.parseColor("#f06b68");
            } else    if (list_pointDate.get(list_pointDate.size()-1)<0){
                topTextColor= Color.parseColor("#46b888");
            }else{
                topTextColor= Color.parseColor("#888888");
            }
            // Forces the next onDraw to rebuild points and paths from the new values before the
            // animator's frames redraw the curves.
            isMeasure=true;
            invalidate();
            valueAnimator.start();

        } catch (Exception e) {
            Log.e("myLine2","行数:660 数据转化失败:"+e.getMessage());
        }
    }

    /**
     * Holds one point's pixel coordinates as computed by getLine.
     */
    class myLinePoint{
        private float pointX;
        private float pointY;

        public myLinePoint( ) {
        }

        public float getPointX() {
            return pointX;
        }

        public float getPointY() {
            return pointY;
        }

        public void setPointX(float pointX) {
            this.pointX = pointX;
        }

        public void setPointY(float pointY) {
            this.pointY = pointY;
        }

    }
    private void drawBg(Canvas canvas){
        RectF recf11=new RectF();
        recf11.set(0,0,getWidth(),getHeight());
        canvas.drawRect(recf11,paint_recfbg);
    }
    private void drawBottomData(Canvas canvas){

        // Splits the usable width into one cell per date model; only the middle labels use it, to
        // centre text in cell i.
        float lineIntervalWidthX = (getWidth()-mMarginLeft-mMarginRight) / list_BottomData.size();
        float baseLine=   (getHeight())- mMarginBottom;


        for (int i = 0; i<list_BottomData.size(); i++) {
            Rect mbounds=new Rect();
            String fontString=list_BottomData.get(i).getmDate();
            paint_txtData.getTextBounds(fontString,0,fontString.length(),mbounds);
            Paint.FontMetricsInt fontMetrics1 = paint_txtData.getFontMetricsInt();
            // Doubled below, this gives y = height - 0.75*mMarginBottom - top - bottom. With
            // height 400, mMarginBottom 60, top -30 and bottom 8, the label baseline is at 377.
            float baseline1 = (baseLine- fontMetrics1.bottom + fontMetrics1.top)/2 - fontMetrics1.top;
            // Only flagged models are drawn: index 0 sits flush left and the last index is
            // right-aligned against mMarginRight2.
            if (list_BottomData.get(i).isDraw()){
                if(i==list_BottomData.size()-1){
                    canvas.drawText(list_BottomData.get(i).getmDate(), getWidth()-mbounds.width()-mMarginRight2, baseline1*2+mMarginBottom/4, paint_txtData);
                }else if(i==0){
                    canvas.drawText(list_BottomData.get(i).getmDate(), mMarginLeft, baseline1*2+mMarginBottom/4, paint_txtData);
                }else{
                    canvas.drawText(list_BottomData.get(i).getmDate(), (i)*lineIntervalWidthX+lineIntervalWidthX/2-mbounds.width()/2+mMarginLeft, baseline1*2+mMarginBottom/4, paint_txtData);
                }
                // Keeps the height of the last drawn label, which later sizes the axis offset and
                // the plot band.
                bottomDateTextHeight=mbounds.height();
            }

        }
    }

    private void drawBottomLine(Canvas canvas){
        // The axis sits an eighth of a label height above the bottom margin.
        float linedateHeight=(getHeight())-mMarginBottom-bottomDateTextHeight/8;

        canvas.drawLine(mMarginLeft, linedateHeight, getWidth()-mMarginRight, linedateHeight, paint_line);

    }

    private void drawLeftData(Canvas canvas){
        // Uses the same band height H as getLine, split into three gaps. With H 300, labels sit at
        // mMarginTop-5, +95, +195 and +295, matching the top and bottom of the plotted range.
        float lineIntervalHeightY = (getHeight()-mMarginTop-mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop) / (bgLineNumber-1);

        for (int i = 0; i<bgLineNumber; i++) {
            Rect mbounds=new Rect();
            // Reads the first bgLineNumber entries of list_date; after a successful setData2 it
            // holds at least four (one parsed value plus the three getPointValue appends).
            String neirong=myUntils.formatTwoDecimals(list_date.get(i))+"%";

            paint_rightDate.getTextBounds(neirong,0,neirong.length(),mbounds);
            canvas.drawText(neirong, mMarginLeft, (i)*lineIntervalHeightY+mMarginTop-5, paint_rightDate);

        }
    }
    /**
     * Formats the last series-1 value to two decimals with a "%" suffix and places it left of and
     * above the last point in list_point, so getLine must have run first.
     */
    private void drawTopData(Canvas canvas){

        Rect mbounds=new Rect();
        String neirong=myUntils.formatTwoDecimals(list_pointDate.get(list_pointDate.size()-1))+"%";
        // Any text without a minus sign, zero included, gets a leading "+".
        if (!neirong.contains("-")){
           neirong="+"+neirong;
        }
        paint_rightDate.getTextBounds(neirong,0,neirong.length(),mbounds);
        canvas.drawText(neirong, list_point.get(list_point.size()-1).getPointX()-mbounds.width(), list_point.get(list_point.size()-1).getPointY()-mbounds.height(), paint_lastData);

    }
        private void initPaint(){
            // Must run first, because every paint below reads the colours and sizes it sets.
            initValue();
            paint_recfbg=new Paint(Paint.ANTI_ALIAS_FLAG) ;
            paint_recfbg.setColor(recfBgColor);
            paint_line=new Paint(Paint.ANTI_ALIAS_FLAG) ;
            paint_line.setColor(BgLineColor);
            paint_txtData=new Paint(Paint.ANTI_ALIAS_FLAG) ;
            paint_txtData.setColor(bottomTextColor);
            paint_txtData.setTextSize(bottomTextSize);
            paint_txtData.setTypeface(ApplicationClass.DINM);
            paint_rightDate=new Paint(Paint.ANTI_ALIAS_FLAG) ;
            paint_rightDate.setColor(rightTextColor);
            paint_rightDate.setTextSize(rightTextSize);
            paint_rightDate.setTypeface(ApplicationClass.DINM);
            // Series-1 stroke: round joins and caps soften the Bezier segments; the animator later
            // attaches its dash effect.
            paint_dateLine = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint_dateLine.setColor(line1Color);
            paint_dateLine.setStyle(Paint.Style.STROKE);
            paint_dateLine.setStrokeWidth(line1Height);
            paint_dateLine.setStrokeJoin(Paint.Join.ROUND);
            paint_dateLine.setStrokeCap(Paint.Cap.ROUND);//设置路径结束点的形状

            paint_dateLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint_dateLine2.setColor(line2Color);
            paint_dateLine2.setStyle(Paint.Style.STROKE);
            paint_dateLine2.setStrokeWidth(line1Height);
            paint_dateLine2.setStrokeJoin(Paint.Join.ROUND);
            paint_dateLine2.setStrokeCap(Paint.Cap.ROUND);//设置路径结束点的形状



            paint_lastData = new Paint(Paint.ANTI_ALIAS_FLAG);
                // This text size is in raw pixels, unlike the sp sizes computed in initValue.
                paint_lastData.setTextSize(40);
                paint_lastData.setColor(topTextColor);
                paint_lastData.setStyle(Paint.Style.FILL);
                paint_lastData.setStrokeWidth(1);
        }
        /**
         * Converts sp text sizes and dp stroke widths to pixels and parses the fixed colours;
         * initPaint relies on these values.
         */
        private void initValue(){
        bottomTextSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, mContext.getResources().getDisplayMetrics());
        rightTextSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, mContext.getResources().getDisplayMetrics());
        topTextSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, mContext.getResources().getDisplayMetrics());
        recfBgColor=Color.parseColor("#ffffff");
        BgLineColor=Color.parseColor("#e5e5e5");
        bottomTextColor=Color.parseColor("#999999");
        rightTextColor=Color.parseColor("#999999");
        line1Color=Color.parseColor("#ff5151");
        line2Color=Color.parseColor("#e5e5e5");
        topTextColor= Color.parseColor("#f06b68");

            line1Height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
            line2Height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
            linedistance=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, mContext.getResources().getDisplayMetrics());

        }

    private void getLine(){
        list_point.clear();
        list_point2.clear();

        float lineIntervalHeightY = (getHeight()-mMarginTop-mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop) ;
        // Width step per point after a 10dp left inset. With width 1080, 30px for 10dp and five
        // points, the step is 210 and points fall at x = 135, 345, …, 975.
        float lineIntervalWidthX = (getMeasuredWidth()-mMarginLeft-mMarginRight- (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics())) / list_pointDate.size();

        for (int i = 0; i<list_pointDate.size(); i++) {
            float pointX=i*lineIntervalWidthX+lineIntervalWidthX/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());

           // Maps a value into the plot band of height H: pointY = mMarginTop + H - (v - min) * H
           // / calcPointValue1. With H 300, min -4 and span 16, v 12 gives mMarginTop and v -4
           // gives mMarginTop + 300.
           float tmpCalcPointValue=(list_pointDate.get(i)-calcPointValue2)* lineIntervalHeightY/calcPointValue1;
            // Screen y grows downward, so the offset from the bottom of the band is subtracted
            // from H.
            float tmpCalcPointValue2= lineIntervalHeightY-tmpCalcPointValue;
            float pointY=tmpCalcPointValue2+mMarginTop;
            myLinePoint  myLinePoint=new myLinePoint();
            myLinePoint.setPointX(pointX);
            myLinePoint.setPointY(pointY);
            list_point.add(myLinePoint);

        }

        // Series 2 uses its own count for the x step, so both curves span the same width even with
        // different numbers of points. Its y uses the same min and span as series 1, both taken
        // from data_y.
        float lineIntervalHeightY2 = (getHeight()-mMarginTop-mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop) ;
        // An empty series 2 makes this step infinite, but the loop below then never runs, leaving
        // list_point2 empty.
        float lineIntervalWidthX2 = (getMeasuredWidth()-mMarginLeft-mMarginRight- (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics())) / list_pointDate2.size();

        for (int i = 0; i<list_pointDate2.size(); i++) {
            float pointX2=i*lineIntervalWidthX2+lineIntervalWidthX2/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());

            float tmpCalcPointValue2=(list_pointDate2.get(i)-calcPointValue2)* lineIntervalHeightY2/calcPointValue1;
            float tmpCalcPointValue22= lineIntervalHeightY2-tmpCalcPointValue2;
            float pointY2=tmpCalcPointValue22+mMarginTop;
            myLinePoint  myLinePoint2=new myLinePoint();
            myLinePoint2.setPointX(pointX2);
            myLinePoint2.setPointY(pointY2);
            list_point2.add(myLinePoint2);
        }
    }

    /**
     * Builds one cubic Bezier per pair of neighbouring points. The tangent at each point follows
     * the line between its two neighbours; at the ends, the missing neighbour is replaced by the
     * point itself.
     */
    private void measurePath(){
        mLinePath.reset();//每次按新数据重建曲线
        mAssistPath.reset();

        int count = list_point.size();

        float pX = Float.NaN;
        float pY = Float.NaN;
        float p_p_pX = Float.NaN;
        float p_p_pY = Float.NaN;
        float cX = Float.NaN;
        float cY = Float.NaN;


        for (int i = 0; i < count; i++) {
            // All six values are NaN only on the first pass, so these loads run only at i 0; later
            // passes get them from the shift at the loop's end.
            if (Float.isNaN(cX)) {
                myLinePoint t = list_point.get(i);
                cX = t.getPointX();
                cY = t.getPointY();
            }
            if (Float.isNaN(pX)) {
                if (i>0){
                    myLinePoint t = list_point.get(i-1);
                    pX = t.getPointX();
                    pY = t.getPointY();
                }else {
                    pX = cX;
                    pY = cY;
                }

            }

            if (Float.isNaN(p_p_pX)) {
                if (i>1){
                    myLinePoint t = list_point.get(i-2);
                    p_p_pX = t.getPointX();
                    p_p_pY = t.getPointY();
                }else {
                    p_p_pX = pX;
                    p_p_pY = pY;
                }

            }

            //nextDataPoint

            float nX = Float.NaN;
            float nY = Float.NaN;
            // The last point has no successor, so it serves as its own next point, flattening the
            // end tangent.
            if (i < count - 1) {

                myLinePoint t = list_point.get(i + 1);
                nX = t.getPointX();
                nY = t.getPointY();
            }else{
                nX = cX;
                nY = cY;
            }

            // The first point only starts the contour; each later point adds a curve from the
            // previous point.
            if (i == 0) {

                mLinePath.moveTo(cX, cY);
                mAssistPath.moveTo(cX, cY);
            } else {

                // 添加贝塞尔曲线
                float firstDiffX = (cX - p_p_pX);
                float firstDiffY = (cY - p_p_pY);
                float secondDiffX = (nX - pX);
                float secondDiffY = (nY - pY);

                // First control point = previous + s*(current - point before previous); second =
                // current - s*(next - previous). For (0,0), (10,10), (20,0) at i 1 with s 0.2
                // these are (2,2) and (6,10), giving a flat top at the peak.
                float fX = pX + lineSmoothness * firstDiffX;
                float fY = pY + lineSmoothness * firstDiffY;

                float sX = cX - lineSmoothness * secondDiffX;
                float sY = cY - lineSmoothness * secondDiffY;

                mLinePath.cubicTo(fX, fY, sX, sY, cX, cY);

                // The assist path records the control polygon, running through both control points
                // to the current point.
                mAssistPath.lineTo(fX, fY);
                mAssistPath.lineTo(sX, sY);
                mAssistPath.lineTo(cX, cY);
            }
            // Shifts the window one point forward: previous becomes the point before previous,
            // current becomes previous, next becomes current.
            p_p_pX = pX;
            p_p_pY = pY;

            pX = cX;
            pY = cY;

            cX = nX;
            cY = nY;


        }


        // A fresh measure over the rebuilt path; its length sizes both the segment that onDraw
        // draws and the animator's dash pattern.
        mPathMeasure = new PathMeasure(mLinePath, false);

        mLength = mPathMeasure.getLength();

    }
    /**
     * Same smoothing as measurePath, applied to list_point2; with no points it leaves an empty
     * path of length 0.
     */
    private void measurePath2() {
        mLinePath2.reset();
        mAssistPath2.reset();

        int count = list_point2.size();

        float pX = Float.NaN;
        float pY = Float.NaN;
        float p_p_pX = Float.NaN;
        float p_p_pY = Float.NaN;
        float cX = Float.NaN;
        float cY = Float.NaN;


        for (int i = 0; i < count; i++) {
            if (Float.isNaN(cX)) {
                myLinePoint t = list_point2.get(i);
                cX = t.getPointX();
                cY = t.getPointY();
            }
            if (Float.isNaN(pX)) {
                if (i>0){
                    myLinePoint t = list_point2.get(i-1);
                    pX = t.getPointX();
                    pY = t.getPointY();
                }else {
                    pX = cX;
                    pY = cY;
                }

            }

            if (Float.isNaN(p_p_pX)) {
                if (i>1){
                    myLinePoint t = list_point2.get(i-2);
                    p_p_pX = t.getPointX();
                    p_p_pY = t.getPointY();
                }else {
                    p_p_pX = pX;
                    p_p_pY = pY;
                }

            }

            //nextDataPoint

            float nX = Float.NaN;
            float nY = Float.NaN;
            if (i < count - 1) {

                myLinePoint t = list_point2.get(i + 1);
                nX = t.getPointX();
                nY = t.getPointY();
            }else{
                nX = cX;
                nY = cY;
            }

            if (i == 0) {

                mLinePath2.moveTo(cX, cY);
                mAssistPath2.moveTo(cX, cY);
            } else {

                // 添加贝塞尔曲线
                float firstDiffX = (cX - p_p_pX);
                float firstDiffY = (cY - p_p_pY);
                float secondDiffX = (nX - pX);
                float secondDiffY = (nY - pY);

                float fX = pX + lineSmoothness * firstDiffX;
                float fY = pY + lineSmoothness * firstDiffY;

                float sX = cX - lineSmoothness * secondDiffX;
                float sY = cY - lineSmoothness * secondDiffY;

                mLinePath2.cubicTo(fX, fY, sX, sY, cX, cY);

                mAssistPath2.lineTo(fX, fY);
                mAssistPath2.lineTo(sX, sY);
                mAssistPath2.lineTo(cX, cY);
            }
            p_p_pX = pX;
            p_p_pY = pY;

            pX = cX;
            pY = cY;

            cX = nX;
            cY = nY;


        }


        mPathMeasure2 = new PathMeasure(mLinePath2, false);

        mLength2 = mPathMeasure2.getLength();


    }

}
