/*
 * Turns each subclass's frame tables into AnimationConfig entries. populate appends configs built
 * from the start frames to the first list and configs built from the end frames to the second.
 * Each config keeps a reference to its builder and to the shared registry. Subclasses supply the
 * frame tables and the factory that turns one frame row into an Animation.
 */
package com.ixvator.sdk;

import android.view.animation.Animation;

import java.util.ArrayList;

abstract class AnimationBuilder
{

    final AnimationRegistry registry;
    protected float duration;

    AnimationBuilder(AnimationRegistry registry)
    {
        super();
        // Default duration is 500; subclasses read and may change it through the protected field.
        this.duration = 500f;
        this.registry = registry;
    }

    protected abstract float[][] getStartFrames();

    protected abstract float[][] getEndFrames();

    protected abstract Animation createAnimation(final float[] frame);

    /**
     * lists must have at least two entries: index 0 receives the start-frame configs and index 1
     * the end-frame configs.
     */
    public final void populate(ArrayList[] lists)
    {
        this.addFrames(lists[0], this.getStartFrames());
        this.addFrames(lists[1], this.getEndFrames());
    }

    // frames come in pairs: entry i is the in-animation, entry i + 1 the out-animation
    private final void addFrames(ArrayList list, float[][] frames)
    {
        // A table of four rows yields two configs, one from rows 0 and 1 and one from rows 2 and
        // 3.
        int i = 0;
        for (int size = frames.length; i < size; i += 2)
        {
            AnimationConfig config = new AnimationConfig(this.registry);
            config.inAnimation = this.createAnimation(frames[i]);
            config.outAnimation = this.createAnimation(frames[i + 1]);
            config.animator = this;
            config.startFrames = frames[i];
            config.endFrames = frames[i + 1];
            list.add(config);
        }
    }
}
