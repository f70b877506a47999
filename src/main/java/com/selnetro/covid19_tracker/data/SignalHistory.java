package com.selnetro.covid19_tracker.data;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The signal samples heard from one key, oldest first. ScannerService trims old samples from the
 * head and counts the rest.
 */
public class SignalHistory {
    public final String key;
    public final Queue<Sample> samples = new ArrayDeque<>();

    public SignalHistory(String key) {
        this.key = key;
    }

    public void addSample(int rssi) {
        samples.add(new Sample(rssi, System.currentTimeMillis()));
    }

    public static class Sample {
        public final int rssi;
        public final long timeMillis;

        Sample(int rssi, long timeMillis) {
            this.rssi = rssi;
            this.timeMillis = timeMillis;
        }
    }
}
