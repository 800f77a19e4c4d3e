/*
 * Animation loop for RootView's update thread. Each pass advances frameCounter, calls animate on
 * every entry in owner.animations, requests a redraw and sleeps 100 ms, repeating until the thread
 * is interrupted.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar.view;

import com.evrotia.goscreenlock.theme.snooker.getjar.view.animation.Animatable;

import java.util.Iterator;

final class UpdateLoopRunnable implements Runnable {
    final RootView owner;

    UpdateLoopRunnable(RootView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                owner.frameCounter++;
                if (owner.frameCounter > 100)
                    owner.frameCounter = 0;

                Iterator iter = owner.animations.iterator();
                while (iter.hasNext()) {
                    Animatable obj = (Animatable) iter.next();
                    obj.animate();
                }

                // Uses postInvalidate because this runs off the UI thread.
                owner.postInvalidate();

                Thread.sleep(100);

            }
            catch (InterruptedException e) {
                // Sets again the interrupt flag that sleep cleared, so the while test ends the
                // loop.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }
}
