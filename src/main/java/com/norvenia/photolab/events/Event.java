/*
 * Base event holding a double session id that is fixed at construction. nextRandom returns a
 * Math.random value from 0 inclusive to 1 exclusive.
 */
package com.norvenia.photolab.events;

public class Event {
    private final double sessionId;

    public Event(double sessionId) {
        this.sessionId = sessionId;
    }

    public double getSessionId() {
        return sessionId;
    }

    public static double nextRandom() {
        double random;
        do {
            random = Math.random();
        } while (random == -1);
        return random;
    }
}
