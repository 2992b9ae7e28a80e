/*
 * Binds the comm service under Robolectric and checks that getAuth refuses three callers in turn,
 * each with its own error string in the returned bundle. The first caller lacks the permission,
 * the second has it but comes from an unknown package, and the third comes from an installed
 * package whose signature does not match. Each step adds one condition to the shadowed
 * environment, so the steps must stay in this order.
 */
package com.elrorix.android.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import net.elrorix.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ElrorixCommServiceTest {

    @Test
    public void credentialsAreRefusedToCallersNotAllowedAndSigned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service's start runs the once-per-process tasks; off the main thread, as the launcher does
        Screens.runStartupTasks();
        // The service is created and bound in-process, so the result of onBind can be cast
        // straight to the interface and called directly.
        IElrorixCommService service = (IElrorixCommService) Robolectric.buildService(ElrorixCommService.class)
                .create().get().onBind(new Intent("com.elrorix.android.component.IElrorixCommService"));

        // No permission has been granted yet, so the first check fails before any package is
        // looked up.
        assertEquals("Caller does not have permission", service.getAuth().getString("error"));

        shadowOf(app).grantPermissions("net.elrorix.android.ACCESS_COMM");
        // Setting the calling uid and mapping it to a package makes the service see the call as
        // coming from that package.
        ShadowBinder.setCallingUid(10077);
        shadowOf(app.getPackageManager()).setPackagesForUid(10077, "com.example.other");
        assertEquals("Package com.example.other not authenticated", service.getAuth().getString("error"));

        PackageInfo video = new PackageInfo();
        video.packageName = "com.elrorix.video";
        // The test expects this signature not to match the one the service checks for, which
        // produces the third error.
        video.signatures = new Signature[] {new Signature("30820122")};
        shadowOf(app.getPackageManager()).installPackage(video);
        shadowOf(app.getPackageManager()).setPackagesForUid(10077, "com.elrorix.video");
        assertEquals("Package signature does not match", service.getAuth().getString("error"));
    }
}
