/*
 * Draws two smoothed curves with start and end date labels along the bottom, and reveals the
 * curves with a dash animation. setData2 parses a JSON string: its data_y list sets the vertical
 * range, and its data_x array supplies the profit values and the label slots. getPointValue then
 * stores the minimum and the span, and the view is flagged for measuring. The next onDraw lays out
 * the labels, turns the profit values into screen points in getLine, builds cubic Bezier paths in
 * measurePath and measurePath2, and restarts the animator. Later draws stroke those paths through
 * the dash effects that the animator keeps updating.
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

/**
 * The methods must run in a fixed order: setData2 first, then one onDraw with isMeasure set to
 * build the paths, then further onDraw calls that stroke them. Drawing before setData2 does
 * nothing because list_BottomData is empty.
 */
public class myLine2 extends View {
    private Context mContext;
    private int linedistance;

    Path mLinePath,mLinePath2;
    Path mAssistPath,mAssistPath2;
    PathEffect mEffect,mEffect2;
    /**
     * Curve lengths from PathMeasure, used as both the dash length and the gap length, so a single
     * dash covers a whole curve.
     */
    float mLength,mLength2;
    /**
     * Current animator value, falling from 1 to 0 over one run.
     */
    float fraction =0;
    int AnimatorTime=1000;
    /**
     * Share of the neighbour-to-neighbour vector used to place each Bezier control point. At 0 the
     * control points sit on the end points and every segment is straight.
     */
    private float lineSmoothness = 0.2f;

    private String mBgColor;
    int recfBgColor;
    int BgLineColor;
    int rightTextColor;
    int line1Color;
    int line2Color;
    int line1Height;
    int line2Height;
    int topTextColor;

    int rightTextSize;
    int bottomTextSize;
    int topTextSize;

    float mMarginTop;
    float mMarginBottom;
    float mMarginLeft;
    float mMarginRight;
    /**
     * Gap kept between the last bottom label and the right edge of the view.
     */
    float mMarginRight2;

    /**
     * Height of the last label drawn by drawBottomData. It is 0 until the first label is drawn,
     * and getLine subtracts an eighth of it from the plot height.
     */
    float bottomDateTextHeight =0;

    float bottomDateMarginTop;

    /**
     * calcPointValue1 is the data_y span (max minus min, or 1 when all values are equal);
     * calcPointValue2 is the data_y minimum. getLine maps values with both.
     */
    float calcPointValue1;
    float calcPointValue2;


    Paint paint_recfbg;
    Paint paint_rightDate;
    Paint paint_dateLine,paint_dateLine2;
    Paint paint_lastData;
    Paint paint_txtData;
    Paint paint_point;

    PathMeasure mPathMeasure,mPathMeasure2;

    /**
     * When true, the next onDraw rebuilds the points and paths instead of stroking them. It is set
     * by setData2 and cleared in onDraw.
     */
    boolean isMeasure=true;

    private boolean isAnimator=true;
    ValueAnimator valueAnimator;


    int bgLineNumber =4;
    List<FloatListKlineBottomDateModel> list_BottomData;
    List<Float> list_date;  //  y 轴数值集合
    List<Float> list_pointDate2;  //点集合
    List<myLinePoint> list_point;  //x,y集合
    List<myLinePoint> list_point2;  //x,y集合


    public myLine2(Context context) {
        this(context, null);
    }

