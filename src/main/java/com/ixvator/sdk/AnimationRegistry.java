/*
 * Lazily created singleton that owns the two config lists filled by the animation builders. The
 * lists are built once, in the constructor. The slide-fade builder fills them first and the
 * zoom-fade builder appends after it, so entries keep that order.
 */
package com.ixvator.sdk;

import java.util.ArrayList;

final class AnimationRegistry
{

    private ArrayList[] lists;
    private static AnimationRegistry instance;

    private AnimationRegistry()
    {
        super();
        this.lists = null;
        this.initLists();
    }

    public static AnimationRegistry getInstance()
    {
        if (AnimationRegistry.instance == null)
        {
            // The second null test inside the lock stops a thread that waited on the lock from
            // building another instance.
            synchronized (AnimationRegistry.class)
            {
                if (AnimationRegistry.instance == null)
                {
                    AnimationRegistry.instance = new AnimationRegistry();
                }
            }
        }
        return AnimationRegistry.instance;
    }

    public ArrayList[] getLists()
    {
        // Returns the live array, not a copy, so every caller shares the same two lists.
        return this.lists;
    }

    private void initLists()
    {
        this.lists = new ArrayList[2];
        this.lists[0] = new ArrayList();
        this.lists[1] = new ArrayList();
        new SlideFadeAnimator(this).populate(this.lists);
        new ZoomFadeAnimator(this).populate(this.lists);
    }
}
