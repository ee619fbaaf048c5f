/*
 * Defines the cross-process callback for a render job, together with its Binder plumbing. Stub is
 * extended by the receiving side: its onTransact unpacks each incoming Parcel and calls the
 * matching method. Proxy, which asInterface returns for a remote binder, writes the arguments into
 * a Parcel and transacts synchronously. Both sides must agree on the transaction codes and on the
 * order in which arguments are written and read. Default is a do-nothing implementation with no
 * binder.
 */
package com.tencent.icreate.render_process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRenderListener extends IInterface {
    /**
     * Stub and Proxy repeat this string as a literal instead of using the constant, so every copy
     * must stay equal.
     */
    String DESCRIPTOR = "com.tencent.icreate.render_process.IRenderListener";

    void onProgress(int type, float progress) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onSuccesss(String render, String cover) throws RemoteException;

    abstract class Stub extends Binder implements IRenderListener {
        /**
         * Proxy and Stub must use the same numbers; a call with an unknown code falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onProgress = 2;
        static final int TRANSACTION_onSuccesss = 3;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // callers in the same process get the object itself.
            this.attachInterface(this, "com.tencent.icreate.render_process.IRenderListener");
        }

        public static IRenderListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.tencent.icreate.render_process.IRenderListener");
                // In the same process the local object is returned and calls are plain method
                // calls; otherwise a Proxy wraps the binder and every call becomes a transaction.
                return iInterface != null && iInterface instanceof IRenderListener ? (IRenderListener)iInterface : new Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 form the user call range. INTERFACE_TRANSACTION lies
            // outside it, so the descriptor query is answered without a token check, while a call
            // carrying a wrong token fails in enforceInterface.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.tencent.icreate.render_process.IRenderListener");
            }

            switch (code) {
                case TRANSACTION_onError:
                    this.onError(data.readString());
                    // Marks the reply as having no exception, so Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    // Reads the int first and then the float, the order in which Proxy.onProgress
                    // writes them; swapping either side decodes both values wrongly.
                    this.onProgress(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSuccesss:
                    // The two strings are read in the order Proxy.onSuccesss writes them: render
                    // first, then cover.
                    this.onSuccesss(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // Reply with the descriptor so callers can query the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tencent.icreate.render_process.IRenderListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRenderListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.tencent.icreate.render_process.IRenderListener";
            }

            public void onProgress(int type, float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tencent.icreate.render_process.IRenderListener");
                    data.writeInt(type);
                    data.writeFloat(progress);
                    // Flags 0 makes the call synchronous: the caller blocks until the receiving
                    // side returns, and readException then rethrows any exception reported in the
                    // reply.
                    this.mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool and are returned in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tencent.icreate.render_process.IRenderListener");
                    data.writeString(error);
                    this.mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onSuccesss(String render, String cover) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tencent.icreate.render_process.IRenderListener");
                    data.writeString(render);
                    data.writeString(cover);
                    this.mRemote.transact(TRANSACTION_onSuccesss, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

    class Default implements IRenderListener {
        @Override
        public IBinder asBinder() {
            // No binder backs this do-nothing implementation, so asBinder returns null and every
            // callback is ignored.
            return null;
        }

        @Override
        public void onError(String error) throws RemoteException {
        }

        @Override
        public void onProgress(int type, float progress) throws RemoteException {
        }

        @Override
        public void onSuccesss(String render, String cover) throws RemoteException {
        }
    }
}
