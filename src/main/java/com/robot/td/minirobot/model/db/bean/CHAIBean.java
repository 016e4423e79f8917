/*
 * Holds one row of AI-program data in public fields, filled by the full constructor or left at
 * defaults by the empty one; only program has a setter.
 */
package com.robot.td.minirobot.model.db.bean;

/** One stored AI program: its type, icon name, display name and program text. */
public class CHAIBean {

    /**
     * Boxed, so it is null after the empty constructor, while type starts at 0.
     */
    public Long id;

    public int type;

    public String icon;

    public String name;

    public String program;

    public CHAIBean(Long id, int type, String icon, String name, String program) {
        this.id = id;
        this.type = type;
        this.icon = icon;
        this.name = name;
        this.program = program;
    }

    public CHAIBean() {
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }
}
