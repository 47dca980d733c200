// Stand-in for the launcher's widget plug-in API (com.htc.home), which plug-in packages implement.
package com.htc.home;

import android.graphics.drawable.Drawable;

public interface WidgetItemProperties {
    int getCategoryId();

    int getMaxInstances();

    Drawable getDrawable(int id);
}
