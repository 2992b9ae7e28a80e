package com.elrorix.android.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import net.elrorix.android.ElrorixApplication;

/**
 * Use dependency injection components outside of the DI system
 */
public class DiWrap {
    /**
     * Returns null for a null context. The application context must be a ElrorixApplication or
     * the cast throws.
     */
    public static ElrorixComponent elrorixComponent(Context context) {
        if (context == null) {
            return null;
        }
        return ((ElrorixApplication) context.getApplicationContext()).component();
    }

    /**
     * Returns null for a null fragment, or when the fragment has no activity.
     */
    public static ElrorixComponent elrorixComponent(Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        return elrorixComponent(fragment.getActivity());
    }

    /**
     * Returns null whenever ElrorixApplication.getContext() returns null.
     */
    @Deprecated
    public static ElrorixComponent elrorixComponentStaticDontUseThis() {
        return elrorixComponent(ElrorixApplication.getContext());
    }
}
