/*
 * Shows a logo drawable that the user drags with one finger and grows or shrinks with two, then
 * saves where it sits. All methods share one rectangle, `bounds`, in view pixels. onDraw calls
 * layoutLogo, which on its first pass fills `bounds` either with a centred default just below a
 * 200dp top band or with the edges saved in the template, and then copies `bounds` to the
 * drawable. onTouchEvent changes `bounds` and requests a redraw, and clampBounds snaps it back
 * inside the allowed area when the finger lifts. getBitmapMartix converts `bounds` into
 * coordinates on a 595 by 842 page, writes them to preferences and, when a template was given,
 * stores and uploads a new template record.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TemplateDao;

import java.io.File;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.SyncManager;

/**
 * Draws a Drawable on the screen directly and
 * scale on pinch, drag on touch
 */
public class DragImageView extends View {
    /**
     * Logo rectangle in view pixels. Touch handling, clamping, moveUp/moveDown and saving all read
     * and change this one object, and layoutLogo copies it to the drawable on each draw.
     */
    private Rect bounds=new Rect();
     private float screenWidth;
     private float availableHeight;
     private Drawable drawable;
    /**
     * Width divided by height of the drawable's intrinsic size. layoutLogo sets it on its first
     * pass, and pinch resizing uses it to keep the aspect when changing the height.
     */
    private float ratio =0;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private MyApplication app;
    private TemplateDao template;
    private float lastTouchX = 0;

    private float lastTouchY = 0;
    private boolean drawn = true;
    /**
     * While true, the next layoutLogo call rebuilds `bounds` from the template or the default. It
     * becomes false after that pass, so later draws keep the user's changes.
     */
    private boolean isFirst = true;
    /**
     * Finger distance seen at the previous two-pointer move. It starts at 0, so the first pinch
     * move always counts as spreading the fingers.
     */
    private double previousSpan;
    private int dragPointerState = 1;
    private int pinchPointerState = 3;
    /**
     * Set to dragPointerState on a one-finger down, to pinchPointerState on a two-finger move, and
     * to 0 on a two-finger up. Single-finger moves only take effect while it equals
     * dragPointerState.
     */
    private int touchState = 0;
    /**
     * Cleared by moveUp and set by moveDown. While false, onTouchEvent still consumes events but
     * changes nothing.
     */
    private boolean canMove=true;



    public DragImageView(Context context, SharedPreferences.Editor editor, SharedPreferences prefs, MyApplication app, TemplateDao template) {
        super(context);
        // `paint` is declared further down, but field initialisers run before this constructor
        // body, so it already exists here.
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(35);
        this.editor = editor;
        this.prefs = prefs;
        this.app = app;
        this.template = template;
    }
    public void clampBounds() {
        // determine if the bounds of the view are invalid and 'snap' them back.
        int x1 = bounds.left;
        int y1 = bounds.top;
        int x2 = bounds.right;
        int y2 = bounds.bottom;
        if(y1<dpToPx(getContext(),200)){
            bounds.offset(0, dpToPx(getContext(),200)-y1);
            invalidate();
        }
        if(y2>getResources().getDisplayMetrics().heightPixels-MyApplication.statusBarHeight){
            bounds.offset(0,getResources().getDisplayMetrics().heightPixels-MyApplication.statusBarHeight-y2);
            invalidate();
        }
        if(x1<0){
            bounds.offset(-x1,0);
            invalidate();
        }
        if(x2>getWidth()){
            bounds.offset(getWidth()-x2,0);
            invalidate();
        }
    }

    /**
     * Shifts the rect up 144dp and locks touch; moveDown undoes both. Calls must alternate, since
     * two moveUp calls shift 288dp. Neither method redraws, so the change appears on the next
     * invalidate.
     */
    public void moveUp(){
        canMove=false;
        bounds.set(bounds.left,bounds.top-dpToPx(getContext(), 144), bounds.right,bounds.bottom-dpToPx(getContext(), 144));
    }

