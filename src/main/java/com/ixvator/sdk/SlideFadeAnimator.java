package com.ixvator.sdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Builds a combined translate and fade animation from one eight-value frame row.
 */
class SlideFadeAnimator extends AnimationBuilder {

    SlideFadeAnimator(AnimationRegistry config) {
        super(config);
    }

    /**
     * Rows 0 to 3 move along X or Y, and rows 4 and 5 only fade. The index into this array picks
     * the effect.
     */
    @Override
    public float[][] getStartFrames() {
        return new float[][]{
                new float[]{1,0,0,0,0.1f,1, this.duration, this.duration},
                new float[]{0,-1,0,0,1,0.5f, this.duration, this.duration},
                new float[]{0,0,1,0,0.1f,1, this.duration, this.duration},
                new float[]{0,0,0,-1,1,0.5f, this.duration, this.duration},
                new float[]{0,0,0,0,0,1, this.duration, this.duration},
                new float[]{0,0,0,0,1,0, this.duration, this.duration}
        };
    }

    /**
     * These rows mirror the start rows with the translation signs flipped. Alpha and durations are
     * unchanged.
     */
    @Override
    public float[][] getEndFrames() {
        return new float[][]{
                new float[]{-1,0,0,0,0.1f,1, this.duration, this.duration},
                new float[]{0,1,0,0,1,0.5f, this.duration, this.duration},
                new float[]{0,0,-1,0,0.1f,1, this.duration, this.duration},
                new float[]{0,0,0,1,1,0.5f, this.duration, this.duration},
                new float[]{0,0,0,0,0,1, this.duration, this.duration},
                new float[]{0,0,0,0,1,0, this.duration, this.duration}
        };
    }

    /**
     * Row layout: from X, to X, from Y, to Y (fractions of the view's own size), from/to alpha,
     * translate duration, alpha duration. For example, {1,0,0,0,0.1,1,...} slides in from one full
     * width to the right while fading in.
     */
    @Override
    public Animation createAnimation(float[] i) {
        AnimationSet animset = new AnimationSet(false);
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, i[0], Animation.RELATIVE_TO_SELF,
                i[1], Animation.RELATIVE_TO_SELF, i[2], Animation.RELATIVE_TO_SELF, i[3]);
        anim.setDuration((long) i[6]);
        animset.addAnimation(anim);
        AlphaAnimation alpAnim = new AlphaAnimation(i[4], i[5]);
        alpAnim.setDuration((long) i[7]);
        animset.addAnimation(alpAnim);
        return animset;
    }
}
