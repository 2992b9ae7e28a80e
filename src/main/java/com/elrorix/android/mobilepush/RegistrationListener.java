/*
 * When the instance ID token is refreshed, asks the app's mobilePush component to fetch a token
 * and register it again, passing this service and true.
 */
package com.elrorix.android.mobilepush;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.iid.InstanceIDListenerService;

public class RegistrationListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Logger.v("FlxPush", "RegistrationListener.onTokenRefresh got refresh");
        DiWrap.elrorixComponent(getApplication()).mobilePush().getTokenAndRegister(this, true);
    }
}
