package com.km.airbrush.bean;

/**
 * One image in a grid, a saved creation or a photo to pick: its title and file path.
 */
public class ImageItem {
    private final String title;
    private final String imagePath;

    /**
     * imagePath is a plain file path, not a URI. title is the text the grid shows under the
     * thumbnail.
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
