/*
 * StatusPanel implements this by overriding View.animate: it changes its state, then returns
 * super.animate().
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view.animation;

/**
 * A panel that RootView's update loop animates, about ten times a second, off the main thread.
 * The loop ignores what animate() returns. It returns Object because a panel is a View, whose own
 * animate() returns a ViewPropertyAnimator: the panel overrides that method and keeps its return.
 */
public interface Animatable {

    Object animate();
}
