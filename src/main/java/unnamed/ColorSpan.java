/*
 * Colors text by setting the paint to one fixed color in both the measuring and the drawing pass,
 * so measurement sees the color too.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * ColorSpan sets text color for the span.
 */
public class ColorSpan extends MetricAffectingSpan {
    private int color;

    public ColorSpan(int color) {
        super();
        this.color = color;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setColor(color);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
    }
}
