package com.norvenia.photolab.events;

public class Event {
    private final double timestamp;

    public Event(double timestamp) {
        this.timestamp = timestamp;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public static double nextRandom() {
        double random;
        do {
            random = Math.random();
        } while (random == -1);
        return random;
    }
}
