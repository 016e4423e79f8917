/*
 * Holds the title text of one menu entry.
 */
package com.robot.td.minirobot.model.bean;

public class CHMenuBean {
    public String title;

    public CHMenuBean(String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

}
