/*
 * Holds one animation setup for an AnimationRegistry: the builder, its start and end frame rows,
 * and the in and out animations built from them.
 */
package com.ixvator.sdk;

import android.view.animation.Animation;

public class AnimationConfig {

    final AnimationRegistry owner;

    AnimationBuilder animator;

    float[] startFrames, endFrames;
    public Animation inAnimation, outAnimation;

    protected AnimationConfig(AnimationRegistry registry) {
        this.owner = registry;
    }
}
