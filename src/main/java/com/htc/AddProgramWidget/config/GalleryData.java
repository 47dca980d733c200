/*
 * Keeps an ordered list of WallpaperData entries and builds full image and thumbnail paths by
 * prefixing the gallery's filepath to each entry's names.
 */
package com.htc.AddProgramWidget.config;

import java.util.LinkedList;
import java.util.List;

public class GalleryData {
	private List<WallpaperData> wallpaper = new LinkedList<WallpaperData>();
	public String filepath = "/system/customize/resource/";
	public void add(WallpaperData w)
	{
		wallpaper.add(w);
	}
	
	public WallpaperData get(int index)
	{
		return wallpaper.get(index);
	}
	
	public void clear()
	{
		wallpaper.clear();
	}
	
	public String getImagePath(int index)
	{
		// Plain concatenation, so filepath must end with a separator; an out-of-range index fails
		// in List.get.
		return filepath + wallpaper.get(index).image;
	}
	
	public String getThumbPath(int index)
	{
		return filepath + wallpaper.get(index).thumb;
	}
	
	public String getImage(int index)
	{
		return wallpaper.get(index).image;
	}
	
	public String getThumb(int index)
	{
		return wallpaper.get(index).thumb;
	}
	
	public int size()
	{
		return wallpaper.size();
	}
}
