package com.tools;

/**
 * This is posted rather than called directly, so it runs after onClick has finished writing the
 * result fields.
 */
class ScrollToBottomRunnable
        implements Runnable {
    final CalculateClickListener calculateClickListener;

    ScrollToBottomRunnable(CalculateClickListener calculateClickListener) {
        this.calculateClickListener = calculateClickListener;
    }

    @Override
    public void run() {
        // 130 == View.FOCUS_DOWN
        calculateClickListener.toolsCalculator.formScroll.fullScroll(130);
    }
}
