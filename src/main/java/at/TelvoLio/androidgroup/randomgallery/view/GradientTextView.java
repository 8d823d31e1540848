/*
 * Paints the text with a horizontal gradient that spans the view's width, rebuilt whenever layout
 * changes its bounds.
 */
package at.TelvoLio.androidgroup.randomgallery.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import at.TelvoLio.androidgroup.randomgallery.R;

/**
 * TextView whose text is drawn with a linear gradient between two colours.
 */
public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient runs from x 0 to the current width, so it is rebuilt only when the bounds
        // changed. CLAMP keeps the end colours beyond that span.
        if (changed) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0,
                    ContextCompat.getColor(getContext(), R.color.gradient_start),
                    ContextCompat.getColor(getContext(), R.color.gradient_end),
                    Shader.TileMode.CLAMP));
        }
    }
}
