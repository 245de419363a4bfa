/*
 * Turns byte counts into a bit rate, and every accessor locks on the instance.
 */
package com.welteren.gcd10000.core.entity;

public class CodeRate {
    private long lastLong = 0;
    private int sumSize = 0;

    public CodeRate() {

    }

    /**
     * Returns kbit/s since the last call and restarts the window; for example, 128000 bytes over
     * 1000 ms give 128000*8*1000/1024/1000 = 1000. A call in the same millisecond returns 0 and
     * keeps the count.
     */
    public synchronized int getAndSetRate() {
        long cuTime = System.currentTimeMillis();
        if (cuTime == lastLong) {
            return 0;
        }
        int rate = (int) ((long) sumSize * 8 * 1000 / 1024 / (cuTime - lastLong));
        sumSize = 0;
        lastLong = cuTime;
        return rate;
    }

    public synchronized void setLastLong(final long lastLong) {
        this.lastLong = lastLong;
    }

    public synchronized void setSumSize(final int sumSize) {
        this.sumSize = sumSize;
    }

    public synchronized long getLastLong() {
        return lastLong;
    }

    public synchronized int getSumSize() {
        return sumSize;
    }
}
