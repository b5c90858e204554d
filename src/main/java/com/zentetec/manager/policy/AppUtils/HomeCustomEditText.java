/*
 * Edit text that uses the bundled Merriweather Regular font, applied by each constructor.
 */
package com.zentetec.manager.policy.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class HomeCustomEditText extends AppCompatEditText {

    public HomeCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    public HomeCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public HomeCustomEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public final void applyTypeface() {
        // The font is not loaded in the layout editor preview, and each instance reads the font
        // file from assets again.
        if (!isInEditMode()) {
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Merriweather-Regular.ttf");
            setTypeface(customFont);
        }
    }
}
