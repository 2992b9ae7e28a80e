/*
 * Hands the widget host a new ShowtimesWidgetRemoteViewsFactory, built on the application context
 * and the binding intent, on each onGetViewFactory call.
 */
package com.elrorix.android.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ShowtimesWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ShowtimesWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
