/*
 * Global switch read at the start of every AnimationDriver.apply call; volatile so a change made
 * on another thread is seen.
 */
package com.dorsalio.deltaclient.anim;

/**
 * Switch for the animation driver; when false, {@link AnimationDriver#apply} returns false and the
 * model's own animation path runs.
 */
public final class AnimationSettings {
    public static volatile boolean enabled = true;

    private AnimationSettings() {
    }
}
