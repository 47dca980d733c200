/*
 * Plain holder for one wallpaper's thumbnail name, image name and path.
 */
package com.htc.AddProgramWidget.config;

public class WallpaperData {
	public String thumb;
	public String image;
	public String filepath;
}
