/*
 * Button that draws its text in the bundled Merriweather Regular font in bold; each constructor
 * applies it.
 */
package com.zentetec.manager.policy.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class HomeCustomButton extends AppCompatButton {

    public HomeCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    public HomeCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public HomeCustomButton(Context context) {
        super(context);
        applyTypeface();
    }

    public final void applyTypeface() {
        // The asset load is skipped in the layout editor preview, and each instance reads the font
        // file from assets again.
        if (!isInEditMode()) {
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Merriweather-Regular.ttf");
            setTypeface(customFont, Typeface.BOLD);
        }
    }
}
