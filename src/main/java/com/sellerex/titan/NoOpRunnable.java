package com.sellerex.titan;

// A task that does nothing, for a caller that must hand on some Runnable.
class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    }
}
