// Stand-in for the launcher's widget plug-in API (com.htc.home), which plug-in packages implement.
package com.htc.home;

import android.app.Activity;

public interface WidgetGroupItemInterface extends WidgetItemInterface {
    WidgetItemInterface[] listSubItems();

    /**
     * @return true when the item waits for an activity result before it is added
     */
    boolean onSelectedAt(int position, Activity activity);
}
