/*
 * Keeps count, minimum, maximum and running mean of durations, in milliseconds, without storing
 * individual samples.
 */
package app.bridge2;

import java.util.concurrent.TimeUnit;

public final class TimingStats {
    public int count;

    public double max;
    /**
     * Starts at infinity so the first sample always becomes the minimum. Before any sample, getMin
     * returns infinity.
     */
    public double min = Double.POSITIVE_INFINITY;
    public double mean;

    public final void addSample(long durationNanos) {
        double nanosToMillis;
        // For example, 1500000 ns becomes 1.5 ms.
        nanosToMillis = (double) durationNanos / TimeUnit.MILLISECONDS.toNanos(1L);
        this.min = Math.min(this.min, nanosToMillis);
        this.max = Math.max(this.max, nanosToMillis);
        // running mean over all samples so far
        this.mean = ((this.count * this.mean) + nanosToMillis) / (this.count + 1);
        this.count++;
    }

    public final double getMax() {
        return this.max;
    }

    public final double getMean() {
        return this.mean;
    }

    public final double getMin() {
        return this.min;
    }
}
