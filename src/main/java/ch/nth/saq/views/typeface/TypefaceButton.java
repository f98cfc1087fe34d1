/*
 * Gives a Button its typeface from a custom font attribute, read both at inflation and whenever a
 * text appearance style is applied; Typefaces resolves and loads the font.
 */
package ch.nth.saq.views.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefaceButton extends Button {
    /**
     * Without attributes there is nothing to read, so the default typeface stays.
     */
    public TypefaceButton(Context context) {
        super(context);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        if (!isInEditMode())
            Typefaces.setCustomFont(context, attrs, this);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // The style is applied first, so its custom font, if it names one, replaces the typeface
        // the style just set.
        super.setTextAppearance(context, resid);

        if (!isInEditMode())
            Typefaces.setCustomFont(context, resid, this);
    }
}
