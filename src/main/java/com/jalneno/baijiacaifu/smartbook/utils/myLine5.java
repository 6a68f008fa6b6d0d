/*
 * Plots two smoothed line series in a custom View and reveals them through an animated dash
 * effect. setData2 parses two JSON strings into value lists and bottom labels, takes the vertical
 * scale from the first string's data_y values through getPointValue, then sets isMeasure and
 * invalidates. The next onDraw maps values to pixel points in getLine, builds cubic Bézier paths
 * in measurePath and measurePath2, and restarts the animator so each paint's DashPathEffect
 * matches the new path length; later frames extract and draw both paths. The lists, paths,
 * PathMeasure objects and lengths are shared fields that setData2 rebuilds through init.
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

public class myLine5 extends View {
    /**
     * Scale values parsed from data_y; getPointValue then appends their max, midpoint and min, and
     * drawLeftData reads entries 0 to 3 by index.
     */
    List<Float> list_date;
    /**
     * Raw values of the first curve, one per data_x entry of setData2's first JSON string.
     */
    List<Float> list_pointDate;
    /**
     * Raw values of the second curve from the second JSON string; they are placed on the first
     * string's scale.
     */
    List<Float> list_pointDate2;

    /**
     * Bottom labels, built in reverse data_x order; onDraw does nothing while this list is empty.
     */
    List<FloatListKlineBottomDateModel> list_BottomData;
    /**
     * Pixel positions of the first curve, cleared and refilled by getLine.
     */
    List<myLinePoint> list_point;
    List<myLinePoint> list_point2;

    Paint paint_recfbg;
    Paint paint_txtData;
    Paint paint_rightDate;
    Paint paint_dateLine;
    Paint paint_dateLine2;
    Paint paint_point;
    Paint paint_lastData;

    /**
     * Animated value running from 1 to 0; multiplied by a path length it gives the dash phase.
     */
    float fraction=0;
    int AnimatorTime=1000;
    ValueAnimator valueAnimator;
    /**
     * Set by setData2 so the next onDraw rebuilds points and paths; cleared once that is done.
     */
    boolean isMeasure=true;


    PathMeasure mPathMeasure;
    private boolean isAnimator=true;
    /**
     * Polyline through each segment's two control points and end point, built alongside the curve;
     * onDraw does not draw it.
     */
    private Path mAssistPath;
    /**
     * Scales the neighbour differences that set control points; 0 would put the controls on the
     * end points and give straight segments, larger values bend more.
     */
    private float lineSmoothness;
    private Path mAssistPath2;
    PathMeasure mPathMeasure2;
    private int linedistance;
    /**
     * Length of the first curve, used as both dash and gap length so one dash can cover the whole
     * path.
     */
    float mLength;
    float mLength2;

    PathEffect mEffect;
    PathEffect mEffect2;

    private String mBgColor;
    private Context mContext;



    int bottomTextSize;
    int bottomTextColor;
    float bottomDateMarginTop;
    /**
     * Stays 0 until drawBottomData runs; getLine and drawLeftData subtract an eighth of it from
     * the plot height.
     */
    float bottomDateTextHeight=0;

    int rightTextSize;
    int rightTextColor;

    int topTextSize;
    int topTextColor;


    int line1Color;
    int line2Color;
    int line1Height;
    int line2Height;

    int recfBgColor;
    int BgLineColor;
    int bgLineNumber=4;


    /**
     * Converted from dp in init; the top and bottom margins bound the vertical band used by
     * getLine.
     */
    float mMarginBottom;
    float mMarginLeft;
    float mMarginRight;
    float mMarginRight2;
    float mMarginTop;



    Path mLinePath;
    Path mLinePath2;
    //数值波动范围与最小值
    float calcPointValue1;
    float calcPointValue2;
    public myLine5(Context context) {this(context, null);}
    public myLine5(Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0);}
    /**
     * Every constructor ends here; init reads resources through mContext, so mContext must be set
     * first.
     */
    public myLine5(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        mContext=context;

        init();
    }
    /**
     * Builds paths, lists, paints and the animator from scratch; setData2 calls it again, which
     * replaces every paint and path.
     */
    private void init() {
        lineSmoothness=0.2f;
        mMarginTop= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        mMarginBottom= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        mMarginLeft= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics());
        mMarginRight= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics());
        mMarginRight2= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        bottomDateMarginTop= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());

        mPathMeasure=new PathMeasure();
        mPathMeasure2=new PathMeasure();

        mLinePath=new Path();
        mAssistPath=new Path();
        mLinePath2=new Path();
        mAssistPath2=new Path();

        list_BottomData =new ArrayList<FloatListKlineBottomDateModel>();
        list_date = new ArrayList<>();
        list_pointDate = new ArrayList<>();
        list_pointDate2 = new ArrayList<>();

        list_point=new ArrayList<myLinePoint>();
        list_point2=new ArrayList<myLinePoint>();


        initPaint();
        // Values run from 1 to 0 so the dash phase shrinks from the full length to zero.
        valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                // With dash and gap both equal to the length L and phase f*L, only the first (1 -
                // f)*L of the path shows; e.g. L=600 and f=0.25 give phase 150 and draw 0 to 450,
                // so the curve grows from its start as f falls to 0.
                mEffect = new DashPathEffect(new float[]{mLength, mLength}, fraction * mLength);
                mEffect2 = new DashPathEffect(new float[]{mLength2, mLength2}, fraction * mLength2);
                paint_dateLine.setPathEffect(mEffect);
                paint_dateLine2.setPathEffect(mEffect2);
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);
    }
    private void initPaint() {

        // Sizes and colors must be filled in before the paints below read them; otherwise they
        // would read 0.
        initValue();

        paint_recfbg=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_recfbg.setColor(recfBgColor);

        paint_txtData=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_txtData.setTextSize(bottomTextSize);
        paint_txtData.setTypeface(ApplicationClass.DINM);

        paint_rightDate=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_rightDate.setColor(rightTextColor);
        paint_rightDate.setTextSize(rightTextSize);

        paint_dateLine=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_dateLine.setColor(line1Color);
        paint_dateLine.setStyle(Paint.Style.STROKE);
        paint_dateLine.setStrokeWidth(line1Height);
        paint_dateLine.setStrokeJoin(Paint.Join.ROUND);
        paint_dateLine.setStrokeCap(Paint.Cap.ROUND);


        paint_dateLine2=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_dateLine2.setColor(line2Color);
        paint_dateLine2.setStyle(Paint.Style.STROKE);
        paint_dateLine2.setStrokeWidth(line2Height);
        paint_dateLine2.setStrokeJoin(Paint.Join.ROUND);
        paint_dateLine2.setStrokeCap(Paint.Cap.ROUND);

        paint_lastData=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_lastData.setTextSize(40);
        paint_lastData.setColor(topTextColor);
        paint_lastData.setStyle(Paint.Style.FILL);
        paint_lastData.setStrokeWidth(1);


    }
    private void initValue() {
        bottomTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mContext.getResources().getDisplayMetrics());
        rightTextSize =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, mContext.getResources().getDisplayMetrics());
        topTextSize =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, mContext.getResources().getDisplayMetrics());
        recfBgColor =Color.parseColor("#ffffff");
        BgLineColor=Color.parseColor("#e5e5e5");
        rightTextColor =Color.parseColor("#999999");

        line1Color =Color.parseColor("#ff5151");
        line2Color=Color.parseColor("#e5e5e5");

        topTextColor=Color.parseColor("#f06b68");
        line1Height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
        line2Height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
        linedistance=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, mContext.getResources().getDisplayMetrics());

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first frame after new data only measures and restarts the animator, drawing nothing;
        // later frames draw the full extracted paths, and the dash phase decides how much of each
        // shows.
        if(list_BottomData.size()>0){

            if(isMeasure){
                getLine();
                measurePath();
                measurePath2();
                valueAnimator.start();//按新曲线长度重设虚线
                isMeasure=false;
            }else{

                    // Giving each path a zero-length first segment keeps the extracted path drawable on
                    // hardware-accelerated canvases of older Android releases.
                    Path dst2=new Path();
                    dst2.rLineTo(0, 0);

                    // The second curve is drawn first so the first curve lies on top.
                    float length2 = mPathMeasure2.getLength();
                    boolean success2 = mPathMeasure2.getSegment(0, length2, dst2, true);
                    if (success2) {
                        canvas.drawPath(dst2, paint_dateLine2);
                    }

                    Path dst=new Path();
                    dst.rLineTo(0, 0);

                    float length = mPathMeasure.getLength();
                    boolean success = mPathMeasure.getSegment(0, length, dst, true);
                    if (success) {
                        canvas.drawPath(dst, paint_dateLine);
                    }
            }

            // Schedules another frame on every pass while labels exist, so onDraw keeps running
            // after the animation has finished.
            invalidate();

        }
    }

    //整个背景绘制
    private void drawBg(Canvas canvas){
        //绘制背景
        RectF rectF=new RectF();
        // Fills the whole view with paint_recfbg, which initValue makes white.
        rectF.set(0,0,getWidth(),getHeight());
        canvas.drawRect(rectF, paint_recfbg);
    }


    private void drawBottomLine(Canvas canvas) {
        //日期线
        float dateLineY=getHeight() - mMarginBottom-bottomDateTextHeight;
        float dateLineStartX=  mMarginLeft;
        float dateLineEndX=getWidth()-mMarginRight;

    }

    /**
     * Spreads labels over equal columns: the first is left-aligned, the last right-aligned against
     * mMarginRight2 and the others centred in column i; only entries with isDraw true are drawn.
     */
    private void drawBottomData(Canvas canvas) {
        float columnWidth = (getWidth()-mMarginLeft-mMarginRight)/ list_BottomData.size();
        float startY=getHeight() - mMarginBottom;


        for(int i=0;i<list_BottomData.size();i++){
            Rect rect=new Rect();
            paint_txtData.getTextBounds(list_BottomData.get(i).getmDate(), 0, list_BottomData.get(i).getmDate().length(), rect);
            //        计算底部时间Y轴的值
            Paint.FontMetricsInt fm = paint_txtData.getFontMetricsInt();
            float tm=startY-fm.bottom;
            // The baseline used below works out to startY - fm.bottom - fm.top + mMarginBottom/4;
            // e.g. startY 380, top -13, bottom 4 and margin 20 give 394.
            float tY = (tm+fm.top)/2-fm.top;

            if(list_BottomData.get(i).isDraw()){
                //                绘制时间轴
                if(i==list_BottomData.size()-1){
                    canvas.drawText(list_BottomData.get(i).getmDate(),
                            getWidth()-rect.width()- mMarginRight2,tY*2 + mMarginBottom/4,paint_txtData);
                }else if(i==0){
                    canvas.drawText(list_BottomData.get(i).getmDate(), mMarginLeft,tY*2 + mMarginBottom/4,paint_txtData);
                }else{
                    canvas.drawText(list_BottomData.get(i).getmDate(),
                            i*columnWidth+columnWidth/2-rect.width()/2+ mMarginLeft,tY*2+ mMarginBottom/4,paint_txtData);

                }
                // Keeps the height of the last drawn label for the plot-height sums in getLine and
                // drawLeftData.
                bottomDateTextHeight=rect.height();

            }


        }
    }

    /**
     * Labels bgLineNumber evenly spaced rows from mMarginTop down, 5 px above each row; e.g. at
     * density 1 with a 400 px height and no label height the spacing is 355/3 ≈ 118.3, giving y
     * 15, 133.3, 251.7 and 370.
     */
    private void drawLeftData(Canvas canvas) {
        for(int i=0;i<bgLineNumber;i++){
            //        绘制左侧数值
            float lineHeight = (getHeight()-mMarginTop - mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop)/(bgLineNumber-1);
            Rect rect=new Rect();
            String value="";

            // Reads list_date by index, so it needs at least bgLineNumber entries or this throws.
            value= myUntils.formatTwoDecimals(list_date.get(i)) +"%";


            paint_rightDate.getTextBounds(value, 0, value.length(), rect);
            canvas.drawText(value, mMarginLeft,i * lineHeight+mMarginTop-5,paint_rightDate);

        }
    }

    /**
     * Maps each value to a point: x centres it in one of equal slots starting 10 dp from the left,
     * y puts the min at the bottom of the band and min plus range at mMarginTop. At density 1,
     * width 310 and 3 values give slots of 100 and x 60, 160, 260; height 400 gives a band of 355,
     * so with min -0.5 and range 3.5 the values -0.5, 3.0 and 1.25 land at y 375, 20 and 197.5.
     */
    private void getLine() {
        list_point.clear();
        list_point2.clear();
        float lineHeight=getHeight()-mMarginTop - mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop;
        // With no values the divisor is 0, but the loop below then adds no points.
        float slotWidth=(getMeasuredWidth()-mMarginLeft-mMarginRight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics())
        )/(list_pointDate.size());
        for(int i=0;i<list_pointDate.size();i++){
            float pointX=(slotWidth/2+i*slotWidth)+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());

            // Values outside the data_y min and max fall outside the band, above mMarginTop or
            // below its bottom.
            float pointY=lineHeight-((list_pointDate.get(i)-calcPointValue2)*lineHeight/calcPointValue1)+mMarginTop;
            myLinePoint myLinePoint=new myLinePoint();
            myLinePoint.setPointX(pointX);
            myLinePoint.setPointY(pointY);

            Log.v("TAG","线1="+pointX+";"+pointY);
            list_point.add(myLinePoint);
        }




        // Same band and slot rule as the first curve, so point i of both curves shares x when both
        // lists have the same length.
        float lineHeight2=getHeight()-mMarginTop - mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop;
        float slotWidth2=(getMeasuredWidth()-mMarginLeft-mMarginRight- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics())
        )/(list_pointDate2.size());
        for(int i=0;i<list_pointDate2.size();i++){
            float pointX=(slotWidth2/2+i*slotWidth2)+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            Log.v("TAG","pointX="+pointX);


            float point2Y=lineHeight2-lineHeight2/calcPointValue1*(list_pointDate2.get(i)-calcPointValue2)+mMarginTop;
            Log.v("TAG","555="+lineHeight2+"-"+((list_pointDate2.get(i)-calcPointValue2)*lineHeight2/calcPointValue1)+"+"+ mMarginTop+"="+point2Y+";;;"+(list_pointDate2.get(i)));
            System.out.println("myLine4_lineHeight2 = "+lineHeight2+"|list_pointDate2 = "+(list_pointDate2.get(i))+"|减之前的数值="+((list_pointDate2.get(i)-calcPointValue2)*lineHeight2/calcPointValue1)+"|point2Y = "+point2Y);
           Log.v("TAG","calcPointValue2="+calcPointValue2+";"+calcPointValue1+";"+mMarginTop);
           myLinePoint myLinePoint2=new myLinePoint();
            myLinePoint2.setPointX(pointX);
            myLinePoint2.setPointY(point2Y);

            Log.v("TAG","线2="+pointX+";"+point2Y);
            list_point2.add(myLinePoint2);
        }


    }

    /**
     * Builds mLinePath as one cubic per neighbouring pair. In each pass cur is point i, last is
     * point i-1 and previous is point i-2, each copied from the start when missing, and next is
     * point i+1, or cur at the end. The first control follows the direction from previous to cur,
     * the second the direction from last to next, so adjacent segments share a tangent at each
     * joint.
     */
    private void measurePath() {

        int itemCount = this.list_point.size();
        float lastPointX = Float.NaN;
        float lastPointY = Float.NaN;
        float curPointX = Float.NaN;
        float curPointY = Float.NaN;

        float nextPointX = Float.NaN;
        float nextPointY = Float.NaN;

        float previousPointX = Float.NaN;
        float previousPointY = Float.NaN;

//          注意
//          这是一个重要算法，将传进来的点进行控制点计算，组成贝塞尔曲线
//          重要参数解释
//          控制点坐标x1，y1，x2，y2起到“牵引”曲线走势的作用--此两对坐标应为曲线两端关于（切点）中点的对称点
//          x1，y1是上一个控制点关于上一个切点（曲线当前起点）的对称点
//          x1计算：lastPointX+(curPointX-previousPointX)*lineSmoothness
//          y1计算：lastPointY+(curPointY-previousPointY)*lineSmoothness
//          x2计算：curPointX-(nextPointX-lastPointX)*lineSmoothness
//          y2计算：curPointY-(nextPointY-lastPointY)*lineSmoothness

        int i=0;
        // NaN marks a value not yet set; the shifts at the end of the loop refill these on each
        // pass.
        for(myLinePoint point:list_point){
            if (Float.isNaN(curPointX)) {
                curPointX=point.getPointX();
                curPointY=point.getPointY();
            }

            if (Float.isNaN(lastPointX)) {
                if (i > 0) {
                    lastPointX = list_point.get(i-1).getPointX();
                    lastPointY = list_point.get(i-1).getPointY();
                } else {
                    lastPointX = curPointX;
                    lastPointY = curPointY;
                }
            }

            if (Float.isNaN(previousPointX)) {
                if (i > 1) {
                    previousPointX = list_point.get(i-2).getPointX();
                    previousPointY = list_point.get(i-2).getPointY();
                } else {
                    previousPointX = lastPointX;
                    previousPointY = lastPointY;
                }
            }

            // 说明没到终点
            if (i < itemCount-1) {
                nextPointX=list_point.get(i+1).getPointX();
                nextPointY=list_point.get(i+1).getPointY();
            } else {
                nextPointX = curPointX;
                nextPointY = curPointY;
            }

            if (i == 0) {
                mLinePath.moveTo(curPointX, curPointY);
                mAssistPath.moveTo(curPointX, curPointY);
            } else {


                // For points (60,375), (160,20), (260,197.5) segment 1 gets controls (80,304) and
                // (120,55.5), segment 2 gets (200,-15.5) and (240,162); that -15.5 makes the curve
                // rise slightly above mMarginTop just after the peak.
                float rpX1 = lastPointX + (curPointX - previousPointX) * lineSmoothness;
                float rpY1 = lastPointY + (curPointY - previousPointY) * lineSmoothness;
                float rpX2 = curPointX - (nextPointX - lastPointX) * lineSmoothness;
                float rpY2 = curPointY - (nextPointY - lastPointY) * lineSmoothness;

                mLinePath.cubicTo(rpX1, rpY1, rpX2, rpY2, curPointX, curPointY);

                mAssistPath.lineTo(rpX1, rpY1);
                mAssistPath.lineTo(rpX2, rpY2);
                mAssistPath.lineTo(curPointX, curPointY);
            }

            previousPointX = lastPointX;
            previousPointY = lastPointY;

            lastPointX = curPointX;
            lastPointY = curPointY;

            curPointX = nextPointX;
            curPointY = nextPointY;

            i++;

        }

        // forceClosed false measures the open curve, and mLength then sets the dash intervals; the
        // path is appended to, not reset, so this relies on setData2's init having supplied an
        // empty Path.
        mPathMeasure=new PathMeasure(mLinePath,false);
        mLength=mPathMeasure.getLength();
    }

    /**
     * Same construction as measurePath applied to list_point2, producing mLinePath2 and mLength2
     * for the second paint.
     */
    private void measurePath2() {

        int itemCount = this.list_point2.size();
        float lastPointX = Float.NaN;
        float lastPointY = Float.NaN;
        float curPointX = Float.NaN;
        float curPointY = Float.NaN;

        float nextPointX = Float.NaN;
        float nextPointY = Float.NaN;

        float previousPointX = Float.NaN;
        float previousPointY = Float.NaN;

//          注意
//          这是一个重要算法，将传进来的点进行控制点计算，组成贝塞尔曲线
//          重要参数解释
//          控制点坐标x1，y1，x2，y2起到“牵引”曲线走势的作用--此两对坐标应为曲线两端关于（切点）中点的对称点
//          x1，y1是上一个控制点关于上一个切点（曲线当前起点）的对称点
//          x1计算：lastPointX+(curPointX-previousPointX)*lineSmoothness
//          y1计算：lastPointY+(curPointY-previousPointY)*lineSmoothness
//          x2计算：curPointX-(nextPointX-lastPointX)*lineSmoothness
//          y2计算：curPointY-(nextPointY-lastPointY)*lineSmoothness

        int i=0;
        for(myLinePoint point:list_point2){
            if (Float.isNaN(curPointX)) {
                curPointX=point.getPointX();
                curPointY=point.getPointY();
            }

            if (Float.isNaN(lastPointX)) {
                if (i > 0) {
                    lastPointX = list_point2.get(i-1).getPointX();
                    lastPointY = list_point2.get(i-1).getPointY();
                } else {
                    lastPointX = curPointX;
                    lastPointY = curPointY;
                }
            }

            if (Float.isNaN(previousPointX)) {
                if (i > 1) {
                    previousPointX = list_point2.get(i-2).getPointX();
                    previousPointY = list_point2.get(i-2).getPointY();
                } else {
                    previousPointX = lastPointX;
                    previousPointY = lastPointY;
                }
            }

            // 说明没到终点
            if (i < itemCount-1) {
                nextPointX=list_point2.get(i+1).getPointX();
                nextPointY=list_point2.get(i+1).getPointY();
            } else {
                nextPointX = curPointX;
                nextPointY = curPointY;
            }

            if (i == 0) {
                mLinePath2.moveTo(curPointX, curPointY);
                mAssistPath2.moveTo(curPointX, curPointY);
            } else {


                float rpX1 = lastPointX + (curPointX - previousPointX) * lineSmoothness;
                float rpY1 = lastPointY + (curPointY - previousPointY) * lineSmoothness;
                float rpX2 = curPointX - (nextPointX - lastPointX) * lineSmoothness;
                float rpY2 = curPointY - (nextPointY - lastPointY) * lineSmoothness;

                mLinePath2.cubicTo(rpX1, rpY1, rpX2, rpY2, curPointX, curPointY);

                mAssistPath2.lineTo(rpX1, rpY1);
                mAssistPath2.lineTo(rpX2, rpY2);
                mAssistPath2.lineTo(curPointX, curPointY);
            }

            previousPointX = lastPointX;
            previousPointY = lastPointY;

            lastPointX = curPointX;
            lastPointY = curPointY;

            curPointX = nextPointX;
            curPointY = nextPointY;

            i++;

        }

        mPathMeasure2=new PathMeasure(mLinePath2,false);
        mLength2=mPathMeasure2.getLength();
    }

    /**
     * Takes the min and max of list_date, stores range and min for getLine, then appends max,
     * midpoint and min. E.g. [1.5, -0.5, 3.0] gives range 3.5 and min -0.5 and appends 3.0, 1.25,
     * -0.5; all-equal values give range 0, replaced by 1, so every point sits at the bottom of the
     * band.
     */
    public void getPointValue(){
        Log.v("TAG","list_date="+list_date);
        float max=-99999;
        float min=999999;
        float range;
        float absRange;
        for(int i=0;i<list_date.size();i++){
            // The negated test also makes a NaN value the new max.
            if(!(max>list_date.get(i))){
                max=list_date.get(i);
            }
            if(min>list_date.get(i)){
                min=list_date.get(i);
            }
        }
        Log.v("TAG","value1="+max+
                ";value2="+min);
        // With an empty list the starting values stay, so range is -1099998 and its absolute value
        // becomes the scale.
        range=max-min;
        absRange=Math.abs(range);
        calcPointValue1=absRange==0?1:absRange;//数值全相同时画一条平线
        calcPointValue2=min;
        Log.v("TAG","calcPointValue1="+calcPointValue1+
                ";calcPointValue2="+calcPointValue2);
        // Appended after the scale is computed, so these entries never widen it.
        list_date.add(max);
        list_date.add(range/2+min);
        list_date.add(min);
    }
        /**
         * Expects date1 with data_y (comma-separated, % signs allowed) and data_x (read as a
         * string and parsed as an array of objects with profit), and date2 with its own data_x;
         * maxDate and minDate become the label texts. Any parse or lookup failure is caught and
         * logged, leaving the lists as filled so far.
         */
        public void setData2(String date1, String date2, String maxDate, String minDate) {
        list_date.clear();
        list_pointDate.clear();
        list_point.clear();
        list_BottomData.clear();
        list_point2.clear();
        list_pointDate2.clear();
        // Replaces paths, lists, paints and the animator, so measurePath starts from empty paths
        // and a color set earlier by setDataColor is lost.
        init();
        try {
            JSONObject json = new JSONObject(date1);
            String data_y = json.getString("data_y");
            String[] y_date = data_y.split(",");
            for(int i=0;i<y_date.length;i++){
                list_date.add(Float.parseFloat(y_date[i].replace("%","")));
            }
            JSONArray data_x = new JSONArray(json.getString("data_x"));
            for(int i=0;i<data_x.length();i++){
                JSONObject json_temp = data_x.getJSONObject(i);
                FloatListKlineBottomDateModel floatListKlineBottomDateModel=new FloatListKlineBottomDateModel();
                if(i==0){
                    floatListKlineBottomDateModel.setDraw(true);
                }else{
                    floatListKlineBottomDateModel.setDraw(false);
                }
                if(i==0){
                    floatListKlineBottomDateModel.setmDate(maxDate);
                }else if(i==data_x.length() - 1){
                    floatListKlineBottomDateModel.setmDate(minDate);
                }else{
                    floatListKlineBottomDateModel.setmDate(maxDate);
                }

                // Inserting at the front reverses the order: 3 entries become [minDate, maxDate,
                // maxDate drawn], and the front insert below makes it [minDate drawn, minDate,
                // maxDate, maxDate drawn], so labels show only at both ends.
                list_BottomData.add(0,floatListKlineBottomDateModel);
                list_pointDate.add(Float.parseFloat(json_temp.getString("profit").replace("###", "").replace("%","")));
            }


            JSONObject json2 = new JSONObject(date2);

            JSONArray data_x2 = new JSONArray(json2.getString("data_x"));
            for(int i=0;i<data_x2.length();i++){
                JSONObject json_temp = data_x2.getJSONObject(i);
                FloatListKlineBottomDateModel floatListKlineBottomDateModel=new FloatListKlineBottomDateModel();
                if(i==0){
                    floatListKlineBottomDateModel.setDraw(true);
                }else{
                    floatListKlineBottomDateModel.setDraw(false);
                }

                // Second-curve values get the same cleanup as the first before parsing.
                list_pointDate2.add(Float.parseFloat(json_temp.getString("profit").replace("###", "").replace("%","")));
            }

            FloatListKlineBottomDateModel floatListKlineBottomDateModel=new FloatListKlineBottomDateModel();


            // Throws when data_x was empty; the catch then leaves list_BottomData empty, so onDraw
            // draws nothing.
            floatListKlineBottomDateModel.setmDate(list_BottomData.get(0).getmDate());
            floatListKlineBottomDateModel.setDraw(true);

            list_BottomData.add(0,floatListKlineBottomDateModel);

            getPointValue();


            isMeasure=true;
            invalidate();

                // Duration 0 makes each start jump the dash phase straight to 0, so the curves
                // appear at once; this start runs before the paths are measured, and onDraw starts
                // the animator again afterwards.
                valueAnimator.setDuration(0);
                valueAnimator.start();

        }catch(Exception e){
            Log.e("myLine2", "行数:660 数据转化失败:" + e.getMessage());
        }
    }

    /**
     * Holds one point's pixel coordinates for the path builders.
     */
    class myLinePoint {
        private float pointX;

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

        private float pointY;

        public myLinePoint(){

        }
    }

    /**
     * Colors the bottom-label paint; setData2 rebuilds that paint, so this must be called after
     * setData2 to last.
     */
    public void setDataColor(int color) {
        paint_txtData.setColor(color);

        invalidate();
    }
}
