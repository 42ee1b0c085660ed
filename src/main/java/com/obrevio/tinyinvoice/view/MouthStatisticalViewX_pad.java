/*
 * Draws a 13-month bar chart of totals on a custom Android view, with two size modes. A caller
 * passes month labels, totals, per-month flags, a value prefix, the pixel size and the mode to
 * setChartData, which stores them and computes the vertical scale. onDraw reads that state,
 * restyles its paints and draws the axis, the month labels, then each bar with a rotated value
 * label. drawRotatedText and measureLabelWidth serve the value labels, and dipToPx converts each
 * dp measurement to pixels. onDraw returns early while labels is still null, so nothing appears
 * until setChartData has run.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.tinyinvoice.R;

import app.util.AppUtils;

/**
 * Keeps the chart state between setChartData and onDraw; the three arrays are read at indexes 0 to
 * 12 with no length check, so each needs at least 13 entries.
 */
@Deprecated
public class MouthStatisticalViewX_pad extends View {
	/**
	 * Paints the value label drawn above a bar; its color is reset for every bar to match that
	 * bar's flag color.
	 */
	private Paint outsideTextPaint;
	/**
	 * Paints the white value label drawn inside a bar; measureLabelWidth also measures with it, so
	 * label sizes use its text size.
	 */
	private Paint highlightTextPaint;
	/**
	 * Fills each bar; it is recolored for every month before that month's rectangle is drawn.
	 */
	private Paint barPaint;
	/**
	 * Monthly totals; since the maximum search starts at zero, negative totals never lower the
	 * scale below 0.
	 */
	private double[] values;
	private String[] labels;
	/**
	 * Per-month flags compared with "1" to pick the draft color; any other non-null string picks
	 * the sent color, and a null entry throws when its bar is drawn.
	 */
	private String[] statusFlags;
	/**
	 * Vertical scale: a total equal to it gives a bar whose top reaches y = 0, the view's top
	 * edge.
	 */
	private double maxValue;
	/**
	 * Pixel sizes given by the caller; onDraw lays out from these, not from the view's measured
	 * size.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Put in front of each formatted total in the value labels.
	 */
	private String valuePrefix;
	/**
	 * Draws the light gray X-axis line; it is styled once in initPaints and never changed
	 * afterwards.
	 */
	private Paint axisPaint;
	/**
	 * Month-name paint, center-aligned so each label sits centered on the x given for it.
	 */
	private Paint labelPaint;

