/*
 * Binder interface for calls into the game's process. Stub is the receiving side: it unpacks each
 * transaction code's arguments and calls the abstract methods. Proxy is the sending side and packs
 * the same arguments in the same order. Both calls are blocking two-way transactions whose reply
 * carries only an exception status. asInterface returns the local object within one process and a
 * Proxy across processes.
 */
package com.tencent.estv.livesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.estv.livesdk.service.IPCMessage;

/** The plugin process's calls into the game's process, across a Binder. */
public interface IHostCallback extends IInterface {
    /**
     * The proxy writes this string as the interface token and the stub checks it, so both ends
     * must use the same text.
     */
    String DESCRIPTOR = "com.tencent.estv.livesdk.IHostCallback";

    void callGameEngine(String info, String uuid) throws RemoteException;

    void callGameProcess(IPCMessage message, String uuid) throws RemoteException;

    abstract class Stub extends Binder implements IHostCallback {
        /**
         * Transaction codes shared by Stub and Proxy; they start at FIRST_CALL_TRANSACTION (1),
         * and both sides must agree on them.
         */
        static final int TRANSACTION_callGameEngine = 1;
        static final int TRANSACTION_callGameProcess = 2;

        public Stub() {
            // Registers this object as the local implementation so that queryLocalInterface finds
            // it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHostCallback asInterface(IBinder obj) {
            // A null binder gives null, and a local match skips parceling entirely.
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHostCallback) return (IHostCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callGameEngine:
                    // enforceInterface throws SecurityException when the token doesn't match.
                    data.enforceInterface(DESCRIPTOR);
                    callGameEngine(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_callGameProcess:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag written by the proxy: 0 means a null message,
                    // otherwise the message's fields follow. uuid is read afterwards, matching the
                    // write order.
                    IPCMessage message = data.readInt() != 0 ? IPCMessage.CREATOR.createFromParcel(data) : null;
                    callGameProcess(message, data.readString());
                    // Writes the no-exception status that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHostCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callGameEngine(String info, String uuid) throws RemoteException {
                // Parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(info);
                    data.writeString(uuid);
                    // Flag 0 makes the call block until the stub returns.
                    remote.transact(TRANSACTION_callGameEngine, data, reply, 0);
                    // Rethrows any exception the remote side reported in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callGameProcess(IPCMessage message, String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the message, or 0 for null, so the stub knows whether
                    // to unparcel a message.
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // uuid goes after the message, which is the order the stub reads in.
                    data.writeString(uuid);
                    remote.transact(TRANSACTION_callGameProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
