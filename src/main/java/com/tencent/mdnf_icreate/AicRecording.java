/*
 * Cross-process control of a recorder over Binder. The service side extends Stub, whose onTransact
 * maps each call code to the matching method. Clients get an AicRecording from asInterface, which
 * returns the local object in the same process and otherwise a Proxy that packs the arguments into
 * a Parcel and transacts. setRecordingListener sends a listener binder so the recorder can call
 * back through AicRecordingListener. Every call is two-way: the caller blocks until the other side
 * returns, and a remote exception is rethrown locally.
 */
package com.tencent.mdnf_icreate;

public interface AicRecording extends android.os.IInterface
{
  /**
   * Written first in every call and checked by enforceInterface, and also the key that
   * queryLocalInterface matches, so both processes must use the same string.
   */
  public static final java.lang.String DESCRIPTOR = "com.tencent.mdnf_icreate.AicRecording";
  public static abstract class Stub extends android.os.Binder implements com.tencent.mdnf_icreate.AicRecording
  {
    /**
     * Each code is FIRST_CALL_TRANSACTION plus a position; continueRecording, for example, is +2.
     * Both sides must number the methods identically, or calls reach the wrong method.
     */
    static final int TRANSACTION_setRecordingListener = (android.os.IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_onProcessHeartBeat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_continueRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_pauseRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_closeNotionAndFloat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    public Stub()
    {
      // Registers this object under the descriptor, so asInterface on its own binder skips
      // parceling.
      this.attachInterface(this, DESCRIPTOR);
    }
    public static com.tencent.mdnf_icreate.AicRecording asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process, the object itself is returned and called directly, without a Parcel.
      if (((iin!=null)&&(iin instanceof com.tencent.mdnf_icreate.AicRecording))) {
        return ((com.tencent.mdnf_icreate.AicRecording)iin);
      }
      return new com.tencent.mdnf_icreate.AicRecording.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // A caller that sends a different descriptor fails here with SecurityException, before any
      // argument is read.
      if ((code>=FIRST_CALL_TRANSACTION&&code<=LAST_CALL_TRANSACTION)) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case TRANSACTION_setRecordingListener:
        {
          // A null binder gives a null listener, which is passed on unchanged.
          com.tencent.mdnf_icreate.AicRecordingListener listener = com.tencent.mdnf_icreate.AicRecordingListener.Stub.asInterface(data.readStrongBinder());
          this.setRecordingListener(listener);
          // Tells the proxy's readException that there is nothing to rethrow.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onProcessHeartBeat:
        {
          this.onProcessHeartBeat();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_continueRecording:
        {
          java.lang.String path = data.readString();
          this.continueRecording(path);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_pauseRecording:
        {
          this.pauseRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_closeNotionAndFloat:
        {
          this.closeNotionAndFloat();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder.onTransact, which returns false for codes it does not
          // handle.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * The client side. Each method takes two pooled parcels and writes the token, then the
     * arguments, in the order onTransact reads them. It recycles both parcels in finally, even
     * when transact throws.
     */
    private static class Proxy implements com.tencent.mdnf_icreate.AicRecording
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public void setRecordingListener(com.tencent.mdnf_icreate.AicRecordingListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes listener.asBinder(), or null for a null listener. The listener must be a Binder
          // object, such as an AicRecordingListener.Stub, for the other process to call it.
          _data.writeStrongInterface(listener);
          // Flags 0 make this a blocking two-way call; if the remote process has died, the call
          // throws DeadObjectException, a kind of RemoteException.
          mRemote.transact(Stub.TRANSACTION_setRecordingListener, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onProcessHeartBeat() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onProcessHeartBeat, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void continueRecording(java.lang.String path) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The path may be null; readString on the other side then returns null.
          _data.writeString(path);
          mRemote.transact(Stub.TRANSACTION_continueRecording, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void pauseRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_pauseRecording, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void closeNotionAndFloat() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_closeNotionAndFloat, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
  /**
   * Each method throws RemoteException when the call cannot reach the other process.
   */
  public void setRecordingListener(com.tencent.mdnf_icreate.AicRecordingListener listener) throws android.os.RemoteException;
  public void onProcessHeartBeat() throws android.os.RemoteException;
  public void continueRecording(java.lang.String path) throws android.os.RemoteException;
  public void pauseRecording() throws android.os.RemoteException;
  public void closeNotionAndFloat() throws android.os.RemoteException;
}
