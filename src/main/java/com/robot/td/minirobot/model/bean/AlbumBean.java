/*
 * Holds one album entry: path, display name, a selection flag and a type. One constructor sets the
 * name, and the other sets the type and, for type 1, derives a cover image path.
 */
package com.robot.td.minirobot.model.bean;

public class AlbumBean {
    public String path;
    public String name;
    public boolean selected;
    public int type;
    public  String coverPath;

    public AlbumBean(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public AlbumBean(String path, int type) {
        this.path = path;
        this.type = type;
        // For type 1, "/v/clip.avi" gives the cover "/v/clip.jpg". replace changes every ".avi" in
        // the path, and a path without one is kept as the cover unchanged.
        if(type==1){
            this.coverPath=path.replace(".avi",".jpg");
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPath() {
        return path;
    }
}