    public void moveDown(){
        canMove=true;
        bounds.set(bounds.left,bounds.top+dpToPx(getContext(), 144), bounds.right,bounds.bottom+dpToPx(getContext(), 144));
    }
    public void layoutLogo(){
        AppLog.logDebug("isFirst:"+isFirst);
        // Requires a non-null drawable with non-zero intrinsic size, which onDraw checks before
        // calling.
        if(isFirst){
            ratio = (float)drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight() ;
            int logo_left;
            int logo_top;
            int logo_right;
            int logo_bottom;
            int logoheight;
            int logowidth;
            // Default width is 72dp on a pad and 56dp otherwise, and the height is width / ratio
            // truncated. Example: 112px width with a 400x200 image (ratio 2) gives 56px.
            if(prefs.getBoolean("isPad",false)){
                logowidth=dpToPx(getContext(), 72);
                logoheight= (int) (logowidth/ratio);
            }else{
                logowidth=dpToPx(getContext(), 56);
                logoheight= (int) (logowidth/ratio);
            }
            // -10000 in any saved edge marks the template as unplaced (see setIsFirst), so the
            // default rect is used: horizontally centred with its top at 200dp.
            if(template==null||template.getLogoleft()==-10000||template.getLogotop()==-10000||template.getLogoright()==-10000||template.getLogobottom()==-10000){
                logo_left=(getWidth()-logowidth)/2;
                logo_top=dpToPx(getContext(), 200);
                logo_right=logo_left+logowidth;
                logo_bottom=logo_top+logoheight;
            }else{
                screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
                float pdf_logowidth;
                float pdf_logoheight;
                float pdf_logoy;
                float pdf_logox;
                pdf_logowidth=template.getLogopdfwidth_PORTRAIT();
                pdf_logoheight=template.getLogopdfheight_PORTRAIT();
                pdf_logox=template.getLogopdf_x_PORTRAIT();
                pdf_logoy=template.getLogopdf_y_PORTRAIT();
                // Saved pixel edges are used exactly as stored, so they only line up if the screen
                // matches the one they were saved on.
                logo_left=template.getLogoleft();
                logo_top=template.getLogotop();
                logo_right=template.getLogoright();
                logo_bottom=template.getLogobottom();
            }
            bounds.set(logo_left, logo_top, logo_right, logo_bottom);
            isFirst=false;
        }
        // Runs on every call, not just the first, so the drawable follows each change made to
        // `bounds` by touch or move.
        drawable.setBounds(bounds);
    }

