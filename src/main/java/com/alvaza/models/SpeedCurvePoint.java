package com.alvaza.models;

/**
 * One point of a speed curve: where it sits (0..1 of the clip) and the speed factor there.
 */
public class SpeedCurvePoint {
    public float timeFactor;
    public float speed;

    public SpeedCurvePoint(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        this.speed = speed;
    }
}
