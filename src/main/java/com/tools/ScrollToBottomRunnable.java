/*
 * Scrolls the calculator form to its bottom when run; CalculateClickListener posts it after
 * writing results, and it reaches the scroll view through that listener.
 */
package com.tools;

import android.view.View;

class ScrollToBottomRunnable
        implements Runnable {
    final CalculateClickListener calculateClickListener;

    ScrollToBottomRunnable(CalculateClickListener calculateClickListener) {
        this.calculateClickListener = calculateClickListener;
    }

    @Override
    public void run() {
        calculateClickListener.toolsCalculator.formScroll.fullScroll(View.FOCUS_DOWN);
    }
}
