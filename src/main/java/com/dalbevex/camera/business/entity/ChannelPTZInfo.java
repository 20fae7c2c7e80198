/*
 * A pan-tilt-zoom command made of an operation, a direction and a duration.
 * Business.AsynControlPtz sends the names of the three enums, and the duration can be changed with
 * setDuration before sending.
 */
package com.dalbevex.camera.business.entity;

/**
 * @desc: 一条云台控制指令
 */
public class ChannelPTZInfo {

    public enum Operation {
        Move, Stop
    }

    public enum Direction {
        Up, Down, Left, Right, ZoomIn, ZoomOut
    }

    public enum Duration {
        Short, Long
    }

    private Operation operation;
    /**
     * Stop 时为 null
     */
    private Direction direction;
    /**
     * Stays Short unless setDuration is called.
     */
    private Duration duration = Duration.Short;

    /**
     * direction may be null, and AsynControlPtz then passes a null direction.
     */
    public ChannelPTZInfo(Operation operation, Direction direction) {
        this.operation = operation;
        this.direction = direction;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Operation getOperation() {
        return operation;
    }

    public Direction getDirection() {
        return direction;
    }

    public Duration getDuration() {
        return duration;
    }
}
