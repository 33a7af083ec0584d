/*
 * Builds zoom-and-fade animations from float rows. Indices 0 to 3 hold the X and Y scale start and
 * end, 4 and 5 the pivot as fractions of the view's own size, 6 the shared duration, and 7 and 8
 * the alpha start and end. The start and end tables are identical.
 */
package com.ixvator.sdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

class ZoomFadeAnimator extends AnimationBuilder {

    ZoomFadeAnimator(AnimationRegistry registry) {
        super(registry);
    }

    @Override
    public float[][] getStartFrames() {
        // Row 0 grows from nothing to full size around the center while fading in from 0.5; row 1
        // shrinks from full size to nothing at full opacity.
        return new float[][]{
                new float[]{0, 1, 0, 1, 0.5f, 0.5f, this.duration, 0.5f, 1},
                new float[]{1, 0, 1, 0, 0.5f, 0.5f, this.duration, 1, 1}
        };
    }

    @Override
    public float[][] getEndFrames() {
        return new float[][]{
                new float[]{0, 1, 0, 1, 0.5f, 0.5f, this.duration, 0.5f, 1},
                new float[]{1, 0, 1, 0, 0.5f, 0.5f, this.duration, 1, 1}
        };
    }

    @Override
    public Animation createAnimation(float[] row) {
        AnimationSet animset = new AnimationSet(false);
        ScaleAnimation anim = new ScaleAnimation(row[0], row[1], row[2], row[3], Animation.RELATIVE_TO_SELF, row[4],
                Animation.RELATIVE_TO_SELF, row[5]);
        anim.setDuration((long)row[6]);
        animset.addAnimation(anim);
        AlphaAnimation alphaAnim = new AlphaAnimation(row[7], row[8]);
        // Both parts use row[6], so the scale and the fade finish together.
        alphaAnim.setDuration((long)row[6]);
        animset.addAnimation(alphaAnim);
        return animset;
    }
}
