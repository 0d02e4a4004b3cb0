package com.application.lpu;

/**
 * A job category or one of its jobs. Names are string resource names and photopaths drawable
 * names, both resolved where they are shown. flag_big_picture 1 marks the selected job card.
 */
public class Category {
    private String categoryName;
    private String categoryPhotopath;
    private String subcategoryName;
    private String subcategoryPhotopath;
    private int flag_big_picture;

    public Category(String categoryName, String categoryPhotopath, String subcategoryName, String subcategoryPhotopath, int flag_big_picture) {
        this.categoryName = categoryName;
        this.categoryPhotopath = categoryPhotopath;
        this.subcategoryName = subcategoryName;
        this.subcategoryPhotopath = subcategoryPhotopath;
        this.flag_big_picture = flag_big_picture;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryPhotopath() {
        return categoryPhotopath;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public String getSubcategoryPhotopath() {
        return subcategoryPhotopath;
    }

    public int getFlag_big_picture() {
        return flag_big_picture;
    }

    public void setFlag_big_picture(int flag_big_picture) {
        this.flag_big_picture = flag_big_picture;
    }
}
