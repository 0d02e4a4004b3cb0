package com.application.lpu;

/**
 * Holds one subcategory's name, count, photo path and picture-size flag. Only the flag can be
 * changed after construction.
 */
public class SubCategory {
    private String Name;
    private int Count;
    private String Photopath;
    private int flag_big_picture;

    public SubCategory(String Name, int Count, String Photopath, int flag_big_picture) {
        this.Name = Name;
        this.Count = Count;
        this.Photopath = Photopath;
        this.flag_big_picture = flag_big_picture;
    }

    public String getName() {
        return Name;
    }

    public String getPhotopath() {
        return Photopath;
    }

    public int getCount() {
        return Count;
    }

    public int getFlag_big_picture() {
        return flag_big_picture;
    }

    public void setFlag_big_picture(int flag_big_picture) {
        this.flag_big_picture = flag_big_picture;
    }
}
