/*
 * Defines a Binder IPC contract for a plugin controller and carries its calls between processes.
 * Stub.asInterface turns an IBinder into either the local implementation or a Proxy. Each Proxy
 * method writes the interface token and its arguments into a Parcel, sends them under a numeric
 * transaction code, then reads an exception marker and any result. Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the implementation and writes the marker and
 * result back. A process-wide default, set once through setDefaultImpl, takes over a Proxy call
 * the remote side does not handle. Default does nothing and returns false or null.
 */
package com.tencent.estv.livesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through Proxy crosses a process boundary.
 * The call can fail in transport, or it can rethrow an exception that the remote implementation
 * reported.
 */
public interface IPluginController extends IInterface {
    
    /**
     * Through Proxy this blocks until the remote init returns. The string is written and read with
     * writeString and readString, so a null argument arrives as null on the other side.
     */
    void init(String paramsData) throws RemoteException;
    
    /**
     * The callback travels as a binder reference rather than a copy, so the receiving process can
     * call back into the sender's IHostCallback.
     */
    void setHostCallback(IHostCallback hostCallback) throws RemoteException;
    
    // 获取插件能力
    String available(String methodName) throws RemoteException;

    // 获取插件能力
    boolean available2() throws RemoteException;

    // 获取插件开关
    boolean getSwitch(String picURL) throws RemoteException;

    // 触发插件事件
    void firePlugin(String eventType, int type, String context) throws RemoteException;

    /**
     * Boolean results cross the process as an int. The Stub writes 1 for true and 0 for false, and
     * the Proxy reads any nonzero value as true.
     */
    boolean openPopWindow() throws RemoteException;

    /**
     * Takes no arguments, so the request parcel carries only the interface token.
     */
    boolean openPopWindowSlap() throws RemoteException;

    boolean updateStartParams(String params) throws RemoteException;

    boolean quitLive(String is_from_back) throws RemoteException;

    /**
     * Although it returns nothing, the call still waits for a reply. That way an exception thrown
     * by the remote implementation reaches the caller through readException.
     */
    void invokeCallback(String func, int type, String paramsJson) throws RemoteException;

    boolean openCommunity(String id) throws RemoteException;
    
    /**
     * closeFloatPlayer, showFloatPlayer and hideFloatPlayer share one shape: one string goes out
     * and one boolean comes back, under codes 13, 14 and 15.
     */
    boolean closeFloatPlayer(String callbackName) throws RemoteException;
    
    boolean showFloatPlayer(String callbackName) throws RemoteException;
    
    boolean hideFloatPlayer(String callbackName) throws RemoteException;
    
    boolean notifyFloatPlayer(String params) throws RemoteException;

    /**
     * The reply carries only the exception marker, so this call tells the caller nothing beyond
     * whether an exception was thrown.
     */
    void getAnchorBusList(String params) throws RemoteException;

    void openAnchorRoom(String params) throws RemoteException;


