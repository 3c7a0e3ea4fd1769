/*
 * Draws a yearly chart of twelve months: a red line of monthly highs, a blue line of lows below
 * it, and a green line halfway between them. Each point is labelled with its temperature in the
 * preferred unit, and each column is headed by a short month name. setAnnualConditions parses and
 * converts the data into parallel twelve-slot arrays and sets dataSetted, which is the only gate
 * onDraw checks. onDraw then scales the raw values to fit the measured height, places every point
 * and joins neighbouring months. applyTextColor can change the text colors at any time and
 * triggers a redraw.
 */
package com.melvinex.liveweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.melvinex.liveweather.Util.Util;

import java.util.List;

public class AverageTempsView extends View {

    /**
     * tempPaint draws the value labels and daysPaint the month names; both are recolored by
     * applyTextColor. The red, blue and green painters draw the squares and lines of the high, low
     * and average series.
     */
    private Paint tempPaint;
    private Paint daysPaint;
    private Paint redPaint;
    private Paint bluePaint;
    private Paint greenPaint;
    private int height;
    private int width;
    /**
     * Parallel arrays indexed by month 0 to 11. The raw arrays drive the geometry, while the
     * InPreferredUnit arrays hold converted values used only for the text labels.
     */
    private float averageTemp[] = new float[12];
    private float averageTempInPreferredUnit[] = new float[12];
    /**
     * onDraw draws nothing until this is true. Setting it to false hides the graph without
     * clearing the arrays.
     */
    private boolean dataSetted = false;
    private float highTemp[] = new float[12];
    private float highTempInPreferredUnit[] = new float[12];
    private float lowTemp[] = new float[12];
    private float lowTempInPreferredUnit[] = new float[12];
    private String months[] = new String[12];