    public void getBitmapMartix() {
        // Does nothing unless editor and app were given and a file exists at the stored logo path.
        // The decoded bitmap is only used for its aspect.
        if(editor!=null&&!(app==null)){
            screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
            availableHeight=getContext().getResources().getDisplayMetrics().heightPixels-MyApplication.statusBarHeight-dpToPx(getContext(), 56);
            if(new File(prefs.getString("currentCompany_logoPath","")).exists()){
            TemplateDao templateUp=new TemplateDao();
            Bitmap photo=BitmapUtils.decodeBitmap(prefs.getString("currentCompany_logoPath","")) ;
            templateUp.setLogoleft(Math.round(bounds.left));
            templateUp.setLogotop(Math.round(bounds.top));
            templateUp.setLogoright(Math.round(bounds.right));
            // Bottom is recomputed from the width and the photo's aspect rather than taken from
            // `bounds`. Integer division truncates, and the next check rounds up when the fraction
            // is at least 0.5. Example: width 112 with a 300x200 photo gives 74.67, truncated to
            // 74, then raised to 75, plus top.
            int y11=(bounds.right-bounds.left)*photo.getHeight()/photo.getWidth()+bounds.top;
            if( (bounds.right-bounds.left)*photo.getHeight()*1.f/photo.getWidth()+bounds.top*1.f>=y11*1.f+0.5f){
            y11+=1;
        }
            templateUp.setLogobottom(Math.round(y11));
            // Horizontal values scale by 595 / screenWidth. Example: a 216px wide logo on a 1080px
            // screen becomes 119 units.
            editor.putFloat("addCompanyLogo_pdfwidth_PORTRAIT",(float)595*(bounds.right-bounds.left)/screenWidth);
            editor.putFloat("addCompanyLogo_pdfheight_PORTRAIT",photo.getHeight()*(bounds.right-bounds.left)*595f/screenWidth/photo.getWidth());
            editor.putFloat("addCompanyLogo_pdf_x_PORTRAIT",(float)bounds.left*595/screenWidth);
            // Page y is measured up from the page bottom. The distance below the 200dp band is
            // scaled onto 842 using availableHeight, which is the display height minus the status
            // bar and 56dp.
            editor.putFloat("addCompanyLogo_pdf_y_PORTRAIT",(float)842-(float)842*(y11-dpToPx(getContext(), 200))/availableHeight);
            // commit writes synchronously, so the values are on disk before the template is built.
            editor.commit();
            templateUp.setLogopdfwidth_PORTRAIT((float)595*(bounds.right-bounds.left)/screenWidth);
            templateUp.setLogopdfheight_PORTRAIT(photo.getHeight()*(bounds.right-bounds.left)*595f/screenWidth/photo.getWidth());
            templateUp.setLogopdf_x_PORTRAIT((float)bounds.left*595/screenWidth);
            // Unlike the preference value, the template's y scales the offset below the 200dp band
            // by the same 595 / screenWidth factor as x.
            templateUp.setLogopdf_y_PORTRAIT((float)842-(float)595*(y11-dpToPx(getContext(), 200))/screenWidth);
            if(prefs.getBoolean("is_showLogo",true)){
            templateUp.setIsshowLogo(1);
        }else{
            templateUp.setIsshowLogo(0);
        }
            // The current company ID is used when it is non-empty; otherwise the
            // not_registered_users value is used.
            if(!"".equals(prefs.getString("currentCompany_DBID",""))){
            templateUp.setWhichBusinessID(prefs.getString("currentCompany_DBID",""));
        }else{
            templateUp.setWhichBusinessID(prefs.getString("not_registered_users",""));
        }
            templateUp.setWhichSettingID(prefs.getString("currentSetting_DBID",""));
            // The record is only inserted and uploaded when a template exists, and it carries that
            // template's ID.
            if(template!=null){
                templateUp.setTemplateID(template.getTemplateID());
                app.getDatabaseAccess().insertTemplate(templateUp);
                SyncManager.uploadTemplate(templateUp,app);
            }
        }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero intrinsic size would make ratio zero or infinite, so layout and drawing are
        // skipped for it.
        if((drawable==null)||(drawable.getIntrinsicHeight()==0)||(drawable.getIntrinsicWidth()==0)){
            drawn=false;
        }else{
            drawn=false;
            layoutLogo();
            drawable.draw(canvas);
        }
    }

    /**
     * Always returns true, so this view keeps receiving the rest of each gesture even when it
     * ignores it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(canMove){
            float currentTouchX=0f;
            float currentTouchY=0f;
            if (event.getPointerCount() == 1) {  //single point
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:{
                        touchState = dragPointerState;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        break;

                    }
                    case MotionEvent.ACTION_MOVE:{
                        if(touchState == dragPointerState){
                            currentTouchX = event.getX();
                            currentTouchY = event.getY();
                            // Each delta is truncated to whole pixels and the last position is
                            // reset to the exact touch point, so motion under 1px per event is
                            // dropped rather than accumulated.
                            int deltaX=(int) (currentTouchX-lastTouchX);
                            int deltaY=(int) (currentTouchY-lastTouchY);
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            if(bounds.top<dpToPx(getContext(),200)||bounds.bottom>getResources().getDisplayMetrics().heightPixels-MyApplication.statusBarHeight){
                                deltaY=3;
                            }
                            // While the top is above the 200dp band, the rect moves 3px down per
                            // move event whatever the finger does, easing it back below the band.
                            if(bounds.top<dpToPx(getContext(),200)){
                                deltaY=3;
                            }
                            // Once the rect crosses the left or right edge, horizontal dragging
                            // stops until clampBounds pulls it back on lift.
                            if(!(bounds.left>=0&&bounds.right<=getWidth())){
                                deltaX=0;
                            }
                            bounds.offset(deltaX,deltaY);
                            invalidate();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        clampBounds();
                        break;
                    }

                }
            }else{
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:{
                        touchState = pinchPointerState;
                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);
                        float xx=bounds.centerX();
                        float yy=bounds.centerY();
                        // Distance between the first two pointers. Comparing it with previousSpan
                        // decides whether this event grows or shrinks the logo.
                        double span = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
                        int offsetwidth;
                        int offsetheight;
                        int offsetleft = 0;
                        int offsettop = 0;
                        int offsetright = 0;
                        int offsetbottom = 0;
                        if (previousSpan < span) {
                            if(prefs.getBoolean("isPad",false)){
                                // Growth is capped at 144dp wide on a pad and 124dp otherwise. The
                                // cap is checked before growing, so the width can end up to 20px
                                // past it.
                                if (bounds.width()<dpToPx(getContext(),144)) {
                                    offsetwidth = 10;
                                    // Each step adds 10px on both sides and a height of 10 /
                                    // ratio, rounded half up, on top and bottom, keeping the rect
                                    // centred. Example: ratio 1.5 gives 6.67, truncated to 6, then
                                    // raised to 7.
                                    offsetheight = (int) (offsetwidth / ratio);
                                    if (offsetwidth/ratio>= offsetheight*1.f+0.5f){
                                        offsetheight+=1;
                                    }
                                    AppLog.logDebug("offsetwidth11111:"+offsetwidth+",offsettop:"+offsetheight+",mRation_WH:"+ratio);
                                    offsetleft =offsetwidth;
                                    offsettop = offsetheight;
                                    offsetright =offsetwidth;
                                    offsetbottom =offsetheight;
                                    bounds.set(bounds.left-offsetleft,bounds.top-offsettop,bounds.right+offsetright,bounds.bottom+offsetbottom);
                                    invalidate();
                                }
                            }else{
                                if (bounds.width()<dpToPx(getContext(),124)) {
                                    offsetwidth = 10;
                                    offsetheight = (int) (offsetwidth / ratio);
                                    if (offsetwidth/ratio>= offsetheight*1.f+0.5f){
                                        offsetheight+=1;
                                    }
                                    AppLog.logDebug("offsetwidth2222:"+offsetwidth+",offsettop:"+offsetheight+",mRation_WH:"+ratio);
                                    offsetleft =offsetwidth;
                                    offsettop =offsetheight;
                                    offsetright=offsetwidth;
                                    offsetbottom =offsetheight;
                                    bounds.set(bounds.left-offsetleft,bounds.top-offsettop,bounds.right+offsetright,bounds.bottom+offsetbottom);
                                    invalidate();
                                }
                            }

                        } else {
                            // Shrinking mirrors growth, removing the same step from each side
                            // while the width stays above 10dp.
                            if (bounds.width()>dpToPx(getContext(),10)) {
                                offsetwidth = 10;
                                offsetheight = (int) (offsetwidth / ratio);
                                if (offsetwidth/ratio>= offsetheight*1.f+0.5f){
                                    offsetheight+=1;
                                }
                                AppLog.logDebug("offsetwidth:"+offsetwidth+",offsettop:"+offsetheight+",mRation_WH:"+ratio);
                                offsetleft =offsetwidth;
                                offsettop =offsetheight;
                                offsetright =offsetwidth;
                                offsetbottom =offsetheight;
                                bounds.set(bounds.left+offsetleft,bounds.top+offsettop,bounds.right-offsetright,bounds.bottom-offsetbottom);
                                invalidate();
                            }

                        }
                        previousSpan = span;
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        touchState = 0;
                        break;
                    }



                }


            }
        }
        return true;
    }
    /**
     * Initialised at its declaration, and the constructor then sets antialiasing, colour, style
     * and text size on it.
     */
    private Paint paint = new Paint();


    /**
     * Also marks every template edge as -10000, so when isFirst is true the next layout uses the
     * centred default instead of the saved position.
     */
    public void setIsFirst(boolean isFirst){
        this.isFirst = isFirst;
        if(template!=null){
            template.setLogoleft(-10000);
            template.setLogotop(-10000);
            template.setLogoright(-10000);
            template.setLogobottom(-10000);
        }
    }


    public int dpToPx(Context ctx, int dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 56dp at density 2.625 gives 147 + 0.5 = 147.5,
        // which truncates to 148.
        return (int)(dp * scale + 0.5f);
    }
    /**
     * Draws the view again, with the drawable set by setmDrawable.
     */
    public void startDraw() {
        invalidate();
    }

    public Boolean getDrawableonDraw(){
        return drawn;
    }

    public Drawable getmDrawable() {
        return drawable;
    }

    /**
     * Does not redraw on its own; call startDraw afterwards to show the new drawable.
     */
    public void setmDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
