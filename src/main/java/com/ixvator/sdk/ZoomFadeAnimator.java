package com.ixvator.sdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Builds a combined scale and fade animation from one nine-value frame row.
 */
class ZoomFadeAnimator extends AnimationBuilder {

    ZoomFadeAnimator(AnimationRegistry config) {
        super(config);
    }

    @Override
    public float[][] getStartFrames() {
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

    /**
     * Row layout: from/to X scale, from/to Y scale, pivot X and Y as fractions of the view,
     * duration in ms, from/to alpha. For example, {0,1,0,1,0.5,0.5,d,0.5,1} grows from the centre
     * while fading from half to full.
     */
    @Override
    public Animation createAnimation(float[] i) {
        // False means the children do not share one interpolator, so each keeps its own timing.
        AnimationSet animset = new AnimationSet(false);
        ScaleAnimation anim = new ScaleAnimation(i[0], i[1], i[2], i[3], Animation.RELATIVE_TO_SELF, i[4],
                Animation.RELATIVE_TO_SELF, i[5]);
        anim.setDuration((long)i[6]);
        animset.addAnimation(anim);
        AlphaAnimation alpAnim = new AlphaAnimation(i[7], i[8]);
        alpAnim.setDuration((long)i[6]);
        animset.addAnimation(alpAnim);
        return animset;
    }
}
