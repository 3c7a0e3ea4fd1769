package com.melvinex.liveweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvinex.liveweather.MODEL.ForecastConditions;
import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.Util.UtilIcons;
import com.melvinex.liveweather.activity.MeteoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws up to four forecast days, each with a day name, an icon and high and low temperature
 * points joined by lines. Tapping an icon opens that day's forecast in the activity.
 */
public class ForecastsView extends View {

	private int width;
	private int height;
	private String[] days = new String[4];
	private List<ForecastConditions> forecastConditiones = new ArrayList<ForecastConditions>();
	private boolean forecastsDataSetted = false;
	private Paint redPaint;
	private Paint bluePaint;
	/**
	 * Integer.MAX_VALUE marks a missing high. The raw value positions the point, and the
	 * preferred-unit value is only used for the label.
	 */
	private int[] highTemp = new int[] {Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE};
	private int[] highTempInPreferredUnit = new int[] {Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE};
	private Bitmap[] imgBitmaps = new Bitmap[4];
	/**
	 * Integer.MIN_VALUE marks a missing low, following the same rule as the highs.
	 */
	private int[] lowTemp = new int[] {Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};
	private int[] lowTempInPreferredUnit = new int[] {Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};
	private static final int MIN_TEMP = Integer.MIN_VALUE;
	private static final int MAX_TEMP = Integer.MAX_VALUE;
	private Paint tempPaint;
	private Paint daysPaint;
	private List<RectF> rectForecastConditiones = new ArrayList<RectF>();
	private MeteoActivity meteoActivity;

