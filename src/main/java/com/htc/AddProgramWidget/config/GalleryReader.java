/*
 * Builds a GalleryData list of wallpaper entries, each holding a thumb string and an image string,
 * from a source chosen by the constructor. One constructor queries a settings content provider,
 * unpacks a blob into a Bundle, and walks its nested wallpaper bundles and a config path. The
 * other pull-parses an XML file and turns the attributes of each wallpaper tag into an entry. All
 * loading finishes during construction, so callers read the result afterwards through
 * getGalleryData and isFileExist.
 */
package com.htc.AddProgramWidget.config;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GalleryReader 
{
    private static final String TAG="GalleryReader";
    /**
     * The row name "application_Launcher" is appended to this base to form the query URI.
     */
    private static final String URI_STRING = "content://customization_settings/SettingTable/";
    
    private GalleryData mGalleryData = null;
    /**
     * Starts true and is cleared only when the XML file cannot be opened, so the content path
     * leaves it true.
     */
    private boolean mboolFileExist = true;
    private ContentResolver mContentResolver = null;

    public GalleryReader(ContentResolver cr){
        mGalleryData = new GalleryData();
        mContentResolver = cr;                
        fromContent();       
    }
    
    /**
     * dir and file are joined with no separator, so dir must end with one; for example "/a/" plus
     * "b.xml" gives "/a/b.xml".
     */
    public GalleryReader(String dir, String file) {
        mGalleryData = new GalleryData();
        fromXML(dir + file);
    }
    
    public GalleryData getGalleryData() {
        return mGalleryData;
    }
    
    public boolean isFileExist() {
        return mboolFileExist;
    }
    
    private void fromContent(){
       try{
           queryExtraWallpaper();
       }catch(Exception e){
           // Any failure inside the query lands here, such as a missing row, key or nested bundle.
           // Entries added before the failure stay in mGalleryData.
           Log.e("TAG","Launcher customization Query database fail, "+ e.toString()); 
       }
       mboolFileExist = true;
    }
    
    private void queryExtraWallpaper(){
        Cursor c = mContentResolver.query( Uri.parse( URI_STRING + "application_Launcher" ), null, null, null, null);
        if(c!=null){
            try {
                // Only the first row is read, and its value column holds a serialized Bundle.
                int idValue = c.getColumnIndexOrThrow("value");
                c.moveToFirst();
                byte[] array = c.getBlob(idValue);
                Bundle extraBundle = ContentUtils.byteArray2Bundle(array);
                
                Bundle bundleWallpapers = extraBundle.getBundle("extra_wallpapers");
                int size = bundleWallpapers.size();
                
                Log.i(TAG,"size="+size);
                // Keys are numbered from one up to the bundle's size, so three entries are read as
                // plenty_set1, plenty_set2 and plenty_set3. A key outside that numbering gives a
                // null bundle, which ends the load through the catch in fromContent.
                for (int i=0; i<size; i++){
                    WallpaperData wallpaperData = new WallpaperData();
                    String wallpaperSet = new StringBuilder("plenty_set").append(i+1).toString();
                    Log.i(TAG,wallpaperSet);

                    Bundle bundleWallpaper = bundleWallpapers.getBundle(wallpaperSet);
                    String thumb = bundleWallpaper.getString("thumb");
                    if(thumb != null) wallpaperData.thumb = thumb;
                    Log.i(TAG,"data.thumb = " + wallpaperData.thumb);
                    
                    String image = bundleWallpaper.getString("image");
                    if(image != null) wallpaperData.image = image;            
                    Log.i(TAG,"data.image = " + wallpaperData.image);
                    
                    // An entry is kept only when the bundle supplied both strings.
                    if(wallpaperData.image!=null && wallpaperData.thumb!=null)
                    mGalleryData.add(wallpaperData);
                    
                }
                
                // This is read after the wallpaper loop, so a missing config bundle keeps the
                // gathered wallpapers and leaves only filepath unset.
                Bundle bundleConfig = extraBundle.getBundle("config_assets");
                String path = bundleConfig.getString("path");
                if(path != null) mGalleryData.filepath = path;                
                Log.i(TAG,"mGalleryData.filepath = "+mGalleryData.filepath);     
            }finally {   
                c.close(); 
            }
        }
    }
    
    private void fromXML(String file) { 
	XmlPullParserFactory factory;
        XmlPullParser xpp;
        FileReader fr = null;
        
        try {
            		        
    	    factory = XmlPullParserFactory.newInstance();
    	    xpp = factory.newPullParser();
    	    
    	    try {
                mboolFileExist = true;
    	        // When the file is missing, the flag goes false and the method returns, and the
    	        // finally block then finds a null reader.
    	        fr = new FileReader( file );
    	    }catch(FileNotFoundException e) {
                mboolFileExist = false;
    	        return;
    	    }
    	        	        
            mboolFileExist = true;
            xpp.setInput(fr);
                    	            
            int eventType = xpp.getEventType();  
            // Each start tag goes to parseInfo, and the other event types are passed over until
            // the end of the document.
            do {
                switch(eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG: 
                    parseInfo(xpp);
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;
                }
                eventType = xpp.next();   
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (IOException e) {
    	    // A read or parse error stops the loop early but keeps the entries already added.
    	    Log.d(TAG, "Exception reading XML data: "+e, e );
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Exception reading XML data: "+e, e );
        } finally {
            if(fr != null) {
                try { 
                    fr.close(); 
                }catch( IOException e) { 
                    e.printStackTrace(); 
                }
            }
        }
        Log.i(TAG,"wallpaper size = "+mGalleryData.size());
    }
        
    private void parseInfo(XmlPullParser xpp) {
        String name = xpp.getName();
        Log.i(TAG,"tag name = "+name);
        
        // Tag names are matched case-sensitively, and every other tag, including parent elements,
        // is ignored.
        if(name.equals("wallpaper")) {
            parseWallpaper(xpp);
        }
    }
    
    /**
     * Unlike the content path, the entry is added even when an attribute is absent, leaving that
     * field unset here. If an attribute repeats, its last value wins.
     */
    private void parseWallpaper(XmlPullParser xpp) {
        WallpaperData data = new WallpaperData();
        
        for(int i=0; i<xpp.getAttributeCount(); i++) {
            if(xpp.getAttributeName(i).equals("thumb")) {
                data.thumb = xpp.getAttributeValue(i);
            }else if(xpp.getAttributeName(i).equals("image")) {
                data.image = xpp.getAttributeValue(i);
            }
        }
        mGalleryData.add(data);
    }
}
