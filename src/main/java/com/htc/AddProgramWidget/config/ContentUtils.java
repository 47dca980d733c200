package com.htc.AddProgramWidget.config;

import android.os.Bundle;
import android.os.Parcel;

public class ContentUtils {
    /**
     * Returns the Bundle written into a Parcel whose marshalled bytes are given, as the
     * customization settings keep their value column.
     */
    public static Bundle byteArray2Bundle(byte[] array) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(array, 0, array.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(ContentUtils.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