    public myLine2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public myLine2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        init();
    }

    /**
     * 画背景
     * @param canvas
     */
    private void drawBg(Canvas canvas){
        RectF rectF=new RectF();
        rectF.set(0,0,getWidth(),getHeight());
        canvas.drawRect(rectF,paint_recfbg);
    }


    /**
     * Rebuilds the margins, paths, lists, paints and a fresh animator. It runs in the constructor
     * and again in every setData2, so each data set starts from empty paths; otherwise cubicTo
     * would append to the previous curve.
     */
    private void init(){

        lineSmoothness = 0.2f;

        mMarginTop=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,20,mContext.getResources().getDisplayMetrics());
        mMarginBottom=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,20,mContext.getResources().getDisplayMetrics());
        mMarginLeft=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,0,mContext.getResources().getDisplayMetrics());
        mMarginRight=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,0,mContext.getResources().getDisplayMetrics());
        mMarginRight2=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,1,mContext.getResources().getDisplayMetrics());
        bottomDateMarginTop=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,5,mContext.getResources().getDisplayMetrics());


        mPathMeasure = new PathMeasure();
        mPathMeasure2 = new PathMeasure();
        mLinePath = new Path();
        mAssistPath = new Path();
        mLinePath2 = new Path();
        mAssistPath2 = new Path();

        list_BottomData=new ArrayList<>();
        list_date=new ArrayList<>();
        list_pointDate2 =new ArrayList<>();
        list_point=new ArrayList<>();
        list_point2=new ArrayList<>();

        initPaint();

        // Runs from 1 down to 0, and each update sets the dash phase to length times fraction,
        // with dash and gap both equal to the curve length. Example: length 300 and fraction 0.5
        // give phase 150, so the first 150 px are drawn and the rest falls in the gap. At 1
        // nothing shows; at 0 the whole curve shows.
        valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction=(float)animation.getAnimatedValue();
                mEffect=new DashPathEffect(new float[]{mLength,mLength},mLength*fraction);
                mEffect2=new DashPathEffect(new float[]{mLength2,mLength2},mLength2*fraction);
                paint_dateLine.setPathEffect(mEffect);
                paint_dateLine2.setPathEffect(mEffect2);
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);

    }

    /**
     * Converts the sp and dp sizes for the current display density; the colours are fixed.
     */
    private void initValue(){
        //值
        bottomTextSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP,12,mContext.getResources().getDisplayMetrics());
        rightTextSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP,9,mContext.getResources().getDisplayMetrics());
        topTextSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP,30,mContext.getResources().getDisplayMetrics());

        //颜色
        BgLineColor= Color.parseColor("#e5e5e5");
        rightTextColor=Color.parseColor("#999999");
        line1Color=Color.parseColor("#19000000");
        line2Color=Color.parseColor("#ffffff");
        topTextColor=Color.parseColor("#f06b68");

        //宽度
        line1Height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,4,mContext.getResources().getDisplayMetrics());
        line2Height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,3,mContext.getResources().getDisplayMetrics());

        //间隔
        linedistance = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,3,mContext.getResources().getDisplayMetrics());
    }

    //初始化画笔
    private void initPaint(){
        // Must run first, because the paints below read the sizes and colours it sets. recfBgColor
        // comes from setData2, which parses it before calling init.
        initValue();
        //////初始化x/y轴弄上面
        paint_recfbg = new Paint(Paint.ANTI_ALIAS_FLAG);
        // recfBgColor is still 0 (transparent) when init runs from the constructor.
        paint_recfbg.setColor(recfBgColor);

        paint_txtData = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_txtData.setTextSize(bottomTextSize);
        paint_txtData.setTypeface(ApplicationClass.DINM);


        paint_rightDate = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_rightDate.setColor(rightTextColor);
        paint_rightDate.setTextSize(rightTextSize);


        paint_dateLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_dateLine.setColor(line1Color);
        paint_dateLine.setStyle(Paint.Style.STROKE);
        paint_dateLine.setStrokeWidth(line1Height);
        paint_dateLine.setStrokeJoin(Paint.Join.ROUND);
        paint_dateLine.setStrokeCap(Paint.Cap.ROUND);


        paint_dateLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_dateLine2.setColor(line2Color);
        paint_dateLine2.setStyle(Paint.Style.STROKE);
        paint_dateLine2.setStrokeWidth(line2Height);
        paint_dateLine2.setStrokeJoin(Paint.Join.ROUND);
        paint_dateLine2.setStrokeCap(Paint.Cap.ROUND);

        paint_lastData = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_lastData.setTextSize(40);
        paint_lastData.setColor(topTextColor);
        paint_lastData.setStyle(Paint.Style.FILL);
        paint_lastData.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Nothing is drawn until setData2 has filled list_BottomData.
        if (list_BottomData.size()>0){

            // Runs before getLine in the same frame, so the bottomDateTextHeight that getLine
            // reads is already measured.
            drawBottomData(canvas);

            // On the first frame after new data the curves are only built, not stroked. They
            // appear from the next frame.
            if (isMeasure){

                getLine();
                measurePath();
                measurePath2();
                valueAnimator.start();//按新曲线长度重设虚线

                isMeasure=false;

            }else {

                //画线2
                final Path dst2 = new Path();
                dst2.rLineTo(0, 0);
                float stop2 = mPathMeasure2.getLength() ;
                //注意 第三个参数切记要设为true，不然线显示不出来
                boolean result2 = mPathMeasure2.getSegment(0, stop2, dst2, true);
                if (result2) {
                 canvas.drawPath(dst2,paint_dateLine2);
                }

                //画线1
                final Path dst = new Path();
                dst.rLineTo(0, 0);
                float stop = mPathMeasure.getLength() ;
                //注意 第三个参数切记要设为true，不然线显示不出来
                boolean result = mPathMeasure.getSegment(0, stop, dst, true);
                if (result) {
                    canvas.drawPath(dst,paint_dateLine);
                }

            }


            // Requests another draw after every frame while data exists, so the view redraws
            // continuously. The first redraw after measuring is the one that strokes the new
            // paths.
            invalidate();
        }


    }



    private void drawBottomLine(Canvas canvas){

        float mLineHeight=getHeight()-mMarginBottom-bottomDateTextHeight/2-bottomDateMarginTop;

    }

    /**
     * 画底部dt
     * @param canvas
     */
    private void drawBottomData(Canvas canvas){
        Rect rect=null;

        //每隔一个，画线和x轴
        float columnWidth=(getWidth()-mMarginLeft-mMarginRight)/list_BottomData.size();

        float boffsetY=getHeight()-mMarginBottom;
        for (int i=0;i<list_BottomData.size();i++){

            //get text bound
            rect = new Rect();
            paint_txtData.getTextBounds(list_BottomData.get(i).getmDate(), 0, list_BottomData.get(i).getmDate().length(), rect);

            Paint.FontMetricsInt fontMetricsInt_dt= paint_txtData.getFontMetricsInt();
            float boffsetY_dt=boffsetY-fontMetricsInt_dt.bottom;
            // baseline_dt*2 equals boffsetY minus fm.bottom minus fm.top. For example, height 600,
            // mMarginBottom 60, top -38 and bottom 10 give baseline_dt 284, so the text baseline
            // below is 568 + 15 = 583.
            float baseline_dt=(boffsetY_dt+fontMetricsInt_dt.top)/2-fontMetricsInt_dt.top;


            if (list_BottomData.get(i).isDraw()){
                // The last label is right-aligned, leaving mMarginRight2; the first starts at
                // mMarginLeft; any other label is centred in its column.
                if (i==list_BottomData.size()-1) {
                    canvas.drawText(list_BottomData.get(i).getmDate(), getWidth() - rect.width() - mMarginRight2, baseline_dt * 2 + mMarginBottom / 4, paint_txtData);
                }else if (i==0){
                    canvas.drawText(list_BottomData.get(i).getmDate(), mMarginLeft, baseline_dt * 2 + mMarginBottom / 4, paint_txtData);
                }else {
                    canvas.drawText(list_BottomData.get(i).getmDate(), columnWidth * i + columnWidth / 2 - rect.width() / 2+mMarginLeft, baseline_dt * 2 + mMarginBottom / 4, paint_txtData);
                }
                // Each drawn label overwrites this, so the last drawn label's bounds win.
                bottomDateTextHeight= rect.height();

            }
        }

    }


    /**
     * 画左边数据
     * @param canvas
     */
    private void drawLeftData(Canvas canvas){

        Rect rect=null;
        // Splits the same plot height used by getLine into bgLineNumber-1 intervals, so 4 labels
        // land at the top, at two thirds, at one third and at the bottom.
        float sTep_y=(getHeight()-mMarginTop-mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop)/(bgLineNumber-1);

        for (int i=0;i<bgLineNumber;i++){

            //get text bound
            rect = new Rect();
            // Reads list_date entries 0 to bgLineNumber-1, so list_date needs at least
            // bgLineNumber values or get throws.
            String  strTxt     = myUntils.formatTwoDecimals(list_date.get(i))+"%";

            paint_rightDate.getTextBounds(strTxt, 0, strTxt.length(), rect);

                // The 5 px subtraction lifts each label slightly above its grid y.
                canvas.drawText(strTxt, mMarginLeft
                        , i * sTep_y + mMarginTop-5, paint_rightDate);


        }


    }



    /**
     * 测量点和线
     */
    private void measurePath() {
        // Walks the points with a sliding window: xp0 is two points back, xp2 the previous point,
        // xp1 the current point and xp3 the next point. Each step from xp2 to xp1 becomes one
        // cubic segment.
        int size = list_point.size();
        float xp0 = Float.NaN, xp1 = Float.NaN, xp2 = Float.NaN, xp3 = Float.NaN;
        float yp0 = Float.NaN, yp1 = Float.NaN, yp2 = Float.NaN, yp3 = Float.NaN;
        for (int index = 0; index < size; index++) {
            // These NaN checks only fire on the first pass. After the first shift every window
            // slot holds a real coordinate.
            if (Float.isNaN(xp1)) {
                myLinePoint point = list_point.get(index);
                xp1 = point.getPointX();
                yp1 = point.getPointY();
            }
            if (Float.isNaN(xp2)) {
                if (index > 0) {
                    myLinePoint point = list_point.get(index - 1);
                    xp2 = point.getPointX();
                    yp2 = point.getPointY();
                } else {
                    xp2 = xp1;
                    yp2 = yp1;
                }
            }

            if (Float.isNaN(xp0)) {
                if (index > 1) {
                    myLinePoint point = list_point.get(index - 2);
                    xp0 = point.getPointX();
                    yp0 = point.getPointY();
                } else {
                    xp0 = xp2;
                    yp0 = yp2;
                }
            }

            // At the last point the missing next neighbour is replaced by the current point, which
            // flattens the final control point toward it.
            if (index < size - 1) {
                myLinePoint point = list_point.get(index + 1);
                xp3 = point.getPointX();
                yp3 = point.getPointY();
            } else {
                xp3 = xp1;
                yp3 = yp1;
            }

            // The first point only starts the path; segments begin at index 1.
            if (index == 0) {
                this.mLinePath.moveTo(xp1, yp1);
                this.mAssistPath.moveTo(xp1, yp1);
            } else {
                /**
                 * 获取控制点
                 */

                float final_x1 = xp2 + (xp1 - xp0) * lineSmoothness;
                float final_y1 = yp2 + (yp1 - yp0) * lineSmoothness;
                float final_x2 = xp1 - (xp3 - xp2) * lineSmoothness;
                float final_y2 = yp1 - (yp3 - yp2) * lineSmoothness;
                // Example with points (0,0), (10,10), (20,0): at index 1 the window is xp0=0,
                // xp2=0, xp1=10, xp3=20. The controls are (0+10*0.2, 0+10*0.2) = (2,2) and
                // (10-20*0.2, 10-0*0.2) = (6,10), ending at (10,10).
                this.mLinePath.cubicTo(final_x1, final_y1, final_x2, final_y2, xp1, yp1);
                // Records the control polygon (control points plus end point) alongside the smooth
                // curve.
                this.mAssistPath.lineTo(final_x1, final_y1);
                this.mAssistPath.lineTo(final_x2, final_y2);
                this.mAssistPath.lineTo(xp1, yp1);
            }

            // Shifts the window one point forward; the next neighbour becomes the current point.
            xp0 = xp2;
            xp2 = xp1;
            xp1 = xp3;

            yp0 = yp2;
            yp2 = yp1;
            yp1 = yp3;

        }

        //初始化并开启测量
        mPathMeasure = new PathMeasure(mLinePath, false);
        // forceClosed is false, so this is the open curve's length. The animator uses it as the
        // dash size.
        mLength = mPathMeasure.getLength();

    }

    /**
     * 测量点和线
     */
    private void measurePath2() {
        int size = list_point2.size();
        float xp0 = Float.NaN, xp1 = Float.NaN, xp2 = Float.NaN, xp3 = Float.NaN;
        float yp0 = Float.NaN, yp1 = Float.NaN, yp2 = Float.NaN, yp3 = Float.NaN;
        for (int index = 0; index < size; index++) {
            if (Float.isNaN(xp1)) {
                myLinePoint point = list_point2.get(index);
                xp1 = point.getPointX();
                yp1 = point.getPointY();
            }
            if (Float.isNaN(xp2)) {
                if (index > 0) {
                    myLinePoint point = list_point2.get(index - 1);
                    xp2 = point.getPointX();
                    yp2 = point.getPointY();
                } else {
                    xp2 = xp1;
                    yp2 = yp1;
                }
            }

            if (Float.isNaN(xp0)) {
                if (index > 1) {
                    myLinePoint point = list_point2.get(index - 2);
                    xp0 = point.getPointX();
                    yp0 = point.getPointY();
                } else {
                    xp0 = xp2;
                    yp0 = yp2;
                }
            }

            if (index < size - 1) {
                myLinePoint point = list_point2.get(index + 1);
                xp3 = point.getPointX();
                yp3 = point.getPointY();
            } else {
                xp3 = xp1;
                yp3 = yp1;
            }

            if (index == 0) {
                this.mLinePath2.moveTo(xp1, yp1);
                this.mAssistPath2.moveTo(xp1, yp1);
            } else {
                /**
                 * 获取控制点
                 */

                float final_x1 = xp2 + (xp1 - xp0) * lineSmoothness;
                float final_y1 = yp2 + (yp1 - yp0) * lineSmoothness;
                float final_x2 = xp1 - (xp3 - xp2) * lineSmoothness;
                float final_y2 = yp1 - (yp3 - yp2) * lineSmoothness;
                this.mLinePath2.cubicTo(final_x1, final_y1, final_x2, final_y2, xp1, yp1);
                this.mAssistPath2.lineTo(final_x1, final_y1);
                this.mAssistPath2.lineTo(final_x2, final_y2);
                this.mAssistPath2.lineTo(xp1, yp1);
            }

            xp0 = xp2;
            xp2 = xp1;
            xp1 = xp3;

            yp0 = yp2;
            yp2 = yp1;
            yp1 = yp3;

        }

        //初始化并开启测量
        mPathMeasure2 = new PathMeasure(mLinePath2, false);
        // Length of curve 2, which sizes its dash in the animator.
        mLength2 = mPathMeasure2.getLength();

    }



    /**
     * 获取点
     */
    private void getLine(){
        // Both curves take x from the same formula and y from list_pointDate2 scaled by the data_y
        // range, so values outside that range fall outside the plot area.
        list_point.clear();
        //绘图区高度
        float lineHeight = getHeight()-mMarginTop-mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop;


        //每个点的横向间隔
        float sTep=(getMeasuredWidth()-mMarginLeft-mMarginRight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()))/list_pointDate2.size();

        // Example at width 1080 and density 3 (10dp = 30 px, 5dp = 15 px, 30dp = 90 px) with 4
        // values: the step is 262.5. Point 0 lands at 131.25 + 15 - 90 = 56.25 and point 3 at
        // 1023.75.
        for (int i=0;i<list_pointDate2.size();i++){
            float pointX;

            pointX=(i)*sTep+sTep/2+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,mContext.getResources().getDisplayMetrics());

            // Integer division decides the split. With 5 points, indices 0 and 1 move left and 2
            // to 4 move right, which opens a 60dp gap in the middle.
            if(i<list_pointDate2.size()/2){
                pointX=pointX-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,mContext.getResources().getDisplayMetrics());
            }else {
                pointX=pointX+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,mContext.getResources().getDisplayMetrics());
            }

            // Maps the value range onto the plot height: calcPointValue2 (the minimum) lands at
            // lineHeight + mMarginTop and the maximum at mMarginTop. This curve uses the same
            // profit values as curve 2 but sits 10 px lower. When all data_y values are equal the
            // range is taken as 1, so the curve is drawn flat.
            float pointY = lineHeight - (list_pointDate2.get(i) - calcPointValue2) * lineHeight / calcPointValue1 + mMarginTop + 10;

            myLinePoint point = new myLinePoint();
            point.setPointX(pointX);
            point.setPointY(pointY);
            Log.v("TAG","线1="+pointX+";"+pointY);

            list_point.add(point);
        }


        // Second pass with the same x positions; y here has no 10 px offset.
        list_point2.clear();
        //绘图区高度
        float lineHeight2 = getHeight()-mMarginTop-mMarginBottom-bottomDateTextHeight/8-bottomDateMarginTop;


        //每个点的横向间隔
        float sTep2=(getMeasuredWidth()-mMarginLeft-mMarginRight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()))/list_pointDate2.size();

        for (int i=0;i<list_pointDate2.size();i++){
            float pointX;

            pointX=(i)*sTep2+sTep2/2+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,mContext.getResources().getDisplayMetrics());

            if(i<list_pointDate2.size()/2){
                pointX=pointX-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,mContext.getResources().getDisplayMetrics());
            }else {
                pointX=pointX+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,mContext.getResources().getDisplayMetrics());
            }
            Log.v("TAG","pointX="+pointX);

            // Example: lineHeight2 461, min -2, span 4, value 0 give (0 - -2) * 461 / 4 = 230.5,
            // so y = 461 - 230.5 + mMarginTop.
            float pointY = lineHeight2 - (lineHeight2/calcPointValue1) * (list_pointDate2.get(i) - calcPointValue2) + mMarginTop;
            Log.v("TAG","555="+lineHeight2+"-"+(list_pointDate2.get(i) - calcPointValue2) * lineHeight2 / calcPointValue1  +"+"+mMarginTop+"="+pointY
                    +";;;"+String.valueOf(list_pointDate2.get(i)));
            System.out.println("myLine4_lineHeight2 = "+lineHeight2+"|list_pointDate2 = "+String.valueOf(list_pointDate2.get(i))+"|减之前的数值="+(list_pointDate2.get(i) - calcPointValue2) * lineHeight2 / calcPointValue1+"|point2Y = "+pointY);
            Log.v("TAG","calcPointValue2="+calcPointValue2+";"+calcPointValue1+";"+mMarginTop);


            myLinePoint point = new myLinePoint();
            point.setPointX(pointX);
            point.setPointY(pointY);
            Log.v("TAG","线2="+pointX+";"+pointY);
            list_point2.add(point);
        }
    }

    /**
     * Mutable holder of one point's screen coordinates.
     */
    class myLinePoint{
        private float pointX;
        private float pointY;
        public float getPointX(){
            return pointX;
        }
        public float getPointY(){
            return pointY;
        }
        public void setPointX(float pointX){
            this.pointX=pointX;
        }
        public void setPointY(float pointY){
            this.pointY=pointY;
        }
    }


    //获取最大和最小y值
    public void getPointValue(){
        Log.v("TAG","list_date="+list_date);
        // With these starting bounds, max is never below -99999 and min never above 999999.
        float max = -99999,min = 999999;

        for (int i=0;i<list_date.size();i++){
            // The empty branch means max is replaced whenever the value is greater than or equal
            // to the current max.
            if (max>list_date.get(i)){
            }else {
                max= list_date.get(i);
            }

            if (min>list_date.get(i)){
                min= list_date.get(i);
            }
        }
        Log.v("TAG","value1="+max+";value2="+min);
        float range = max-min;

        calcPointValue1=range==0?1:Math.abs(range);//数值全相同时画一条平线
        calcPointValue2=min;
        Log.v("TAG","calcPointValue1="+calcPointValue1+";calcPointValue2="+calcPointValue2);

        // Appends the max, midpoint and min after the data values. For data 1 and 3 the span is 2
        // and the list becomes 1, 3, 3, 2, 1.
        list_date.add(max);
        list_date.add(range/2 + min);
        list_date.add(min);

    }

    /**
     * 设置数值
     * @param mDate
     * @param mDate2
     * @param endTime
     * @param startTime
     */
    public void setData2(String mDate, String mDate2, String endTime, String startTime, String mBgColor, boolean isAnimator) {
        // Parses the JSON, rebuilds the label and point lists, computes the range, and starts a
        // new animation; path building waits for the next onDraw.
        this.isAnimator=isAnimator;

        this.mBgColor=mBgColor;
        // parseColor sits outside the try, so an invalid colour string throws to the caller before
        // any list is cleared. It must run before init so the background paint reads it.
        recfBgColor=Color.parseColor(this.mBgColor);

        list_date.clear();
        list_point.clear();
        list_BottomData.clear();

        list_point2.clear();
        list_pointDate2.clear();

        // Stops the old animator before init replaces it, so its listener no longer changes the
        // paints.
        if (valueAnimator != null) valueAnimator.cancel();//停掉上一次的动画
        init();

        try {
            JSONObject jsonObject = new JSONObject(mDate);

            // data_y is one comma-separated string with percent signs stripped. For example,
            // "1.5%,-2%" yields 1.5 and -2, and a non-numeric entry throws into the catch below.
            String data_y=jsonObject.getString("data_y");
            String[] str_y=data_y.split(",");
            for (int i=0;i<str_y.length;i++){
                list_date.add(Float.parseFloat(str_y[i].replace("%","")));
            }

            // data_x holds a JSON array encoded as a string, parsed separately.
            JSONArray jsonArray=new JSONArray(jsonObject.getString("data_x"));

            for (int i=0;i<jsonArray.length();i++){

                JSONObject object=jsonArray.getJSONObject(i);


                FloatListKlineBottomDateModel model=new FloatListKlineBottomDateModel();

                if (i==0){
                    model.setDraw(true);
                }else {
                    model.setDraw(false);
                }

                if (i==0){
                    model.setmDate(endTime);
                }else if(i==jsonArray.length()-1){
                    model.setmDate(startTime);

                }else {
                    model.setmDate(endTime);
                }
                // Inserting at index 0 reverses the order. Only the item from index 0 is drawn,
                // and it ends up last, carrying endTime.
                list_BottomData.add(0, model);

                // Removes "###" and "%" before parsing, so "###3.2%" becomes 3.2.
                String value=object.getString("profit").replace("###","").replace("%","");
                list_pointDate2.add(Float.parseFloat(value));
            }



            Log.v("TAG","list_pointDate2="+list_pointDate2);


            // Copies the date of the new first item, which is startTime when there are two or more
            // entries, so two labels are drawn: startTime at index 0 and endTime at the last
            // index. An empty data_x makes get(0) throw, and the catch below logs it.
            FloatListKlineBottomDateModel model2=new FloatListKlineBottomDateModel();
            model2.setmDate(list_BottomData.get(0).getmDate());
            model2.setDraw(true);
            list_BottomData.add(0,model2);





            // Needs list_date already filled from data_y, since the span and minimum come from it.
            getPointValue();

            isMeasure=true;
            invalidate();

            Log.v("TAG","isAnimator="+isAnimator);
            // A duration of 0 jumps straight to the final value 0, so the curve shows whole
            // without a reveal.
            if (this.isAnimator)
                valueAnimator.setDuration(this.AnimatorTime);
            else
                valueAnimator.setDuration(0);
            // This run starts with the previous lengths. onDraw restarts the animator once the new
            // curve lengths are measured.
            valueAnimator.start();

        } catch (Exception e) {
            // Any parse failure is only logged, and values parsed before the failure stay in the
            // lists.
            Log.e("myLine2", "行数:660 数据转化失败:"+e.getMessage());
        }


    }

    /**********************************属性***********************************/
    /**
     * [文字颜色]
     */
    public void setDataColor(int color) {
        // init replaces paint_txtData on every setData2, which drops a colour set here, so this
        // only lasts when called after setData2.
        paint_txtData.setColor(color);
        invalidate();
    }




}