	/**
	 * Constructor for creating the view in code.
	 */
	public MouthStatisticalViewX_pad(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * Constructor the framework uses when inflating the view from layout XML; the attributes are
	 * only passed on to View.
	 */
	public MouthStatisticalViewX_pad(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * Creates all five paints once, styling only axisPaint; the others are styled in each onDraw
	 * because their text size depends on mode.
	 */
	private void initPaints() {
		axisPaint = new Paint();
		labelPaint = new Paint();
		highlightTextPaint = new Paint();
		outsideTextPaint = new Paint();
		barPaint = new Paint();

		axisPaint.setColor(Color.LTGRAY);
		axisPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Sets what onDraw draws: the month labels, totals and year flags (13 each), the value prefix,
	 * the view size and the mode. Bars are scaled to the largest total rounded up to a chart
	 * ceiling, as the phone chart is.
	 */
	public void setChartData(String[] labels, double[] values, String valuePrefix, String[] statusFlags, int viewHeight, int viewWidth, int mode) {
		this.labels = labels;
		this.values = values;
		this.valuePrefix = valuePrefix;
		this.statusFlags = statusFlags;
		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;
		// Stored for onDraw: 1 selects wider margins and 14dp text, any other value the 12dp
		// layout.
		this.mode = mode;
		// Starts at zero, so an all-negative array gives a maximum of 0 before rounding.
		double max = 0;
		for (double value : values) {
			max = Math.max(max, value);
		}
		// The result divides every total in onDraw, so it sets the height of each bar.
		maxValue = AppUtils.roundUpChartMax((float) max);
	}

	/**
	 * Multiplies by screen density and adds 0.5 but returns the float without truncating, so the
	 * half pixel stays: 60dp at density 2 gives 120.5, not 120.
	 */
	public float dipToPx(float dips) {
		float factorl = getResources().getDisplayMetrics().density;
		return (float) (dips * factorl + 0.5f);
	}

	/**
	 * Returns the horizontal width of the text at highlightTextPaint's size; onDraw stores it as
	 * textHeight because the value labels are rotated -90 degrees, which turns this width into
	 * their vertical extent on screen.
	 */
	private float measureLabelWidth(String text) {
		return highlightTextPaint.measureText(text);
	}
    /**
     * Layout mode, 0 until setChartData sets it.
     */
    int mode=0;

	/**
	 * Rotates the canvas about the anchor, draws, then rotates back by the opposite angle so later
	 * drawing on the same canvas is unrotated; a zero angle skips both rotations. At -90 the text
	 * reads bottom to top, and with a right-aligned paint it ends at the anchor and extends
	 * downward from it, with the glyphs rising to the anchor's left.
	 */
	void drawRotatedText(Canvas canvas, String text, float x, float y,Paint textPaint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, textPaint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}
	/**
	 * Draws in a fixed order: axis line, all 13 month labels below it, then all 13 bars, each
	 * followed at once by its value label.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only labels is checked; values and statusFlags must have been set in the same
		// setChartData call.
		if (labels == null) return;
		// Half the height above a 60dp bottom strip; it is doubled below, so with viewHeight 800
		// and density 2 the axis ends up at (800 - 120.5) / 2 * 2 = 679.5.
		float baseY =(viewHeight-dipToPx(60))/2;
		// Defaults match mode 0, so any mode other than 1 gets the mode-0 layout; Left is where
		// the first bar starts, axisStart where the axis begins, chartInset the dp taken off
		// viewWidth for the bar area, fontsize1 the text size in dp.
		float Left=30,axisStart=20,chartInset=80,fontsize1=12;
		if(mode==0){
			Left=30;
			axisStart=20;
			chartInset=80;
			fontsize1=12;
		}else if(mode==1){
			Left=60;
			axisStart=30;
			chartInset=120;
			fontsize1=14;
		}
		// Effective drawing width
		final float chartWidth = viewWidth - dipToPx(chartInset);

		// The axis sits 60dp above the bottom
		baseY = baseY * 2;

		// Draw X-axis
		canvas.drawLine(dipToPx(axisStart), baseY, viewWidth - dipToPx(30),
				baseY, axisPaint);

		// Configure text style
		labelPaint.setTextAlign(Paint.Align.CENTER);
		// All three text paints are resized on every draw because fontsize1 depends on mode.
		labelPaint.setTextSize(dipToPx(fontsize1));
		labelPaint.setColor(Color.parseColor("#838383"));
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL);

		highlightTextPaint.setTextAlign(Paint.Align.RIGHT);
		highlightTextPaint.setTextSize(dipToPx(fontsize1));
		// White, so labels drawn over the bar fill stay readable.
		highlightTextPaint.setColor(getResources().getColor(R.color.white));
		highlightTextPaint.setAntiAlias(true);
		highlightTextPaint.setStyle(Paint.Style.FILL);

		outsideTextPaint.setTextAlign(Paint.Align.RIGHT);
		outsideTextPaint.setTextSize(dipToPx(fontsize1));
		// Starting color only; each bar's block sets this paint again from its flag.
		outsideTextPaint.setColor(getResources().getColor(R.color.sent));
		outsideTextPaint.setAntiAlias(true);
		outsideTextPaint.setStyle(Paint.Style.FILL);

		barPaint.setTextAlign(Paint.Align.RIGHT);
		barPaint.setAntiAlias(true);
		barPaint.setColor(getResources().getColor(R.color.sent));
		barPaint.setStyle(Paint.Style.FILL);

		// count comes from labels.length, but both loops draw exactly 13 slots: with 13 labels the
		// slots fill chartWidth, with more every slot is narrower, and with fewer labels[i]
		// throws.
		int count = labels.length;
		float totalWidth = chartWidth;
		// With viewWidth 1000, density 2 and mode 0, chartWidth is 1000 - 160.5 = 839.5 and
		// spacing 839.5 / 13 ≈ 64.58.
		float spacing = totalWidth / count; // Width per month slot

		// Extra step of 1/28 slot added once per index, so slot i sits i * (spacing + spacing /
		// 28) right of Left; with bars 4/7 of a slot wide, the gap between neighbors is 13/28 of a
		// slot, about 30 with spacing 64.58.
		float barspacing6 = (spacing) / 28 ;
			// Draw month labels
		for (int i = 0; i < 13; i++) {
			if (i == 0) {
				// Month 0 has no extra offset: with the example numbers its label center is 60.5 +
				// 18.45 ≈ 78.95.
				canvas.drawText(labels[i],  dipToPx(Left)+(spacing / 7) * 4 / 2, baseY + dipToPx(20), labelPaint);
						}else if (i == 1) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing+(spacing / 7) * 4 / 2+ barspacing6 * 1, baseY + dipToPx(20), labelPaint);
			} else if (i == 2) {
				canvas.drawText(labels[i], dipToPx(Left)+spacing*2+ (spacing / 7) * 4 / 2+ barspacing6 * 2, baseY + dipToPx(20), labelPaint);
			} else if (i == 3) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*3+ (spacing / 7) * 4 / 2+ barspacing6 * 3, baseY + dipToPx(20), labelPaint);
			} else if (i == 4) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*4+ (spacing / 7) * 4 / 2+ barspacing6 * 4, baseY + dipToPx(20), labelPaint);
			} else if (i == 5) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*5+ (spacing / 7) * 4 / 2+ barspacing6 * 5, baseY + dipToPx(20), labelPaint);
			} else if (i == 6) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*6+ (spacing / 7) * 4 / 2+ barspacing6 * 6, baseY + dipToPx(20), labelPaint);
			} else if (i == 7) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*7+ (spacing / 7) * 4 / 2+ barspacing6 * 7, baseY + dipToPx(20), labelPaint);
			}else if (i == 8) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*8+ (spacing / 7) * 4 / 2+ barspacing6 * 8, baseY + dipToPx(20), labelPaint);
			}else if (i == 9) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*9+ (spacing / 7) * 4 / 2+ barspacing6 * 9, baseY + dipToPx(20), labelPaint);
			}else if (i == 10) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*10+ (spacing / 7) * 4 / 2+ barspacing6 * 10, baseY + dipToPx(20), labelPaint);
			}else if (i == 11) {
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*11+ (spacing / 7) * 4 / 2+ barspacing6 * 11, baseY + dipToPx(20), labelPaint);
			}else if (i == 12) {
				// The last label center is about 60.5 + 774.92 + 18.45 + 27.68 ≈ 881.55, left of
				// where the axis ends at 1000 - 60.5 = 939.5.
				canvas.drawText(labels[i],  dipToPx(Left)+spacing*12+ (spacing / 7) * 4 / 2+ barspacing6 * 12, baseY + dipToPx(20), labelPaint);
			}
		}
			// Draw bars; value labels go inside a bar when they fit, above it otherwise
			for (int i = 0; i < 13; i++) {
				if (i == 0) {
					// The flag picks one color for both the bar and its outside label; both
					// branches set both paints because all bars share them, so dropping either
					// would carry the previous bar's color over.
					if (statusFlags[0].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left);
					// The top is measured from the view's top edge: a total of maxValue gives 0
					// and a total of 0 gives baseY, a zero-height bar; with maxValue 1000, total
					// 250 and baseY 679.5 it is 679.5 * 0.75 ≈ 509.6. A negative total puts the
					// top below the axis.
					float top = (float) (baseY * (1 - values[0] / maxValue));
					// Bar width is 4/7 of a slot, about 36.9 with spacing 64.58.
					float right = dipToPx(Left) + (spacing / 7) * 4;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					// Measured once and reused for both the fit test and the placement of the
					// outside label.
					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[0]));
					float val = baseY + dipToPx(4) + textHeight;
					// y0 equals (baseY - top) + 4dp + textHeight, so y0 > baseY reduces to top <
					// textHeight + 4dp: the label plus a 4dp gap would not fit between the bar top
					// and the view's top edge.
					float y0 = val - (float) (baseY * (1 - values[0] / maxValue));
					if (y0 > baseY) {
						// Without room above, the white label starts 4dp below the bar top and
						// runs down inside the bar, anchored 6dp right of the bar's center line.
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[0]), dipToPx(Left) + (spacing / 7) * 2 + dipToPx(6),
								(float) (baseY * (1 - values[0] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						// Reached only when room above exists; a negative total has its top below
						// the axis, so it comes here and gets no label.
						if (values[0] >= 0) {
							// The anchor sits textHeight + 4dp above the bar top, so the rotated
							// text spans down from there to 4dp above the bar, in the flag color.
							drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[0]),
									(float) (dipToPx(Left) + (spacing / 7) * 2 + dipToPx(6)),
									(float) (baseY * (1 - values[0] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}

				} else if (i == 1) {
					// Months 1 to 12 repeat month 0's steps with every x shifted by spacing * i +
					// barspacing6 * i; a change to geometry or colors in one block must be made in
					// all thirteen.
					if (statusFlags[1].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					// With the example numbers month 1 starts at 60.5 + 64.58 + 2.31 ≈ 127.4,
					// about 66.88 right of month 0.
					float left = dipToPx(Left) + spacing + barspacing6 * 1;
					float top = (float) (baseY * (1 - values[1] / maxValue));
					float right = dipToPx(Left) + spacing + (spacing / 7) * 4 + barspacing6 * 1;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[1]));
					float val = baseY + dipToPx(4) + textHeight;
					// Same fit test as y0, against month 1's bar top.
					float y1 = val - (float) (baseY * (1 - values[1] / maxValue));
					if (y1 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[1]),
								dipToPx(Left) + spacing + (spacing / 7) * 2 + barspacing6 * 1 + dipToPx(6),
								(float) (baseY * (1 - values[1] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[1] >= 0) {
							drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[1]),
									dipToPx(Left) + spacing + (spacing / 7) * 2 + barspacing6 * 1 + dipToPx(6),
									(float) (baseY * (1 - values[1] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}
				} else if (i == 2) {
					if (statusFlags[2].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					// Month 2 starts two steps of about 66.88 right of month 0, at ≈ 194.3.
					float left = dipToPx(Left) + spacing * 2 + barspacing6 * 2;
					float top = (float) (baseY * (1 - values[2] / maxValue));
					float right = dipToPx(Left) + spacing * 2 + (spacing / 7) * 4 + barspacing6 * 2;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[2]));
					float val = baseY + dipToPx(4) + textHeight;
					float y2 = val - (float) (baseY * (1 - values[2] / maxValue));
					if (y2 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[2]),
								dipToPx(Left) + spacing * 2 + (spacing / 7) * 2 + barspacing6 * 2 + dipToPx(6),
								(float) (baseY * (1 - values[2] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[2] >= 0) {
							drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[2]), dipToPx(Left) + spacing * 2 + (spacing / 7) * 2 + barspacing6 * 2 + dipToPx(6),
									(float) (baseY * (1 - values[2] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}
				} else if (i == 3) {
					if (statusFlags[3].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 3 + barspacing6 * 3;
					float top = (float) (baseY * (1 - values[3] / maxValue));
					float right = dipToPx(Left) + spacing * 3 + (spacing / 7) * 4 + barspacing6 * 3;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[3]));
					float val = baseY + dipToPx(4) + textHeight;
					float y3 = val - (float) (baseY * (1 - values[3] / maxValue));
					if (y3 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[3]),
								dipToPx(Left) + spacing * 3 + (spacing / 7) * 2 + barspacing6 * 3 + dipToPx(6),
								(float) (baseY * (1 - values[3] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[3] >= 0) {
							drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[3]), dipToPx(Left) + spacing * 3 + (spacing / 7) * 2 + barspacing6 * 3 + dipToPx(6),
									(float) (baseY * (1 - values[3] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
						}
					}
				} else if (i == 4) {
					if (statusFlags[4].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 4 + barspacing6 * 4;
					float top = (float) (baseY * (1 - values[4] / maxValue));
					float right = dipToPx(Left) + spacing * 4 + (spacing / 7) * 4 + barspacing6 * 4;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[4]));
					float val = baseY + dipToPx(4) + textHeight;
					float y4 = val - (float) (baseY * (1 - values[4] / maxValue));
					if (y4 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[4]),
								dipToPx(Left) + spacing * 4 + (spacing / 7) * 2 + barspacing6 * 4 + dipToPx(6),
								(float) (baseY * (1 - values[4] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[4] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[4]), dipToPx(Left) + spacing * 4 + (spacing / 7) * 2 + barspacing6 * 4 + dipToPx(6),
								(float) (baseY * (1 - values[4] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
						}
					}
				} else if (i == 5) {
					if (statusFlags[5].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 5 + barspacing6 * 5;
					float top = (float) (baseY * (1 - values[5] / maxValue));
					float right = dipToPx(Left) + spacing * 5 + (spacing / 7) * 4 + barspacing6 * 5;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[5]));
					float val = baseY + dipToPx(4) + textHeight;
					float y5 = val - (float) (baseY * (1 - values[5] / maxValue));
					if (y5 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[5]),
								dipToPx(Left) + spacing * 5 + (spacing / 7) * 2 + barspacing6 * 5 + dipToPx(6),
								(float) (baseY * (1 - values[5] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[5] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[5]), dipToPx(Left) + spacing * 5 + (spacing / 7) * 2 + barspacing6 * 5 + dipToPx(6),
								(float) (baseY * (1 - values[5] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
						}
					}
				} else if (i == 6) {
					if (statusFlags[6].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 6 + barspacing6 * 6;
					float top = (float) (baseY * (1 - values[6] / maxValue));
					float right = dipToPx(Left) + spacing * 6 + (spacing / 7) * 4 + barspacing6 * 6;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[6]));
					float val = baseY + dipToPx(4) + textHeight;
					float y5 = val - (float) (baseY * (1 - values[6] / maxValue));
					if (y5 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[6]),
								dipToPx(Left) + spacing * 6 + (spacing / 7) * 2 + barspacing6 * 6 + dipToPx(6),
								(float) (baseY * (1 - values[6] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[6] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[6]), dipToPx(Left) + spacing * 6 + (spacing / 7) * 2 + barspacing6 * 6 + dipToPx(6),
								(float) (baseY * (1 - values[6] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}
				} else if (i == 7) {
					if (statusFlags[7].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					// Month 7 starts at 60.5 + 7 * 66.88 ≈ 528.7 with the example numbers.
					float left = dipToPx(Left) + spacing * 7 + barspacing6 * 7;
					float top = (float) (baseY * (1 - values[7] / maxValue));
					float right = dipToPx(Left) + spacing * 7 + (spacing / 7) * 4 + barspacing6 * 7;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[7]));
					float val = baseY + dipToPx(4) + textHeight;
					float y7 = val - (float) (baseY * (1 - values[7] / maxValue));
					if (y7 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[7]),
								dipToPx(Left) + spacing * 7 + (spacing / 7) * 2 + barspacing6 * 7 + dipToPx(6),
								(float) (baseY * (1 - values[7] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					} else {
						if (values[7] >= 0) {
							drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[7]),
									dipToPx(Left) + spacing * 7 + (spacing / 7) * 2 + barspacing6 * 7 + dipToPx(6),
									(float) (baseY * (1 - values[7] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
						}
					}
				} else if (i == 8) {
					if (statusFlags[8].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 8 + barspacing6 * 8;
					float top = (float) (baseY * (1 - values[8] / maxValue));
					float right = dipToPx(Left) + spacing * 8 + (spacing / 7) * 4 + barspacing6 * 8;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[8]));
					float val = baseY + dipToPx(4) + textHeight;
					float y8 = val - (float) (baseY * (1 - values[8] / maxValue));
					if (y8 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[8]),
								dipToPx(Left) + spacing * 8 + (spacing / 7) * 2 + barspacing6 * 8 + dipToPx(6),
								(float) (baseY * (1 - values[8] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[8] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[8]), dipToPx(Left) + spacing * 8 + (spacing / 7) * 2 + barspacing6 * 8 + dipToPx(6),
								(float) (baseY * (1 - values[8] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
											}
				} else if (i == 9) {
					if (statusFlags[9].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 9 + barspacing6 * 9;
					float top = (float) (baseY * (1 - values[9] / maxValue));
					float right = dipToPx(Left) + spacing * 9 + (spacing / 7) * 4 + barspacing6 * 9;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[9]));
					float val = baseY + dipToPx(4) + textHeight;
					float y1 = val - (float) (baseY * (1 - values[9] / maxValue));
					if (y1 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[9]),
								dipToPx(Left)+ spacing * 9 + (spacing / 7) * 2 + barspacing6 * 9 + dipToPx(6),
								(float) (baseY * (1 - values[9] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[9] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[9]), dipToPx(Left) + spacing * 9 + (spacing / 7) * 2 + barspacing6 * 9 + dipToPx(6),
								(float) (baseY * (1 - values[9] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
						}
							}
				} else if (i == 10) {
					if (statusFlags[10].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 10 + barspacing6 * 10;
					float top = (float) (baseY * (1 - values[10] / maxValue));
					float right = dipToPx(Left) + spacing * 10 + (spacing / 7) * 4 + barspacing6 * 10;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[10]));
					float val = baseY + dipToPx(4) + textHeight;
					float y1 = val - (float) (baseY * (1 - values[10] / maxValue));
					if (y1 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[10]),
								dipToPx(Left) + spacing * 10 + (spacing / 7) * 2 + barspacing6 * 10 + dipToPx(6),
								(float) (baseY * (1 - values[10] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[10] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[10]), dipToPx(Left) + spacing * 10 + (spacing / 7) * 2 + barspacing6 * 10 + dipToPx(6),
								(float) (baseY * (1 - values[10] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}
				} else if (i == 11) {
					if (statusFlags[11].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					float left = dipToPx(Left) + spacing * 11 + barspacing6 * 11;
					float top = (float) (baseY * (1 - values[11] / maxValue));
					float right = dipToPx(Left) + spacing * 11 + (spacing / 7) * 4 + barspacing6 * 11;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix +AppUtils.formatNumber(values[11]));
					float val = baseY + dipToPx(4) + textHeight;
					float y1 = val - (float) (baseY * (1 - values[11] / maxValue));
					if (y1 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[11]),
								dipToPx(Left) + spacing * 11 + (spacing / 7) * 2 + barspacing6 * 11 + dipToPx(6),
								(float) (baseY * (1 - values[11] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[11] >= 0) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[11]), dipToPx(Left) + spacing * 11 + (spacing / 7) * 2 + barspacing6 * 11 + dipToPx(6),
								(float) (baseY * (1 - values[11] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}
				} else if (i == 12) {
					if (statusFlags[12].equals("1")) {
						barPaint.setColor(getResources().getColor(R.color.draft));
						outsideTextPaint.setColor(getResources().getColor(R.color.draft));
					} else {
						barPaint.setColor(getResources().getColor(R.color.sent));
						outsideTextPaint.setColor(getResources().getColor(R.color.sent));
					}
					// With the example numbers the last bar spans about 863.1 to 900.0, ending
					// 39.5 short of the axis end.
					float left = dipToPx(Left) + spacing * 12 + barspacing6 * 12;
					float top = (float) (baseY * (1 - values[12] / maxValue));
					float right = dipToPx(Left) + spacing * 12 + (spacing / 7) * 4 + barspacing6 * 12;
					float bottom = baseY;
					canvas.drawRect(left, top, right, bottom, barPaint);

					float textHeight = measureLabelWidth(valuePrefix + AppUtils.formatNumber(values[12]));
					float val = baseY + dipToPx(4) + textHeight;
					float y1 = val - (float) (baseY * (1 - values[12] / maxValue));
					// Month 12's label follows the same inside-or-above choice; with textHeight 80
					// at density 2 it moves inside the bar whenever the bar top is above y = 88.5.
					if (y1 > baseY) {
						drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[12]),
								dipToPx(Left) + spacing * 12 + (spacing / 7) * 2 + barspacing6 * 12 + dipToPx(6),
								(float) (baseY * (1 - values[12] / maxValue)) + dipToPx(4), highlightTextPaint, -90);
					}else {
						if (values[12] >= 0) {
							drawRotatedText(canvas, valuePrefix + AppUtils.formatNumber(values[12]), dipToPx(Left) + spacing * 12 + (spacing / 7) * 2 + barspacing6 * 12 + dipToPx(6),
									(float) (baseY * (1 - values[12] / maxValue)) - textHeight - dipToPx(4), outsideTextPaint, -90);
							}
					}
				}
			}
	}
}
