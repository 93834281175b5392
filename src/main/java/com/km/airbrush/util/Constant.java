/*
 * Holds two shared string constants: a key named for an image path and the .png file extension.
 */
package com.km.airbrush.util;

public class Constant {

	public static final String EXTRA_IMAGE_PATH = "path";
	public static final String FILE_EXTENSION=".png";
	
}