    public AverageTempsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configurePainters();
    }

    public boolean isDataSetted() {
        return dataSetted;
    }

    public void setDataSetted(boolean dataSetted) {
        this.dataSetted = dataSetted;
    }

    /**
     * The painters are created in the constructor, so after construction the colors always apply.
     * invalidate schedules a redraw that uses them.
     */
    public void applyTextColor(int mainTxtColor, int secondTxtColor) {
        if (daysPaint != null && tempPaint != null) {
            daysPaint.setColor(mainTxtColor);
            tempPaint.setColor(secondTxtColor);
            invalidate();
        }
    }

    private void configurePainters() {

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setStrokeWidth(1f);
        tempPaint.setTextSize(Util.dpiToPixels(getContext(), 14));
        tempPaint.setColor(Color.WHITE);
        tempPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        daysPaint = new Paint();
        daysPaint.setAntiAlias(true);
        daysPaint.setStrokeWidth(1f);
        daysPaint.setTextSize(Util.dpiToPixels(getContext(), 14));
        daysPaint.setColor(Color.WHITE);
        daysPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStrokeWidth(1f);
        redPaint.setTextSize(Util.dpiToPixels(getContext(), 14));
        redPaint.setColor(Color.RED);

        bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth(1f);
        bluePaint.setTextSize(Util.dpiToPixels(getContext(), 14));
        bluePaint.setColor(Color.BLUE);

        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(1f);
        greenPaint.setTextSize(Util.dpiToPixels(getContext(), 14));
        greenPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the full size offered by the parent in both directions, whatever the measure mode.
        // onDraw scales the graph from these two values.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Each entry is read as low at index 0 and high at index 1, both parsed as floats. Entries
     * fill the months in list order from slot 0. A null or empty list changes nothing and leaves
     * dataSetted as it was.
     */
    public void setAnnualConditions(List<String[]> annualConditions) {
        if (annualConditions != null && !annualConditions.isEmpty()) {
            int i = 0;
            for (String[] currentConditions : annualConditions) {
                highTemp[i] = Float.valueOf(currentConditions[1]);
                // The value is formatted, given a degree sign and passed through the unit
                // conversion, then the text before the degree sign is parsed back. This means the
                // converted text must contain a degree sign.
                String tempConverted = Util.getTemperatureInPreferredUnit(getContext(), Util.DECIMAL_FORMATTER.format(highTemp[i]) + "°");
                highTempInPreferredUnit[i] = Float.valueOf(tempConverted.substring(0, tempConverted.indexOf("°")));
                lowTemp[i] = Float.valueOf(currentConditions[0]);
                tempConverted = Util.getTemperatureInPreferredUnit(getContext(), Util.DECIMAL_FORMATTER.format(lowTemp[i]) + "°");
                lowTempInPreferredUnit[i] = Float.valueOf(tempConverted.substring(0, tempConverted.indexOf("°")));
                // The average is the raw midpoint, e.g. high 20 and low 10 give 15, and it is then
                // converted like the other two values.
                averageTemp[i] = (highTemp[i] + lowTemp[i]) / 2;
                tempConverted = Util.getTemperatureInPreferredUnit(getContext(), Util.DECIMAL_FORMATTER.format(averageTemp[i]) + "°");
                averageTempInPreferredUnit[i] = Float.valueOf(tempConverted.substring(0, tempConverted.indexOf("°")));
                // The month label is the first three letters of the formatted month name,
                // capitalized.
                months[i] = Util.capitalize(Util.formatMonth(i).substring(0, 3));
                i++;
            }
            dataSetted = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataSetted) {
            float positiveYRatioHTemp = 0;
            float negativeYRatioHTemp = 0;
            float positiveYRatioLTemp = 0;
            float negativeYRatioLTemp = 0;
            // The first month's values are the reference, and the loop records the largest rise
            // and the largest drop from them. Both extremes start at 0, so the positive one is
            // never below 0 and the negative one never above. For example, highs of 10, 14 and 8
            // give a positive span of 4 and a negative span of -2.
            float referenceHTemp = highTemp[0];
            float referenceLTemp = lowTemp[0];
            float yRatioTemp;
            for (int i = 1; i < highTemp.length; i++) {
                yRatioTemp = highTemp[i] - referenceHTemp;
                if (Float.compare(yRatioTemp, positiveYRatioHTemp) > 0) {
                    positiveYRatioHTemp = yRatioTemp;
                }
                if (Float.compare(yRatioTemp, negativeYRatioHTemp) < 0) {
                    negativeYRatioHTemp = yRatioTemp;
                }
                yRatioTemp = lowTemp[i] - referenceLTemp;
                if (Float.compare(yRatioTemp, positiveYRatioLTemp) > 0) {
                    positiveYRatioLTemp = yRatioTemp;
                }
                if (Float.compare(yRatioTemp, negativeYRatioLTemp) < 0) {
                    negativeYRatioLTemp = yRatioTemp;
                }
            }
            // Integer column width after a 10 px margin on each side; e.g. a width of 500 gives
            // 480 / 12 = 40.
            int xRatioHTemp = (width - 20) / highTemp.length;
            // Each points array interleaves x and y per month, with x at 2i and y at 2i+1. They
            // are filled in the drawing loop and read back afterwards to join neighbours.
            float[] highPoints = new float[highTemp.length * 2];
            float[] lowPoints = new float[highTemp.length * 2];
            // Scale example: a height of 600 with an 80 px top offset, and 30 dp taken as 60 px,
            // leaves 500 px. If the four spans sum to 110 degrees, 110 × 4 + 60 = 500 fits at
            // once. A sum of 150 needs the scale at or below (500 − 60) / 150 ≈ 2.93, so the loop
            // stops near 2.9.
            float[] averagePoints = new float[highTemp.length * 2];
            // Top offset of the high line. The following loop lowers the pixels-per-degree scale
            // from 4 in steps of 0.1 until both spans plus 30 dp fit within the height minus 20 px
            // and this offset.
            float startHighY = Util.dpiToPixels(getContext(), 40);
            // Shrink the Y scale until the graph fits the height
            for (yRatioTemp = 4; Float.compare(Math.abs(negativeYRatioHTemp) * yRatioTemp + positiveYRatioHTemp * yRatioTemp + Math.abs(negativeYRatioLTemp) * yRatioTemp + positiveYRatioLTemp * yRatioTemp + Util.dpiToPixels(getContext(), 30), height - (20 + startHighY)) > 0; yRatioTemp -= 0.1f) ;
            // Low temp start coord: below the whole high line, 30 dp, and the low line's own rise
            float startLowY = startHighY + Util.dpiToPixels(getContext(), 30) + (positiveYRatioHTemp + Math.abs(negativeYRatioHTemp) + positiveYRatioLTemp) * yRatioTemp;
	        // The date
            int yTemp = (int) Util.dpiToPixels(getContext(), 15);
            // x is the horizontal center of column i: i * column + column / 2 + 10. For example,
            // 40 px columns give 30, 70, 110.
            for (int i = 0; i < highTemp.length; i++) {
                // X
                int x = i * xRatioHTemp + xRatioHTemp / 2 + 10;
                // High temp
                // Y
                float highY = startHighY + positiveYRatioHTemp * yRatioTemp + (referenceHTemp - highTemp[i]) * yRatioTemp;
		        // the date
                float length = daysPaint.measureText(months[i]);
                // Center the label on the column
                length = x - length / 2;
                // highY puts the warmest high at startHighY, because there the reference minus the
                // high equals minus the positive span. For example, reference 10, maximum 14 and
                // scale 4 give startHighY + 16 − 16, and a high of 8 lands 24 px lower. The month
                // names all share one baseline, 15 dp from the top.
                canvas.drawText(months[i], length, yTemp, daysPaint);
                // Square
                canvas.drawRect(x - 4, highY - 4, x + 4, highY + 4, redPaint);
                // Text above
                length = tempPaint.measureText(highTempInPreferredUnit[i] + "°");
                // Centers the label on the column by subtracting half the text width from x.
                length = x - length / 2;
                // The label baseline sits 18 px above the square's center, which is 14 px above
                // its top edge.
                canvas.drawText(highTempInPreferredUnit[i] + "°", length, highY - 18, tempPaint);
                // Low temp
                // Y
                float lowY = startLowY + (referenceLTemp - lowTemp[i]) * yRatioTemp;
                // Square
                canvas.drawRect(x - 4, lowY - 4, x + 4, lowY + 4, bluePaint);
                // Text above
                length = tempPaint.measureText(lowTempInPreferredUnit[i] + "°");
                length = x - length / 2;
                // The warmest low lands at startLowY minus the low rise times the scale. That is
                // exactly 30 dp below the lowest point of the high line, so the blue line always
                // stays under the red one.
                canvas.drawText(lowTempInPreferredUnit[i] + "°", length, lowY - 18, tempPaint);
                // Average temp
                // Y
                float avgY = (highY + lowY) / 2;
                // Record position
                highPoints[i * 2] = x;
                // Positions are stored so the lines can be drawn after every square and label. The
                // green y is the pixel midpoint of the month's two squares, not the average placed
                // on the scale; only its label shows the converted average.
                highPoints[i * 2 + 1] = highY;
                lowPoints[i * 2] = x;
                lowPoints[i * 2 + 1] = lowY;
                averagePoints[i * 2] = x;
                averagePoints[i * 2 + 1] = avgY;
                // Square
                canvas.drawRect(x - 4, avgY - 4, x + 4, avgY + 4, greenPaint);
                // Text
                length = tempPaint.measureText(averageTempInPreferredUnit[i] + "°");
                length = x - length / 2;
                // Once all twelve columns are drawn, the passes below join each month to the next
                // with eleven segments per color. These segments are painted over the squares and
                // labels.
                canvas.drawText(averageTempInPreferredUnit[i] + "°", length, avgY - 18, tempPaint);

            }
            // High temp lines
            for (int i = 0; i < highTemp.length - 1; i++) {
                // Line
                canvas.drawLine(highPoints[i * 2], highPoints[i * 2 + 1], highPoints[(i + 1) * 2], highPoints[(i + 1) * 2 + 1], redPaint);
            }
            // Low temp lines
            for (int i = 0; i < highTemp.length - 1; i++) {
                // Line
                canvas.drawLine(lowPoints[i * 2], lowPoints[i * 2 + 1], lowPoints[(i + 1) * 2], lowPoints[(i + 1) * 2 + 1], bluePaint);
            }
            // Average temp lines
            for (int i = 0; i < highTemp.length - 1; i++) {
                // Line
                canvas.drawLine(averagePoints[i * 2], averagePoints[i * 2 + 1], averagePoints[(i + 1) * 2], averagePoints[(i + 1) * 2 + 1], greenPaint);
            }
        }
    }
}
