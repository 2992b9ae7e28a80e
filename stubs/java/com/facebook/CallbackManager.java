// Stand-in for the Facebook SDK 4.x CallbackManager (the build holds Facebook SDK 3.23.1, which lacks it, and both
// can't share the com.facebook package; Facebook sign-in is not rebuilt): no login callback is registered, so no
// activity result is taken.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
