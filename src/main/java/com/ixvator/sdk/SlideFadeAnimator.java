/*
 * Builds slide-and-fade animations from float rows. Indices 0 to 3 hold the from-X, to-X, from-Y
 * and to-Y translation as fractions of the view's own size, 4 and 5 hold the alpha start and end,
 * and 6 and 7 hold the translation and fade durations.
 */
package com.ixvator.sdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

class SlideFadeAnimator extends AnimationBuilder {

    SlideFadeAnimator(AnimationRegistry registry) {
        super(registry);
    }

    @Override
    public float[][] getStartFrames() {
        // Row 0 slides in from one width to the right while fading from 0.1 to 1, and row 1 slides
        // one width left while fading to 0.5. Rows 2 and 3 do the same vertically, and rows 4 and
        // 5 only fade in or out.
        return new float[][]{
                new float[]{1,0,0,0,0.1f,1, this.duration, this.duration},
                new float[]{0,-1,0,0,1,0.5f, this.duration, this.duration},
                new float[]{0,0,1,0,0.1f,1, this.duration, this.duration},
                new float[]{0,0,0,-1,1,0.5f, this.duration, this.duration},
                new float[]{0,0,0,0,0,1, this.duration, this.duration},
                new float[]{0,0,0,0,1,0, this.duration, this.duration}
        };
    }

    @Override
    public float[][] getEndFrames() {
        // Same as the start table with each translation sign flipped, so row 0 enters from the
        // left.
        return new float[][]{
                new float[]{-1,0,0,0,0.1f,1, this.duration, this.duration},
                new float[]{0,1,0,0,1,0.5f, this.duration, this.duration},
                new float[]{0,0,-1,0,0.1f,1, this.duration, this.duration},
                new float[]{0,0,0,1,1,0.5f, this.duration, this.duration},
                new float[]{0,0,0,0,0,1, this.duration, this.duration},
                new float[]{0,0,0,0,1,0, this.duration, this.duration}
        };
    }

    @Override
    public Animation createAnimation(float[] row) {
        AnimationSet animset = new AnimationSet(false);
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, row[0], Animation.RELATIVE_TO_SELF,
                row[1], Animation.RELATIVE_TO_SELF, row[2], Animation.RELATIVE_TO_SELF, row[3]);
        // Durations come from the inherited duration field, truncated from float to long
        // milliseconds.
        anim.setDuration((long) row[6]);
        animset.addAnimation(anim);
        AlphaAnimation alphaAnim = new AlphaAnimation(row[4], row[5]);
        alphaAnim.setDuration((long) row[7]);
        animset.addAnimation(alphaAnim);
        return animset;
    }
}
