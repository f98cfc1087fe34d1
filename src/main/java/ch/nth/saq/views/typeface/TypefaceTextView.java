/*
 * Gives a TextView a typeface named by a custom font attribute, taken from layout attributes at
 * construction and from any style passed to setTextAppearance.
 */
package ch.nth.saq.views.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {
    /***
     * Initialize TypefaceTextView
     */
    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    /***
     * Initialize TypefaceTextView
     */
    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /***
     * Set Typeface based on typeface name
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        // isInEditMode is true in the layout editor preview, where the font lookup is skipped and
        // the default typeface shows.
        if (!isInEditMode())
            Typefaces.setCustomFont(context, attrs, this);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        if (!isInEditMode())
            Typefaces.setCustomFont(context, resid, this);
    }
}
