/*
 * Defines the cross-process control interface for a render export, using the same Stub and Proxy
 * Binder plumbing as the listener. The caller registers an IRenderListener, starts an export with
 * render data and a licence, and may cancel it. Registration sends the listener's binder, which
 * the receiving side turns back into an IRenderListener through asInterface, so progress and
 * results can flow back the same way. The _Parcel helper writes a presence marker before each
 * Parcelable so that null arguments come through as null.
 */
package com.tencent.icreate.render_process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.tencent.icreate.render.model.RenderData;
import com.tencent.icreate.render_register.entity.Licence;

public interface IRenderProxy extends IInterface {
    /**
     * Stub and Proxy repeat this string as a literal, so every copy must stay equal.
     */
    String DESCRIPTOR = "com.tencent.icreate.render_process.IRenderProxy";

    void setGenerateListener(IRenderListener listener) throws RemoteException;

    void export(RenderData renderData, Licence licence) throws RemoteException;

    void cancelExport() throws RemoteException;

    abstract class Stub extends Binder implements IRenderProxy {
        /**
         * These codes are not numbered in declaration order; only their values, shared by Proxy
         * and Stub, matter.
         */
        static final int TRANSACTION_cancelExport = 3;
        static final int TRANSACTION_export = 2;
        static final int TRANSACTION_setGenerateListener = 1;

        public Stub() {
            this.attachInterface(this, "com.tencent.icreate.render_process.IRenderProxy");
        }

        public static IRenderProxy asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.tencent.icreate.render_process.IRenderProxy");
                // Callers in the same process get the implementation itself, so export receives
                // the caller's own objects with no Parcel in between.
                return iInterface != null && iInterface instanceof IRenderProxy ? (IRenderProxy)iInterface : new Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the user call range is token-checked; the descriptor query below lies outside
            // it.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.tencent.icreate.render_process.IRenderProxy");
            }

            switch (code) {
                case TRANSACTION_cancelExport:
                    this.cancelExport();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_export:
                    // Reads RenderData and then Licence, the order in which Proxy.export writes
                    // them; each read takes the presence marker first, so a null argument arrives
                    // as null.
                    this.export(_Parcel.readTypedObject(data, RenderData.CREATOR), _Parcel.readTypedObject(data, Licence.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setGenerateListener:
                    // asInterface returns null for a null binder, the listener itself if it lives
                    // in this process, or a Proxy whose calls travel back to the registering side.
                    this.setGenerateListener(IRenderListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Reply with the descriptor instead of running a method.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tencent.icreate.render_process.IRenderProxy");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRenderProxy {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.tencent.icreate.render_process.IRenderProxy";
            }

            public void setGenerateListener(IRenderListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tencent.icreate.render_process.IRenderProxy");
                    // Sends the listener's binder, or a null binder when listener is null; the
                    // listener object itself is not serialized.
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_setGenerateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void export(RenderData renderData, Licence licence) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tencent.icreate.render_process.IRenderProxy");
                    // Each object is preceded by a 1, or replaced by a lone 0 when null; flags 0
                    // is passed through to writeToParcel.
                    _Parcel.writeTypedObject(data, renderData, 0);
                    _Parcel.writeTypedObject(data, licence, 0);
                    this.mRemote.transact(TRANSACTION_export, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void cancelExport() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tencent.icreate.render_process.IRenderProxy");
                    this.mRemote.transact(TRANSACTION_cancelExport, data, reply, 0);
                    // Synchronous like the other calls: this blocks until the receiving side's
                    // cancelExport returns.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

    class Default implements IRenderProxy {
        @Override
        public IBinder asBinder() {
            // No binder backs this do-nothing implementation, so asBinder returns null.
            return null;
        }

        @Override
        public void cancelExport() throws RemoteException {
        }

        @Override
        public void export(RenderData renderData, Licence licence) throws RemoteException {
        }

        @Override
        public void setGenerateListener(IRenderListener listener) throws RemoteException {
        }
    }

    class _Parcel {
        private _Parcel() {
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // Example: a null written by writeTypedObject is the single int 0, so this returns
            // null without calling the creator; a 1 means the creator reads the object's fields
            // next.
            return parcel.readInt() != 0 ? c.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                ((Parcelable)value).writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }

        }
    }
}
