package com.nornerex;

class DealerInfoRunnable implements Runnable {

    final DealerInfo info;

    DealerInfoRunnable(DealerInfo dealerInfo) {
        info = dealerInfo;
    }

    @Override
    public void run()
    {
        // Runs DealerInfo.loadData() on whichever thread executes this Runnable.
        info.loadData();
    }

}
