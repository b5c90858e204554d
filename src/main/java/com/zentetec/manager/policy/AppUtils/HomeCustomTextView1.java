/*
 * Text view that uses the bundled Merriweather Bold OpenType font, applied by each constructor.
 */
package com.zentetec.manager.policy.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HomeCustomTextView1 extends AppCompatTextView {

    public HomeCustomTextView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public HomeCustomTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public HomeCustomTextView1(Context context) {
        super(context);
        applyTypeface();
    }

    public final void applyTypeface() {
        // The font is not loaded in the layout editor preview, and each instance reads the font
        // file from assets again.
        if (!isInEditMode()) {
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Merriweather-Bold.otf");
            setTypeface(customFont);
        }
    }
}
