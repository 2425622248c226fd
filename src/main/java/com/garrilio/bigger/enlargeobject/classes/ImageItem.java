package com.garrilio.bigger.enlargeobject.classes;

/**
 * A saved picture in the folder grid: its title (the date) and its file path.
 */
public class ImageItem {
    private String title;
    private String imagePath;

    /**
     * Both fields are set only here; there are no setters.
     */
    public ImageItem(String title, String imagePath) {
        this.title = title;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }
}
