/*
 * Carries one shortcut's settings: a name, an icon, a master on/off flag and four slots, each with
 * a gear integer, a Boolean orientation, a duration integer and an on/off flag. It consists only
 * of public fields, a constructor that sets every field, a no-argument constructor, and plain
 * getters and setters with no logic tying the fields together. Unlike the mode record, orientation
 * here is stored as a Boolean rather than as a "true" or "false" string.
 */
package com.robot.td.minirobot.model.db.bean;

public class ShortcutBean {

    public Long id;

    public String name;

    public Integer icon;

    /**
     * Defaults to true only for the no-argument constructor; the full constructor replaces it with
     * its argument, which may be null.
     */
    public Boolean totalSwitch = true;

    public Integer interGear1;

    /**
     * A Boolean object, so it is null until set, unlike a primitive boolean that would default to
     * false.
     */
    public Boolean interOrient1;

    /**
     * Nullable Integer with no range check, so zero or negative values are stored exactly as
     * given.
     */
    public Integer duration1;

    /**
     * Nothing in this class links this flag to the gear, orientation or duration of the same slot;
     * callers decide how they are read together.
     */
    public Boolean interSwitch1;

    public Integer interGear2;

    public Boolean interOrient2;

    public Integer duration2;

    public Boolean interSwitch2;

    public Integer interGear3;

    public Boolean interOrient3;

    public Integer duration3;

    public Boolean interSwitch3;

    public Integer interGear4;

    public Boolean interOrient4;

    public Integer duration4;

    public Boolean interSwitch4;

    /**
     * Parameters follow the per-slot order gear, orientation, duration, switch for slots one to
     * four; gear and duration are both Integer, so swapping them compiles silently.
     */
    public ShortcutBean(Long id, String name, Integer icon, Boolean totalSwitch,
            Integer interGear1, Boolean interOrient1, Integer duration1,
            Boolean interSwitch1, Integer interGear2, Boolean interOrient2,
            Integer duration2, Boolean interSwitch2, Integer interGear3,
            Boolean interOrient3, Integer duration3, Boolean interSwitch3,
            Integer interGear4, Boolean interOrient4, Integer duration4,
            Boolean interSwitch4) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.totalSwitch = totalSwitch;
        this.interGear1 = interGear1;
        this.interOrient1 = interOrient1;
        this.duration1 = duration1;
        this.interSwitch1 = interSwitch1;
        this.interGear2 = interGear2;
        this.interOrient2 = interOrient2;
        this.duration2 = duration2;
        this.interSwitch2 = interSwitch2;
        this.interGear3 = interGear3;
        this.interOrient3 = interOrient3;
        this.duration3 = duration3;
        this.interSwitch3 = interSwitch3;
        this.interGear4 = interGear4;
        this.interOrient4 = interOrient4;
        this.duration4 = duration4;
        this.interSwitch4 = interSwitch4;
    }

    /**
     * Leaves every slot field and the name, icon and id null, while totalSwitch keeps its true
     * default.
     */
    public ShortcutBean() {
    }

    public Integer getDuration1() {
        return duration1;
    }

    public Integer getDuration2() {
        return duration2;
    }

    public Integer getDuration3() {
        return duration3;
    }

    public Integer getDuration4() {
        return duration4;
    }

    public Integer getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public Integer getInterGear1() {
        return interGear1;
    }

    public Integer getInterGear2() {
        return interGear2;
    }

    public Integer getInterGear3() {
        return interGear3;
    }

    public Integer getInterGear4() {
        return interGear4;
    }

    public Boolean getInterOrient1() {
        return interOrient1;
    }

    public Boolean getInterOrient2() {
        return interOrient2;
    }

    public Boolean getInterOrient3() {
        return interOrient3;
    }

    public Boolean getInterOrient4() {
        return interOrient4;
    }

    public Boolean getInterSwitch1() {
        return interSwitch1;
    }

    public Boolean getInterSwitch2() {
        return interSwitch2;
    }

    public Boolean getInterSwitch3() {
        return interSwitch3;
    }

    public Boolean getInterSwitch4() {
        return interSwitch4;
    }

    public String getName() {
        return name;
    }

    public Boolean getTotalSwitch() {
        return totalSwitch;
    }

    public void setDuration1(Integer duration1) {
        this.duration1 = duration1;
    }

    public void setDuration2(Integer duration2) {
        this.duration2 = duration2;
    }

    public void setDuration3(Integer duration3) {
        this.duration3 = duration3;
    }

    public void setDuration4(Integer duration4) {
        this.duration4 = duration4;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInterGear1(Integer interGear1) {
        this.interGear1 = interGear1;
    }

    public void setInterGear2(Integer interGear2) {
        this.interGear2 = interGear2;
    }

    public void setInterGear3(Integer interGear3) {
        this.interGear3 = interGear3;
    }

    public void setInterGear4(Integer interGear4) {
        this.interGear4 = interGear4;
    }

    public void setInterOrient1(Boolean interOrient1) {
        this.interOrient1 = interOrient1;
    }

    public void setInterOrient2(Boolean interOrient2) {
        this.interOrient2 = interOrient2;
    }

    public void setInterOrient3(Boolean interOrient3) {
        this.interOrient3 = interOrient3;
    }

    public void setInterOrient4(Boolean interOrient4) {
        this.interOrient4 = interOrient4;
    }

    public void setInterSwitch1(Boolean interSwitch1) {
        this.interSwitch1 = interSwitch1;
    }

    public void setInterSwitch2(Boolean interSwitch2) {
        this.interSwitch2 = interSwitch2;
    }

    public void setInterSwitch3(Boolean interSwitch3) {
        this.interSwitch3 = interSwitch3;
    }

    public void setInterSwitch4(Boolean interSwitch4) {
        this.interSwitch4 = interSwitch4;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accepts null, which replaces the true default with no value at all.
     */
    public void setTotalSwitch(Boolean totalSwitch) {
        this.totalSwitch = totalSwitch;
    }
}
