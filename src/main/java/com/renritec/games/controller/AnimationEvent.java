package com.renritec.games.controller;

/**
 * Tells the listeners of a {@link GameController} how long an animation takes.
 */
public class AnimationEvent {

    private final int duration;

    public AnimationEvent(int duration) {
        this.duration = duration;
    }

    /**
     * @return The duration of the animation in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

}
