/*
 * Carries one mode's settings: a name, icons, a program string and, for a left side and a right
 * side, four slots each made of a mode string, an orientation string and an on/off flag, plus a
 * master flag per side. Beyond plain getters and setters, updateLeftData and updateRightData fill
 * one side's fields from a JSON object, reading its "type" integer into that side's icon and its
 * "interface" array into slots one to three. Slot four on either side changes only through its
 * setter or the full constructor. Neither update method clears a slot, so values set earlier
 * survive when the JSON leaves that slot empty.
 */
package com.robot.td.minirobot.model.db.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeBean {

    public Long id;

    public String name;

    public Integer icon;

    public String iconStr;

    public String program;

    /**
     * Set by updateLeftData from the JSON "type" integer.
     */
    public Integer leftIcon;

    /**
     * Set by updateRightData from the JSON "type" integer.
     */
    public Integer rightIcon;

    public String interMode1;

    /**
     * Holds the text "true" or "false" rather than a Boolean; updateLeftData writes "true" when
     * the JSON direction integer is 0 and "false" for any other value.
     */
    public String interOrient1;

    /**
     * updateLeftData sets this to true when slot one has data and never sets it to false, so
     * otherwise it stays null or keeps its earlier value.
     */
    public Boolean interSwitch1;

    public String interMode2;

    public String interOrient2;

    public Boolean interSwitch2;

    public String interMode3;

    public String interOrient3;

    public Boolean interSwitch3;

    public String interMode4;

    public String interOrient4;

    public Boolean interSwitch4;

    /**
     * Defaults to true only for objects built with the no-argument constructor; the full
     * constructor overwrites it with its argument, which may be null.
     */
    public Boolean totalSwitch = true;

    /**
     * Right-side counterpart of interMode1, filled by updateRightData under the same rules.
     */
    public String interModeRight1;

    public String interOrientRight1;

    public Boolean interSwitchRight1;

    public String interModeRight2;

    public String interOrientRight2;

    public Boolean interSwitchRight2;

    public String interModeRight3;

    public String interOrientRight3;

    public Boolean interSwitchRight3;

    public String interModeRight4;

    public String interOrientRight4;

    public Boolean interSwitchRight4;

    /**
     * Unlike totalSwitch it has no default, so it is null after the no-argument constructor.
     */
    public Boolean totalSwitchRight;

    /**
     * Parameters come in the order left slots one to four as mode, orientation, switch, then
     * totalSwitch, then the right slots the same way; several neighbours share a type, so swapping
     * two of them still compiles.
     */
    public ModeBean(Long id, String name, Integer icon, String iconStr,
            String program, Integer leftIcon, Integer rightIcon, String interMode1,
            String interOrient1, Boolean interSwitch1, String interMode2,
            String interOrient2, Boolean interSwitch2, String interMode3,
            String interOrient3, Boolean interSwitch3, String interMode4,
            String interOrient4, Boolean interSwitch4, Boolean totalSwitch,
            String interModeRight1, String interOrientRight1,
            Boolean interSwitchRight1, String interModeRight2,
            String interOrientRight2, Boolean interSwitchRight2,
            String interModeRight3, String interOrientRight3,
            Boolean interSwitchRight3, String interModeRight4,
            String interOrientRight4, Boolean interSwitchRight4,
            Boolean totalSwitchRight) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.iconStr = iconStr;
        this.program = program;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.interMode1 = interMode1;
        this.interOrient1 = interOrient1;
        this.interSwitch1 = interSwitch1;
        this.interMode2 = interMode2;
        this.interOrient2 = interOrient2;
        this.interSwitch2 = interSwitch2;
        this.interMode3 = interMode3;
        this.interOrient3 = interOrient3;
        this.interSwitch3 = interSwitch3;
        this.interMode4 = interMode4;
        this.interOrient4 = interOrient4;
        this.interSwitch4 = interSwitch4;
        this.totalSwitch = totalSwitch;
        this.interModeRight1 = interModeRight1;
        this.interOrientRight1 = interOrientRight1;
        this.interSwitchRight1 = interSwitchRight1;
        this.interModeRight2 = interModeRight2;
        this.interOrientRight2 = interOrientRight2;
        this.interSwitchRight2 = interSwitchRight2;
        this.interModeRight3 = interModeRight3;
        this.interOrientRight3 = interOrientRight3;
        this.interSwitchRight3 = interSwitchRight3;
        this.interModeRight4 = interModeRight4;
        this.interOrientRight4 = interOrientRight4;
        this.interSwitchRight4 = interSwitchRight4;
        this.totalSwitchRight = totalSwitchRight;
    }

    public ModeBean() {
    }

    public Integer getIcon() {
        return icon;
    }

    public String getIconStr() {
        return iconStr;
    }

    public Long getId() {
        return id;
    }

    public String getInterMode1() {
        return interMode1;
    }

    public String getInterMode2() {
        return interMode2;
    }

    public String getInterMode3() {
        return interMode3;
    }

    public String getInterMode4() {
        return interMode4;
    }

    public String getInterModeRight1() {
        return interModeRight1;
    }

    public String getInterModeRight2() {
        return interModeRight2;
    }

    public String getInterModeRight3() {
        return interModeRight3;
    }

    public String getInterModeRight4() {
        return interModeRight4;
    }

    public String getInterOrient1() {
        return interOrient1;
    }

    public String getInterOrient2() {
        return interOrient2;
    }

    public String getInterOrient3() {
        return interOrient3;
    }

    public String getInterOrient4() {
        return interOrient4;
    }

    public String getInterOrientRight1() {
        return interOrientRight1;
    }

    public String getInterOrientRight2() {
        return interOrientRight2;
    }

    public String getInterOrientRight3() {
        return interOrientRight3;
    }

    public String getInterOrientRight4() {
        return interOrientRight4;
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

    public Boolean getInterSwitchRight1() {
        return interSwitchRight1;
    }

    public Boolean getInterSwitchRight2() {
        return interSwitchRight2;
    }

    public Boolean getInterSwitchRight3() {
        return interSwitchRight3;
    }

    public Boolean getInterSwitchRight4() {
        return interSwitchRight4;
    }

    public Integer getLeftIcon() {
        return leftIcon;
    }

    public String getName() {
        return name;
    }

    public String getProgram() {
        return program;
    }

    public Integer getRightIcon() {
        return rightIcon;
    }

    public Boolean getTotalSwitch() {
        return totalSwitch;
    }

    public Boolean getTotalSwitchRight() {
        return totalSwitchRight;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setIconStr(String iconStr) {
        this.iconStr = iconStr;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInterMode1(String interMode1) {
        this.interMode1 = interMode1;
    }

    public void setInterMode2(String interMode2) {
        this.interMode2 = interMode2;
    }

    public void setInterMode3(String interMode3) {
        this.interMode3 = interMode3;
    }

    public void setInterMode4(String interMode4) {
        this.interMode4 = interMode4;
    }

    public void setInterModeRight1(String interModeRight1) {
        this.interModeRight1 = interModeRight1;
    }

    public void setInterModeRight2(String interModeRight2) {
        this.interModeRight2 = interModeRight2;
    }

    public void setInterModeRight3(String interModeRight3) {
        this.interModeRight3 = interModeRight3;
    }

    public void setInterModeRight4(String interModeRight4) {
        this.interModeRight4 = interModeRight4;
    }

    public void setInterOrient1(String interOrient1) {
        this.interOrient1 = interOrient1;
    }

    public void setInterOrient2(String interOrient2) {
        this.interOrient2 = interOrient2;
    }

    public void setInterOrient3(String interOrient3) {
        this.interOrient3 = interOrient3;
    }

    public void setInterOrient4(String interOrient4) {
        this.interOrient4 = interOrient4;
    }

    public void setInterOrientRight1(String interOrientRight1) {
        this.interOrientRight1 = interOrientRight1;
    }

    public void setInterOrientRight2(String interOrientRight2) {
        this.interOrientRight2 = interOrientRight2;
    }

    public void setInterOrientRight3(String interOrientRight3) {
        this.interOrientRight3 = interOrientRight3;
    }

    public void setInterOrientRight4(String interOrientRight4) {
        this.interOrientRight4 = interOrientRight4;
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

    public void setInterSwitchRight1(Boolean interSwitchRight1) {
        this.interSwitchRight1 = interSwitchRight1;
    }

    public void setInterSwitchRight2(Boolean interSwitchRight2) {
        this.interSwitchRight2 = interSwitchRight2;
    }

    public void setInterSwitchRight3(Boolean interSwitchRight3) {
        this.interSwitchRight3 = interSwitchRight3;
    }

    public void setInterSwitchRight4(Boolean interSwitchRight4) {
        this.interSwitchRight4 = interSwitchRight4;
    }

    public void setLeftIcon(Integer leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public void setRightIcon(Integer rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setTotalSwitch(Boolean totalSwitch) {
        this.totalSwitch = totalSwitch;
    }

    public void setTotalSwitchRight(Boolean totalSwitchRight) {
        this.totalSwitchRight = totalSwitchRight;
    }

    /**
     * Expects JSON shaped like {"type": int, "interface": [[mode, dir], [mode, dir], [mode,
     * dir]]}; for example {"type":2,"interface":[["m",0],[],["k",1]]} sets leftIcon to 2, slot one
     * to "m", "true" and true, leaves slot two untouched, and sets slot three to "k", "false" and
     * true.
     */
    public void updateLeftData(JSONObject controlJson) {
        // A JSONException, such as a missing key, fewer than three inner arrays or an inner array
        // with one element, is caught and printed, and the method returns normally with the fields
        // assigned before the failure kept.
        try {
            // Assigned first, so leftIcon changes even when the interface array later fails to
            // parse.
            leftIcon = controlJson.getInt("type");
            JSONArray jsonArray = controlJson.getJSONArray("interface");

            JSONArray inter1 = jsonArray.getJSONArray(0);
            // An empty inner array marks the slot as unused; its fields are then left as they were
            // rather than cleared.
            if (inter1.length() > 0) {
                interSwitch1 = true;
                interMode1 = inter1.getString(0);
                // Direction 0 becomes "true" and any other integer "false", so 1 and 2 both give
                // "false".
                interOrient1 = inter1.getInt(1) == 0 ? "true" : "false";
            }
            JSONArray inter2 = jsonArray.getJSONArray(1);
            if (inter2.length() > 0) {
                interSwitch2 = true;
                interMode2 = inter2.getString(0);
                interOrient2 = inter2.getInt(1) == 0 ? "true" : "false";
            }

            // Only indices 0 to 2 are read, so a fourth entry in the JSON array is ignored and
            // slot four is never touched here.
            JSONArray inter3 = jsonArray.getJSONArray(2);
            if (inter3.length() > 0) {
                interSwitch3 = true;
                interMode3 = inter3.getString(0);
                interOrient3 = inter3.getInt(1) == 0 ? "true" : "false";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of updateLeftData for the right side: "type" goes to rightIcon and interface slots
     * one to three fill interModeRightN, interOrientRightN and interSwitchRightN, with the same
     * partial update when a JSONException is caught.
     */
    public void updateRightData(JSONObject controlJson) {
        try {
            rightIcon = controlJson.getInt("type");
            JSONArray jsonArray = controlJson.getJSONArray("interface");

            JSONArray inter1 = jsonArray.getJSONArray(0);
            // As on the left side, an empty inner array leaves the right slot's earlier values in
            // place.
            if (inter1.length() > 0) {
                interSwitchRight1 = true;
                interModeRight1 = inter1.getString(0);
                // Same encoding as the left side: a direction of 0 becomes "true", anything else
                // "false".
                interOrientRight1 = inter1.getInt(1) == 0 ? "true" : "false";
            }
            JSONArray inter2 = jsonArray.getJSONArray(1);
            if (inter2.length() > 0) {
                interSwitchRight2 = true;
                interModeRight2 = inter2.getString(0);
                interOrientRight2 = inter2.getInt(1) == 0 ? "true" : "false";
            }

            // A JSON array with only two entries throws here, after the right slots one and two
            // have already been updated.
            JSONArray inter3 = jsonArray.getJSONArray(2);
            if (inter3.length() > 0) {
                interSwitchRight3 = true;
                interModeRight3 = inter3.getString(0);
                interOrientRight3 = inter3.getInt(1) == 0 ? "true" : "false";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
