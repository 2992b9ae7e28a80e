/*
 * Bound service with one IPC method, getAuth, through which other apps read the current login.
 * Each call first vets the caller: it must hold the ACCESS_COMM permission, the first package of
 * its uid must be a key of PACKAGE_MAP, and one of that package's signing certificates must hash
 * to the mapped SHA-1. If any check fails, getAuth returns a bundle holding only an error string.
 * Otherwise it waits for credentials and returns the authenticated flag plus the platform, user id
 * and session.
 */
package com.elrorix.android.component;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import net.elrorix.android.ElrorixApplication;

public class ElrorixCommService extends BaseService {

    private static final HashMap<String, String> PACKAGE_MAP = new HashMap<String,String>();

    static {
        // trusted caller packages mapped to the SHA-1 fingerprint of their signing certificate
        PACKAGE_MAP.put("net.elrorix.authtest", "C9:48:71:35:98:58:5A:8A:7B:CD:47:92:AB:57:08:E4:D6:02:4A:3B");
        PACKAGE_MAP.put("com.wb.elrorix", "4B:C9:3A:6E:7A:B9:3D:E2:11:48:77:F8:39:A8:3E:C4:60:8C:83:08");
        PACKAGE_MAP.put("com.elrorix.video", "4B:C9:3A:6E:7A:B9:3D:E2:11:48:77:F8:39:A8:3E:C4:60:8C:83:08");
    }
    
    /**
     * One stub per service instance, handed to every bind; its methods run on binder threads.
     */
    private final IElrorixCommService.Stub mBinder = new IElrorixCommService.Stub() {
        @Override
        public Bundle getAuth() throws RemoteException {
            Bundle hasPermErrors = getHasPermission();
            if (hasPermErrors != null) {
                return hasPermErrors;
            }

            // Waits up to 5000 ms for the credentials to be marked ready; on timeout it goes on
            // with whatever is stored.
            ElrorixApplication.sCredentialsReady.block(5000);

            Bundle b = new Bundle();
            // The flag holds whether credentials are persisted for the current platform; the three
            // ids are added only when it is true, and platform_id carries the session value.
            boolean isExpired = AccountManager.hasPersistedUserCredential();
            b.putBoolean("authenticated", isExpired);
            if(isExpired) {
            	b.putString("platform", ElrorixApplication.getPlatform());
            	b.putString("user_id", ElrorixApplication.getCurrentUserPlatformId());
            	b.putString("platform_id",ElrorixApplication.getCurrentUserPlatformSession());
            }
            return b;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Bundle getHasPermission() {
        // checkCallingPermission denies when not inside an IPC call, so this passes only for
        // binder callers that hold the permission.
        if (checkCallingPermission("net.elrorix.android.ACCESS_COMM") != PackageManager.PERMISSION_GRANTED) {
            return sendError("Caller does not have permission");
        }

        PackageManager pm = getPackageManager();
        // A shared uid can own several packages; only the first is matched against the map.
        String[] packages = pm.getPackagesForUid(Binder.getCallingUid());

        if (packages == null || packages.length == 0) {
            return sendError("No packages found in caller");
        } 

        String pkg = packages[0];
        if (!PACKAGE_MAP.containsKey(pkg)) {
            return sendError("Package " + pkg + " not authenticated");
        }

        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return sendError("System could not find package");
        }

        Signature[] sigs = pi.signatures;
        if (sigs == null || sigs.length == 0) {
            return sendError("System could not find package signature");
        }

        // Brings the stored form into the shape computeCertSha1Fingerprint produces, with colons
        // removed and lower case, so for example AB:01 becomes ab01.
        String expectedSig = PACKAGE_MAP.get(pkg);
        expectedSig = expectedSig.replace(":", "");
        expectedSig = expectedSig.toLowerCase(Locale.US);
        boolean found = false;
        for (int i = 0; i < sigs.length; ++i) {
            String sigStr = computeCertSha1Fingerprint(sigs[i]);
            Logger.sd("FlxMain",
                    "ElrorixCommService.getHasPermission got sha1 of " + sigStr);
            // TextUtils.equals gives false for a null fingerprint, so a missing SHA1 algorithm
            // never matches.
            if (TextUtils.equals(expectedSig, sigStr)) {
                found = true;
                break;
            }
        }

        if (!found) {
            Logger.sd("FlxMain", "ElrorixCommService.getHasPermission could not find matching signature for " + pkg);
            return sendError("Package signature does not match");
        }

        // Null means every check passed.
        return null;
    }

    private static Bundle sendError(String errorMessage) {
        Bundle b = new Bundle();
        b.putString("error", errorMessage);
        return b;
    }

    /**
     * Hashes the certificate bytes and renders each of the 20 digest bytes as two lowercase hex
     * digits, 40 characters in all; %02x pads 0x0a to 0a and prints byte -1 as ff.
     */
    private static String computeCertSha1Fingerprint(Signature sig) {
        byte[] sigBytes = sig.toByteArray();
        StringBuilder sb = new StringBuilder();
        String sigStr = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(sigBytes);
            for (byte b: md.digest()) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            sigStr = sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            // fingerprint stays null when SHA1 is unavailable
        }
        return sigStr;
    }
}