    /**
     * Server-side base class. An implementation extends Stub, supplies the interface methods and
     * is handed out as its own IBinder. onTransact unpacks incoming parcels and dispatches each
     * one to those methods.
     */
    abstract class Stub extends Binder implements IPluginController {
        private static final String DESCRIPTOR = "com.tencent.estv.livesdk.IPluginController";
        /**
         * onTransact and Proxy both use these codes; the other side of the call must use the same
         * numbers, or calls reach the wrong method across processes.
         */
        static final int TRANSACTION_available = 3;
        static final int TRANSACTION_available2 = 4;
        static final int TRANSACTION_closeFloatPlayer = 13;
        static final int TRANSACTION_firePlugin = 6;
        static final int TRANSACTION_getAnchorBusList = 17;
        static final int TRANSACTION_getSwitch = 5;
        static final int TRANSACTION_hideFloatPlayer = 15;
        /**
         * Together the constants use every value from 1 to 18 exactly once. A new method needs a
         * code that is unused here and is the same on both sides.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_invokeCallback = 11;
        static final int TRANSACTION_notifyFloatPlayer = 16;
        static final int TRANSACTION_openAnchorRoom = 18;
        static final int TRANSACTION_openCommunity = 12;
        static final int TRANSACTION_openPopWindow = 7;
        static final int TRANSACTION_openPopWindowSlap = 8;
        static final int TRANSACTION_quitLive = 10;
        static final int TRANSACTION_setHostCallback = 2;
        static final int TRANSACTION_showFloatPlayer = 14;
        static final int TRANSACTION_updateStartParams = 9;
        public Stub() {
            // attachInterface registers this object under the descriptor. This is what lets
            // queryLocalInterface in asInterface find the object and skip parceling when the
            // caller and the implementation share a process.
            this.attachInterface(this, "com.tencent.estv.livesdk.IPluginController");
        }
        /**
         * Returns null for a null binder. For a binder whose local object implements this
         * interface, it returns that object and calls go straight to it. Otherwise it returns a
         * Proxy, and a new Proxy is created on each call rather than cached.
         */
        public static IPluginController asInterface(IBinder obj) {
            IPluginController iInterface = null;
            if (obj != null) {
                IInterface queryLocalInterface = obj.queryLocalInterface("com.tencent.estv.livesdk.IPluginController");
                if (queryLocalInterface != null) {
                    // The isInstance check covers a local object registered under this descriptor
                    // but of another type; such an object falls through to a Proxy instead of
                    // causing a bad cast.
                    if (IPluginController.class.isInstance(queryLocalInterface)) {
                        iInterface = (IPluginController)queryLocalInterface;
                    }
                }
                if (iInterface == null) {
                    iInterface = new Proxy(obj);
                }
            }
            return iInterface;
        }
        /**
         * The Stub is itself the binder, so handing it to another process passes a reference to
         * this object.
         */
        public IBinder asBinder() {
            return this;
        }
        /**
         * Each handled code returns true after the implementation finishes and its results are
         * written. Codes this switch does not list go to Binder.onTransact, whose return value
         * tells transact whether the code was handled at all.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result = null;
            // isSuccess is never changed; every case returns it to report that the code was
            // handled.
            boolean isSuccess = true;
            boolean status;
            switch (code) {
                case TRANSACTION_init:
                    // enforceInterface reads the token that the Proxy wrote first and throws
                    // SecurityException if it names another interface. Because of this, a parcel
                    // built for a different contract never reaches an implementation method.
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    init(data.readString());
                    // writeNoException must come before any result. The Proxy calls readException
                    // before it reads a value, so reversing the two writes would make the Proxy
                    // misread the result as the marker.
                    reply.writeNoException();
                    return isSuccess;
                case TRANSACTION_setHostCallback:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    // The binder read back is wrapped by IHostCallback.Stub.asInterface, so the
                    // implementation receives an IHostCallback rather than a raw IBinder.
                    setHostCallback(IHostCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return isSuccess;
                case TRANSACTION_available:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    result = this.available(data.readString());
                    reply.writeNoException();
                    // A null result is written and read back as null, so callers of available must
                    // handle null. Default also returns null here.
                    reply.writeString(result);
                    return isSuccess;
                case TRANSACTION_available2:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = this.available2();
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_getSwitch:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = getSwitch(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_firePlugin:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    // Java evaluates arguments left to right, so the reads take eventType, then
                    // type, then context, in the order the Proxy wrote them.
                    firePlugin(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return isSuccess;
                case TRANSACTION_openPopWindow:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = openPopWindow();
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_openPopWindowSlap:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = openPopWindowSlap();
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_updateStartParams:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = updateStartParams(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_quitLive:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = quitLive(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_invokeCallback:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    // Uses the same left-to-right reads as firePlugin: func, then the int type,
                    // then paramsJson.
                    invokeCallback(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return isSuccess;
                case TRANSACTION_openCommunity:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = openCommunity(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_closeFloatPlayer:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = closeFloatPlayer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_showFloatPlayer:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = showFloatPlayer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_hideFloatPlayer:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = hideFloatPlayer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_notifyFloatPlayer:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    status = notifyFloatPlayer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return isSuccess;
                case TRANSACTION_getAnchorBusList:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    getAnchorBusList(data.readString());
                    reply.writeNoException();
                    return isSuccess;
                case TRANSACTION_openAnchorRoom:
                    data.enforceInterface("com.tencent.estv.livesdk.IPluginController");
                    openAnchorRoom(data.readString());
                    reply.writeNoException();
                    return isSuccess;
                // A descriptor query is answered without enforceInterface, because the caller has
                // not written a token yet.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tencent.estv.livesdk.IPluginController");
                    return isSuccess;
                default:
                    // Any other code goes to Binder.onTransact. When that returns false, the
                    // calling Proxy may switch to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        /**
         * Stores a fallback shared by every Proxy in the process. If a default is already stored,
         * any further call throws IllegalStateException, even one passing null. If none is stored,
         * a null argument returns false and stores nothing. Once set, the default cannot be
         * replaced or cleared through this method.
         */
        public static boolean setDefaultImpl(IPluginController impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }
        /**
         * May return null. Proxy methods check it inside the same condition that tests the
         * transact result, before calling it.
         */
        public static IPluginController getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        private static class Proxy implements IPluginController {
            /**
             * Public and static, so a single value is shared by all Proxy instances.
             * Stub.setDefaultImpl assigns it.
             */
            public static IPluginController sDefaultImpl;
            private IBinder mRemote;
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
            /**
             * Returns the same descriptor that the Stub enforces, which matches the token each
             * Proxy method writes.
             */
            public String getInterfaceDescriptor() {
                return "com.tencent.estv.livesdk.IPluginController";
            }
            /**
             * Returns the wrapped remote binder, not the Proxy, so writing this object into a
             * parcel sends the original reference.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }
            public void init(String paramsData) throws RemoteException {
                // Each call takes two parcels from the pool, one for the request and one for the
                // reply. The finally block returns both even when transact or readException
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(paramsData);
                    // The reply is read when transact reports the code as handled, or when it does
                    // not but no default is set. Only when transact returns false and a default
                    // exists does the call go to that default, with the original arguments,
                    // instead.
                    if (this.mRemote.transact(TRANSACTION_init, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows any exception the remote side reported. Otherwise
                        // it consumes the marker, so the next read sees the result.
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().init(paramsData);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void setHostCallback(IHostCallback hostCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    // Only the callback's binder is sent. A null callback is written as a null
                    // binder instead of calling asBinder on null.
                    IBinder iBinder = hostCallback != null ? hostCallback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    if (this.mRemote.transact(TRANSACTION_setHostCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // The default receives the original callback object, not its binder.
                        Stub.getDefaultImpl().setHostCallback(hostCallback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public String available(String methodName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(methodName);
                    if (this.mRemote.transact(TRANSACTION_available, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The string is read inside try, so it is taken before finally recycles
                        // the reply parcel.
                        return _reply.readString();
                    } else {
                        return Stub.getDefaultImpl().available(methodName);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean available2() throws RemoteException {
                // _status starts false and becomes true only when the reply int is nonzero. For
                // example, the Stub writes 1 for true, the Proxy reads 1, 1 != 0 holds, and
                // _status becomes true; a reply of 0 leaves it false.
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    if (this.mRemote.transact(TRANSACTION_available2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().available2();
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean getSwitch(String picURL) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(picURL);
                    // picURL is the only argument, and the result is decoded the same way as in
                    // available2.
                    if (this.mRemote.transact(TRANSACTION_getSwitch, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().getSwitch(picURL);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void firePlugin(String eventType, int type, String context) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(eventType);
                    _data.writeInt(type);
                    _data.writeString(context);
                    // Argument order here fixes the read order in onTransact.
                    if (this.mRemote.transact(TRANSACTION_firePlugin, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // The default receives the same three arguments directly, without
                        // parceling.
                        Stub.getDefaultImpl().firePlugin(eventType, type, context);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean openPopWindow() throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    // No argument follows the token, so the Stub reads nothing before calling
                    // openPopWindow.
                    if (this.mRemote.transact(TRANSACTION_openPopWindow, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().openPopWindow();
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean openPopWindowSlap() throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    if (this.mRemote.transact(TRANSACTION_openPopWindowSlap, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().openPopWindowSlap();
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean updateStartParams(String params) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(params);
                    // Sends params under code 9 with the same one-string request shape as
                    // getSwitch.
                    if (this.mRemote.transact(TRANSACTION_updateStartParams, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().updateStartParams(params);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean quitLive(String is_from_back) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(is_from_back);
                    // is_from_back is written unchanged as a string, and the Stub hands the
                    // implementation exactly what was written.
                    if (this.mRemote.transact(TRANSACTION_quitLive, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().quitLive(is_from_back);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void invokeCallback(String func, int type, String paramsJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(func);
                    _data.writeInt(type);
                    _data.writeString(paramsJson);
                    // Argument order here fixes the read order in onTransact.
                    if (this.mRemote.transact(TRANSACTION_invokeCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().invokeCallback(func, type, paramsJson);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean openCommunity(String id) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(id);
                    // Sends id under code 12, and the Stub decodes the boolean as in the other
                    // single-string calls.
                    if (this.mRemote.transact(TRANSACTION_openCommunity, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().openCommunity(id);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean closeFloatPlayer(String callbackName) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(callbackName);
                    if (this.mRemote.transact(TRANSACTION_closeFloatPlayer, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().closeFloatPlayer(callbackName);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean showFloatPlayer(String callbackName) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(callbackName);
                    if (this.mRemote.transact(TRANSACTION_showFloatPlayer, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().showFloatPlayer(callbackName);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean hideFloatPlayer(String callbackName) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(callbackName);
                    if (this.mRemote.transact(TRANSACTION_hideFloatPlayer, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().hideFloatPlayer(callbackName);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean notifyFloatPlayer(String params) throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(params);
                    // Sends params under code 16; a nonzero reply int means true.
                    if (this.mRemote.transact(TRANSACTION_notifyFloatPlayer, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _status = true;
                        }
                    } else {
                        _status = Stub.getDefaultImpl().notifyFloatPlayer(params);
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void getAnchorBusList(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(params);
                    // Flags 0 makes this transact synchronous, so the void call still waits for
                    // the remote getAnchorBusList to finish.
                    if (this.mRemote.transact(TRANSACTION_getAnchorBusList, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().getAnchorBusList(params);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void openAnchorRoom(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tencent.estv.livesdk.IPluginController");
                    _data.writeString(params);
                    // Sends params under code 18, the highest code used. Like the other void
                    // calls, it reads only the exception marker.
                    if (this.mRemote.transact(TRANSACTION_openAnchorRoom, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().openAnchorRoom(params);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
    /**
     * Do-nothing implementation: the boolean methods return false, available returns null and the
     * void methods have empty bodies. It can be passed to Stub.setDefaultImpl as the fallback for
     * calls that the remote side does not handle.
     */
    class Default implements IPluginController{
        public String available(String methodName) throws RemoteException {
            // Callers must treat a null here as "no value", just as with a null read from a remote
            // reply.
            return null;
        }
        public boolean available2() throws RemoteException {
            return false;
        }
        public boolean getSwitch(String picURL) throws RemoteException {
            return false;
        }
        public void firePlugin(String eventType, int type, String context) throws RemoteException {
        }
        public boolean openPopWindow() throws RemoteException {
            return false;
        }
        public boolean openPopWindowSlap() throws RemoteException {
            return false;
        }
        public boolean updateStartParams(String params) throws RemoteException {
            return false;
        }
        public boolean quitLive(String is_from_back) throws RemoteException {
            return false;
        }
        public void invokeCallback(String func, int type, String paramsJson) throws RemoteException {
        }
        public boolean openCommunity(String id) throws RemoteException {
            return false;
        }
        public boolean closeFloatPlayer(String callbackName) throws RemoteException {
            return false;
        }
        public boolean showFloatPlayer(String callbackName) throws RemoteException {
            return false;
        }
        public boolean hideFloatPlayer(String callbackName) throws RemoteException {
            return false;
        }
        public boolean notifyFloatPlayer(String params) throws RemoteException {
            return false;
        }
        public void getAnchorBusList(String params) throws RemoteException {
        }
        public void openAnchorRoom(String params) throws RemoteException {
        }
        public void init(String paramsData) throws RemoteException {
        }
        public void setHostCallback(IHostCallback hostCallback) throws RemoteException {
        }
        /**
         * Returns null because Default wraps no binder, so it has no binder reference to pass to
         * another process.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