	public ForecastsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configurePainters();
	}

	public MeteoActivity getMeteoActivity() {
		return meteoActivity;
	}

	public void setMeteoActivity(MeteoActivity meteoActivity) {
		this.meteoActivity = meteoActivity;
	}

	public boolean isForecastsDataSetted() {
		return forecastsDataSetted;
	}

	public void setForecastsDataSetted(boolean forecastsDataSetted) {
		this.forecastsDataSetted = forecastsDataSetted;
	}

	/**
	 * Apply color to text
	 */
	public void applyTextColor(int mainTxtColor, int secondTxtColor) {
		if (this.daysPaint != null && this.tempPaint != null) {
			this.daysPaint.setColor(mainTxtColor);
			this.tempPaint.setColor(secondTxtColor);
			invalidate();
		}
	}

	/**
	 * Configure painters used in drawing view myself
	 */
	private void configurePainters() {
		/* Configure a drawing of temperature */
		this.tempPaint = new Paint();
		this.tempPaint.setAntiAlias(true); // Enable anti-alias painter
		this.tempPaint.setStrokeWidth(1f); // Stroke width
		this.tempPaint.setTextSize(Util.dpiToPixels(this.getContext(), 14)); // Size of the text
		this.tempPaint.setColor(Color.WHITE);// Color
		this.tempPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		/* Configure a drawing of days */
		this.daysPaint = new Paint();
		this.daysPaint.setAntiAlias(true); // Enable anti-alias painter
		this.daysPaint.setStrokeWidth(1f); // Stroke width
		this.daysPaint.setTextSize(Util.dpiToPixels(this.getContext(), 14)); // Size of the text
		this.daysPaint.setColor(Color.WHITE);// Color
		this.daysPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		/* Configure a drawing of high temperature */
		this.redPaint = new Paint();
		this.redPaint.setAntiAlias(true); // Enable anti-alias painter
		this.redPaint.setStrokeWidth(1f); // Stroke width
		this.redPaint.setTextSize(Util.dpiToPixels(this.getContext(), 14)); // Size of the text
		this.redPaint.setColor(Color.RED);

		/* Configure a drawing of low temperature */
		this.bluePaint = new Paint();
		this.bluePaint.setAntiAlias(true); // Enable anti-alias painter
		this.bluePaint.setStrokeWidth(1f); // Stroke width
		this.bluePaint.setTextSize(Util.dpiToPixels(this.getContext(), 14)); // Size of the text
		this.bluePaint.setColor(Color.BLUE);
	}

	/**
	 * Spec sizes are taken as-is whatever the mode. onDraw lays everything out from these fields.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		/* Calculate the view height itself */
		this.height = MeasureSpec.getSize(heightMeasureSpec);
		/* Calculate the view width itself */
		this.width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(this.width, this.height);
	}

	/**
	 * Set the forecast conditions
	 */
	public void setForecastConditions(List<ForecastConditions> forecastConditiones) {
		// A null or empty list is ignored and the previous data keeps being drawn.
		if (forecastConditiones != null && !forecastConditiones.isEmpty()) {
			this.forecastConditiones = forecastConditiones;

			// Only the first four entries are used, to match the four-slot arrays.
			int size = 4;

			for (int i = 0; i < size && i < forecastConditiones.size(); i++) {
				// The forecast conditions of this case
				ForecastConditions theForecastConditiones = forecastConditiones.get(i);

				// Get the icon
				Integer ico = UtilIcons.icon(theForecastConditiones.getIcon());
				// With no icon, the slot's bitmap stays as it was, and onDraw skips a slot whose
				// bitmap is null entirely.
				if (ico != null) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(), ico);
					this.imgBitmaps[i] = Util.getScaledBitmap(bm, (int) Util.dpiToPixels(this.getContext(), 32),
							(int) Util.dpiToPixels(this.getContext(), 32));
				}

				// Get temperatures
				String temp = theForecastConditiones.getHighTemperature();
				if (temp != null && !"".equals(temp)) {
					// Parses the prefix before Util.indexForDegrees. Integer.valueOf throws
					// NumberFormatException if that prefix is not an integer.
					this.highTemp[i] = Integer.valueOf(temp.substring(0, Util.indexForDegrees(temp)));

					temp = theForecastConditiones.getHighTemperatureInPreferredUnit(this.getContext());
					this.highTempInPreferredUnit[i] = Integer.valueOf(temp.substring(0, Util.indexForDegrees(temp)));
				} else {
					// A missing high gets the sentinel so onDraw skips it. The preferred-unit
					// value is left untouched.
					this.highTemp[i] = MAX_TEMP;
				}
				temp = theForecastConditiones.getLowTemperature();
				if (temp != null && !"".equals(temp)) {
					this.lowTemp[i] = Integer.valueOf(temp.substring(0, Util.indexForDegrees(temp)));

					temp = theForecastConditiones.getLowTemperatureInPreferredUnit(this.getContext());
					this.lowTempInPreferredUnit[i] = Integer.valueOf(temp.substring(0, Util.indexForDegrees(temp)));
				} else {
					// A missing low gets the sentinel so onDraw skips it.
					this.lowTemp[i] = MIN_TEMP;
				}
				this.days[i] = theForecastConditiones.getDayOfWeek();
			}
			// Slots past a shorter list are emptied, so onDraw skips them.
			for (int i = forecastConditiones.size(); i < size; i++) {
				this.imgBitmaps[i] = null;
				this.highTemp[i] = MAX_TEMP;
				this.lowTemp[i] = MIN_TEMP;
			}
			// At the end, set dataSetted to true
			this.forecastsDataSetted = true;
			invalidate(); // Draw
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Get the spread of the high
		// and the low temperatures
		if (this.forecastsDataSetted) {

			int tempTopMax = 0;
			int tempBottomMax = 0;
			int tempTopMin = 0;
			int tempBottomMin = 0;

			// First known high temperature, used as reference
			int maxHightTemp = this.highTemp[0];
			for (int i = 1; maxHightTemp == MAX_TEMP && i < this.highTemp.length; i++) {
				maxHightTemp = this.highTemp[i];
			};

			// First known low temperature, used as reference
			int minLowTemp = this.lowTemp[0];
			for (int i = 1; minLowTemp == MIN_TEMP && i < this.lowTemp.length; i++) {
				minLowTemp = this.lowTemp[i];
			};

			// Index 0 adds nothing, since it is either the reference or a skipped sentinel.
			// Example: highs 20, 23, 18, 21 give reference 20, tempTopMax 3 and tempBottomMax -2.
			for (int i = 1; i < this.highTemp.length; i++) {
				// Max
				if (this.highTemp[i] != MAX_TEMP) {
					int temp = this.highTemp[i] - maxHightTemp;
					if (temp > tempTopMax) {
						tempTopMax = temp;
					}
					if (temp < tempBottomMax) {
						tempBottomMax = temp;
					}
				}
				
				// Min
				if (this.lowTemp[i] != MIN_TEMP) {
					int temp = this.lowTemp[i] - minLowTemp;
					if (temp > tempTopMin) {
						tempTopMin = temp;
					}
					if (temp < tempBottomMin) {
						tempBottomMin = temp;
					}
				}
			}

			// Margin
			int margin = (int) Util.dpiToPixels(this.getContext(), 10);
			// Get the width of each Forecast condition case
			int forecastConditionCaseWidth = (this.width - (margin * 2)) / 4;

			Float[] highTmpPoints = new Float[8];
			Float[] lowTmpPoints = new Float[8];
			// The start Y in temp
			float yTempTop = Util.dpiToPixels(this.getContext(), 90);
			// Pixels per degree. It starts at 4 and shrinks by 0.1 until both spreads plus a 35dp
			// gap fit between yTempTop and 20dp above the bottom, or until it reaches 0.1.
			float tempCoeff = 4;

			// Get the right temp coeff
			while (tempCoeff > 0.1f && (Float.compare((Math.abs(tempBottomMax) + tempTopMax) * tempCoeff
					+ (Math.abs(tempBottomMin) + tempTopMin) * tempCoeff + Util.dpiToPixels(this.getContext(), 35),
					this.height - (yTempTop + Util.dpiToPixels(this.getContext(), 20))) > 0)) {
				tempCoeff -= 0.1f;
			}

			// The start Y for the low temperature: below the whole high curve, 35dp, and the low
			// curve's own rise
			float yTempBottom = Util.dpiToPixels(this.getContext(), 35) + yTempTop
					+ (tempTopMax + Math.abs(tempBottomMax) + tempTopMin) * tempCoeff;

			int yText = (int) Util.dpiToPixels(this.getContext(), 20);
			int yImg = (int) Util.dpiToPixels(this.getContext(), 30);

			// A slot without a bitmap draws no day name, no temperatures and no line segment.
			// The rectangles of the last drawing are dropped: this one makes one per slot.
			this.rectForecastConditiones.clear();
			for (int i = 0; i < 4; i++) {
				this.rectForecastConditiones.add(null);

				if (this.imgBitmaps[i] != null) {

					// The horizontal position in the Screen
					int locationForecastConditionCase = (i * forecastConditionCaseWidth)
							+ (forecastConditionCaseWidth / 2) + margin;

					canvas.drawText((this.days[i] != null) ? this.days[i] : "",
							locationForecastConditionCase - (this.daysPaint.measureText((this.days[i] != null) ? this.days[i] : "") / 2),
							yText, this.daysPaint);

					// The start X position to draw the image
					float xImg = locationForecastConditionCase - (this.imgBitmaps[i].getWidth() / 2);

					float tempYPosition = 0;
					float yOfTempPoint = 0;
					// Draw the image
					canvas.drawBitmap(this.imgBitmaps[i], xImg, yImg, null);

					// The drawn icon's rectangle takes its slot's place. Its list index is the
					// forecast index used on touch; a slot without an icon stays null.
					this.rectForecastConditiones.set(i, new RectF(xImg, yImg, xImg + this.imgBitmaps[i].getWidth(), yImg
							+ this.imgBitmaps[i].getHeight()));

					// The high temp
					if (this.highTemp[i] != MAX_TEMP) {
						// A warmer day gets a smaller y. Example: reference 20, tempTopMax 3,
						// coeff 4: 23 lands at yTempTop, and 18 lands at yTempTop + 12 + 8.
						tempYPosition = (maxHightTemp - this.highTemp[i]) * tempCoeff;
						// top
						yOfTempPoint = yTempTop + (tempTopMax) * tempCoeff + tempYPosition;

						// Each point is stored at 2i and 2i+1. A missing point leaves nulls, which
						// break the line.
						highTmpPoints[(i * 2) + 0] = (float) locationForecastConditionCase;
						highTmpPoints[(i * 2) + 1] = yOfTempPoint;

						// Draw a point
						canvas.drawRect(locationForecastConditionCase - 4, yOfTempPoint - 4, locationForecastConditionCase + 4, yOfTempPoint + 4, this.redPaint);

						// The label is centred on the point and drawn 18 px above it.
						canvas.drawText(this.highTempInPreferredUnit[i] + "\u00b0",
								locationForecastConditionCase - (this.tempPaint.measureText(this.highTempInPreferredUnit[i] + "\u00b0") / 2), yOfTempPoint - 18,
								this.tempPaint);
					}

					// The low temp
					if (this.lowTemp[i] != MIN_TEMP) {
						// Lows below the reference drop under yTempBottom, and warmer lows rise
						// above it.
						tempYPosition = (minLowTemp - this.lowTemp[i]) * tempCoeff;
						// top
						yOfTempPoint = yTempBottom + tempYPosition;

						lowTmpPoints[(i * 2) + 0] = (float) locationForecastConditionCase;
						lowTmpPoints[(i * 2) + 1] = yOfTempPoint;

						// Draw a point
						canvas.drawRect(locationForecastConditionCase - 4, yOfTempPoint - 4, locationForecastConditionCase + 4, yOfTempPoint + 4, this.bluePaint);

						canvas.drawText(this.lowTempInPreferredUnit[i] + "\u00b0",
								locationForecastConditionCase - (this.tempPaint.measureText(this.lowTempInPreferredUnit[i] + "\u00b0") / 2), yOfTempPoint - 18,
								this.tempPaint);
					}
				}
			}

			// A segment is drawn only when both neighbouring days have a point.
			for (int i = 0; i < 3; i++) {
				Float startX = highTmpPoints[(i * 2) + 0];
				Float startY = highTmpPoints[(i * 2) + 1];
				Float stopX = highTmpPoints[((i + 1) * 2) + 0];
				Float stopY = highTmpPoints[((i + 1) * 2) + 1];
				if (startX != null && startY != null && stopX != null && stopY != null) {
					// Draw a line between two consecutive points
					canvas.drawLine(startX, startY, stopX, stopY, this.redPaint);
				}

				startX = lowTmpPoints[(i * 2) + 0];
				startY = lowTmpPoints[(i * 2) + 1];
				stopX = lowTmpPoints[((i + 1) * 2) + 0];
				stopY = lowTmpPoints[((i + 1) * 2) + 1];
				if (startX != null && startY != null && stopX != null && stopY != null) {
					// Draw a line between two consecutive points
					canvas.drawLine(startX, startY, stopX, stopY, this.bluePaint);
				}
			}
		}
	}

	/**
	 * Always returns true, so the whole gesture stays with this view. Only ACTION_DOWN acts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ForecastConditions forecastCondition = this.getForecastConditionsForCoord(event.getX(), event.getY());
			if (forecastCondition != null) {
				// setMeteoActivity must have been called before a tap hits an icon.
				this.meteoActivity.displayForecast(forecastCondition);
			}
		}

		return true;
	}

	/**
	 * Get the forecast conditions of the selected day
	 */
	private ForecastConditions getForecastConditionsForCoord(float x, float y) {

		ForecastConditions retValue = null;

		// Negative coordinates never match.
		if (x >= 0 && y >= 0) {
			// The first matching rectangle wins.
			for (int i = 0; i < this.rectForecastConditiones.size() && retValue == null; i++) {
				RectF rec = this.rectForecastConditiones.get(i);
				if (rec != null) {
					if (rec.contains(x, y)) {
						retValue = this.forecastConditiones.get(i);
					}
				}
			}
		}

		return retValue;
	}

}
