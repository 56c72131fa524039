package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class ProgressUnderlineSpan extends ReplacementSpan {
    protected final int underlineOffset;
    protected final Paint progressPaint;
    protected final Paint underlinePaint;

    protected int progress;

    /**
     * Creates a span that draws an underline below the text and marks the current
     * progress position on it.
     * 
     * @param underlineOffset The offset from the bottom of the text
     * @param underlineColor The underline color
     * @param progressColor The color of the progress mark
     * @param underlineWidth The width of the underline
     * @param progressWidth The width of the progress
     */
    public ProgressUnderlineSpan(int underlineOffset, int underlineColor, int progressColor, float underlineWidth, float progressWidth) {
        super();

        this.underlineOffset = underlineOffset;
        this.progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidth);

        this.underlinePaint = new Paint();
        underlinePaint.setColor(underlineColor);
        underlinePaint.setStrokeWidth(underlineWidth);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reports the text's own width and leaves fm untouched, so the span does not change line
        // metrics.
        return Math.round(measureTextWidth(paint, text, start, end));
    }

    private float measureTextWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);

        // Uses the first character's width as the width of every character. With 12 px and 4
        // characters, the underline is 48 px long.
        float size = measureTextWidth(paint, text, 0, 1);

        float xEndPosition = x + (text.length() * size);
        // The underline sits underlineOffset pixels below the bottom of the line.
        float yPosition = bottom + underlineOffset;
        canvas.drawLine(x, yPosition, xEndPosition, yPosition, underlinePaint);

        // A progress at or beyond the text length draws no mark. With progress 2 and a 12 px
        // width, the mark spans x + 24 to x + 36.
        if(progress < text.length()){
            float progressXStartPosition = x + progress * size;
            float progressXEndPosition = progressXStartPosition + size;
            // The mark is moved down by half its stroke width, so a 4 px stroke is drawn 2 px
            // lower.
            float progressYPosition = yPosition + (progressPaint.getStrokeWidth() / 2);
            canvas.drawLine(progressXStartPosition, progressYPosition, progressXEndPosition, progressYPosition, progressPaint);
        }
    }
}
