/*
 * Callback with one method that receives an image path as a string.
 */
package com.km.airbrush.customgallery;

public interface GalleryImageSelectedListener {
	public void onImageSelected(String path);
}
