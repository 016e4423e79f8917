/*
 * Describes one list item: a type code, a title, optional text, description, tag, link, icon, JSON
 * payload, and flags for selection, visibility and checking. Every constructor ends in the
 * (typeCode, title) form, and each larger form adds its fields on top of a smaller one. For
 * example, the ten-argument form passes through the tag/url/json forms before setting subtitle,
 * iconUrl, note, extra and brief. The getters for subtitle, note, extra, brief and iconUrl turn an
 * empty string into null, so callers need only a null check; the other getters return fields as
 * stored.
 */
package com.robot.td.minirobot.model.bean;

import android.graphics.Bitmap;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.ResUtils;

import org.json.JSONObject;

public class ModelBean {


    public int typeCode;
    public String title;
    public String text;


    public String description;

    public String tag;


    public String path;
    public boolean selected;


    public JSONObject json = null; // JSON数据，如果没有则为null
    /**
     * True for beans built without a JSON argument, or with a null one passed in.
     */
    public boolean hasNoJson(){
        return json == null;
    }

    public JSONObject getJson() {
        return json;
    }


    /**
     * The three-argument constructor sets visible, so it affects isVisible, not isChecked.
     */
    public boolean visible = false;
    /**
     * No constructor sets checked, so it starts false and changes only through setChecked.
     */
    public boolean checked;

    public boolean isVisible(){
        return visible;
    }
    public boolean isChecked(){
        return checked;
    }
    public void setChecked(boolean checked){
        this.checked=checked;
    }

    public Bitmap icon;


    public int category;

    public Bitmap getIcon() {
        return icon;
    }

    public String iconUrl;//图标的网址

    public String brief;

    public ModelBean(int typeCode, String title,boolean visible) {
        this(typeCode, title);
        this.visible = visible;

    }

    /**
     * Passes typeCode 0 and the value as title to the category constructor, then attaches the
     * bitmap that getIcon returns.
     */
    public ModelBean(Bitmap bitmap, String value, int category) {
        this(0, value, category);
        icon=bitmap;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Both null and "" come back as null.
     */
    public String getIconUrl() {
        if (iconUrl == null || iconUrl.length() == 0) {
            return null;
        } else {
            return iconUrl;
        }
    }

    public ModelBean(int typeCode, String title) {
        this.typeCode = typeCode;
        this.title = title;
    }

    public ModelBean(int typeCode, String title, int category) {
        this(typeCode, title);
        this.category = category;

        switch (category) {
            case 0:
                ResUtils.getString(R.string.itemBtn_build);
                ResUtils.getString(R.string.itemBtn_control);
                break;
            case 1:
                ResUtils.getString(R.string.itemBtn_build);
                break;
            case 2:
                ResUtils.getString(R.string.itemBtn_select);
                break;
            case 3:
                ResUtils.getString(R.string.itemBtn_control);
                break;
            case 7:
                ResUtils.getString(R.string.link);
                break;
            case 13:
                ResUtils.getString(R.string.language);
                break;
            case 12:
                ResUtils.getString(R.string.mine);
                break;
            case 9:
                ResUtils.getString(R.string.practice);
                break;
            case 8:
                ResUtils.getString(R.string.scratch_video);
                ResUtils.getString(R.string.teach_textAttribute);
                break;
            case 6:
                ResUtils.getString(R.string.settings);
                break;
            case 25:

                ResUtils.getString(R.string.itemBtn_buy);
                break;
            case 24:

                ResUtils.getString(R.string.scratch_video);
                break;

            case 4:
                ResUtils.getString(R.string.program);
                break;


        }
    }

    /**
     * Leaves typeCode at 0. Every tag or url constructor reaches this one, so json is set here for
     * all of them.
     */
    public ModelBean(String description, String title, JSONObject json) {
        this(0, title);
        this.description = description;
        this.json = json;
    }

    /**
     * Unlike the other JSON constructors, this one goes through the category constructor, so
     * category is set while tag and url stay null.
     */
    public ModelBean(String description, String title, int category, JSONObject json) {
        this(0, title, category);
        this.description = description;
        this.json = json;
    }

    public ModelBean(String description, String title, String tag, JSONObject json) {
        this(description, title, json);
        this.tag = tag;
    }

    public ModelBean(String description, String title, String tag, String url, JSONObject json) {
        this(description, title, tag, json);
        this.url = url;
    }


    public String url;//超链接


    /**
     * Runs the five-argument chain first, so description, title, tag, url and json are set before
     * the five extra strings; empty strings passed here read back as null.
     */
    public ModelBean(String description, String title, String tag, String url, String subtitle, String iconUrl, String note, String extra, String brief, JSONObject json) {
        this(description, title, tag, url, json);
        this.subtitle = subtitle;
        this.iconUrl = iconUrl;
        this.note = note;
        this.extra = extra;
        this.brief = brief;
    }
    public String subtitle;  //副标题
    public String note;      //备注
    public String extra;     //扩展信息

    public String getBrief(){
        if (brief == null || brief.length() == 0) {
            return null;
        } else {
            return this.brief;
        }
    }
    public String getText() {
        return text;
    }


    public String getDescription() {
        return description;
    }


    public String getUrl() {
        return url;
    }


    public String getExtra() {
        if (extra == null || extra.length() == 0) {
            return null;
        } else {
            return this.extra;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getSubtitle() {
        if (subtitle == null || subtitle.length() == 0) {
            return null;
        } else {
            return subtitle;
        }
    }

    public ModelBean(String description, String title, String tag, String url, JSONObject json, String actionText) {
        this(description, title, tag, url, json);
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getNote() {
        if (note == null || note.length() == 0) {
            return null;
        } else {
            return note;
        }
    }

    /**
     * selected is separate from checked and visible; each flag has its own accessors.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
