// Stand-in for the TCL customer service interface (com.tcl.customerapi, a system service on TCL TVs, bound by
// the action "action.tvcustomer.api"): the AIDL-style binder interface with the one member the app calls.
package com.tcl.customerapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Follows the usual AIDL binder pattern: asInterface gives the local Stub when the binder lives in
 * this process, else a Proxy that marshals getMac through transact, which the Stub side unpacks in
 * onTransact.
 */
public interface ICustomerApi extends IInterface {
    String getMac() throws RemoteException;

    abstract class Stub extends Binder implements ICustomerApi {
        private static final String DESCRIPTOR = "com.tcl.customerapi.ICustomerApi";
        static final int TRANSACTION_getMac = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICustomerApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICustomerApi) {
                return (ICustomerApi) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getMac) {
                data.enforceInterface(DESCRIPTOR);
                String mac = getMac();
                reply.writeNoException();
                reply.writeString(mac);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICustomerApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getMac() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMac, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
