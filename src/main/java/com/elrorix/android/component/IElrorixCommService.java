/*
 * Serves one binder call, getAuth, which returns a Bundle. The Stub registers itself under
 * DESCRIPTOR, so a caller in the same process gets this object instead of a binder round trip.
 * onTransact answers the interface query, checks the caller's interface token, calls getAuth and
 * writes the result. Any other transaction code goes to Binder's default handling.
 */
package com.elrorix.android.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface trusted apps bind ElrorixCommService with, in the form the aidl tool generates
 * (the service side only): getAuth() returns the login credentials or an error bundle.
 */
public interface IElrorixCommService extends IInterface {

    Bundle getAuth() throws RemoteException;

    abstract class Stub extends Binder implements IElrorixCommService {
        private static final String DESCRIPTOR = "com.elrorix.android.component.IElrorixCommService";
        /**
         * Callers must send this code; it is the first code Binder leaves free for user calls.
         */
        static final int TRANSACTION_getAuth = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getAuth) {
                // Throws SecurityException unless the caller wrote DESCRIPTOR first.
                data.enforceInterface(DESCRIPTOR);
                Bundle result = getAuth();
                reply.writeNoException();
                if (result != null) {
                    // The 1 or 0 tells the reader whether a Bundle follows, so a null result
                    // reaches the caller as null.
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
