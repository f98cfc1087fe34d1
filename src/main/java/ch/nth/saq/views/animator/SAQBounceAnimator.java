/*
 * Bounces a view: its vertical offset runs 0, 0, -30, 30, -15, 15, 0, each swing smaller, ending
 * where it began.
 */
package ch.nth.saq.views.animator;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class SAQBounceAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 0, 0, -30, 30, -15,
                        15, 0));
    }
}
