// Stand-in for the launcher's widget plug-in API (com.htc.home), which plug-in packages implement.
package com.htc.home;

public interface WidgetItemInterface {
    String getName();

    int getTextResource();

    int getIconResource();

    WidgetItemProperties getExtraProperties();

    WidgetViewInterface createWidgetView();
}
