package com.robot.td.minirobot.model.bean;

/**
 * One practice level in the practice list: its number as text, its name and whether it is still
 * locked.
 */
public class PracticeBean {
    public String checkpoint;
    public String modelName;
    public boolean locked;

    public PracticeBean(String checkpoint, String modelName, boolean locked) {
        this.checkpoint = checkpoint;
        this.modelName = modelName;
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Whether the item shows its flag (iv_model_flag), the lock mark: true while the level is
     * locked.
     */
    public boolean hasModelFlag() {
        return locked;
    }

    public String getCheckpoint() {
        return checkpoint;
    }

    public String getModelName() {
        return modelName;
    }
}
