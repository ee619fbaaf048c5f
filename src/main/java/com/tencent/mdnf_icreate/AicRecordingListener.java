/*
 * The callback channel from the recorder back to whoever registered through
 * AicRecording.setRecordingListener, built the same way: Stub receives and dispatches calls, and
 * Proxy sends them. The receiving side extends Stub and passes it across. The recording side wraps
 * the binder it receives with asInterface and, when the listener lives in another process, talks
 * to it through a Proxy. Seven call codes carry four string or int-and-string payloads and three
 * bare notifications, each as a blocking two-way call.
 */
package com.tencent.mdnf_icreate;

public interface AicRecordingListener extends android.os.IInterface
{
  /**
   * The token each call carries and enforceInterface checks. It differs from AicRecording's, so a
   * listener binder cannot be mistaken for a recorder.
   */
  public static final java.lang.String DESCRIPTOR = "com.tencent.mdnf_icreate.AicRecordingListener";
  public static abstract class Stub extends android.os.Binder implements com.tencent.mdnf_icreate.AicRecordingListener
  {
    /**
     * Seven codes, FIRST_CALL_TRANSACTION to +6, in declaration order; onDestroy is +6. Inserting
     * a method in the middle shifts every later code, so both processes must use the same list.
     */
    static final int TRANSACTION_onStopRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_onErrorRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onContinue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_closeService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onBackApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onDestroy = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    public Stub()
    {
      // Lets asInterface return this object unchanged when the caller is in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    public static com.tencent.mdnf_icreate.AicRecordingListener asInterface(android.os.IBinder obj)
    {
      // A null binder, such as setRecordingListener may send, gives a null listener.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tencent.mdnf_icreate.AicRecordingListener))) {
        return ((com.tencent.mdnf_icreate.AicRecordingListener)iin);
      }
      return new com.tencent.mdnf_icreate.AicRecordingListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Answers the platform's descriptor query without calling any listener method.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Rejects a parcel whose token is not this descriptor, before any argument is read.
      if ((code>=FIRST_CALL_TRANSACTION&&code<=LAST_CALL_TRANSACTION)) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case TRANSACTION_onStopRecording:
        {
          // A null path from the sender arrives as null.
          java.lang.String videoSavePath = data.readString();
          this.onStopRecording(videoSavePath);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onErrorRecording:
        {
          // The int must be read before the string, matching the proxy's write order; reading them
          // in the other order would misread both.
          int errorCode = data.readInt();
          java.lang.String errorMessage = data.readString();
          this.onErrorRecording(errorCode, errorMessage);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStart:
        {
          java.lang.String path = data.readString();
          this.onStart(path);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onContinue:
        {
          java.lang.String path = data.readString();
          this.onContinue(path);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_closeService:
        {
          this.closeService();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBackApp:
        {
          this.onBackApp();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDestroy:
        {
          this.onDestroy();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes outside the seven fall through to the base Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * The sending side: wraps the remote binder and turns each call into a Parcel, stamped with
     * the token, that is sent with transact.
     */
    private static class Proxy implements com.tencent.mdnf_icreate.AicRecordingListener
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
      @Override public void onStopRecording(java.lang.String videoSavePath) throws android.os.RemoteException
      {
        // Both parcels come from the platform pool and are recycled in finally, even when transact
        // or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(videoSavePath);
          // With flags 0, the calling thread waits until the listener's method has returned, so a
          // slow listener holds up its caller.
          mRemote.transact(Stub.TRANSACTION_onStopRecording, _data, _reply, 0);
          // Rethrows an exception reported by the listener side. A dead listener process shows up
          // earlier, as DeadObjectException from transact.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onErrorRecording(int errorCode, java.lang.String errorMessage) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // errorCode is written first, then errorMessage, the order in which onTransact reads
          // them.
          _data.writeInt(errorCode);
          _data.writeString(errorMessage);
          mRemote.transact(Stub.TRANSACTION_onErrorRecording, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onStart(java.lang.String path) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          mRemote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onContinue(java.lang.String path) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          mRemote.transact(Stub.TRANSACTION_onContinue, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Notifications with no payload send the token alone.
       */
      @Override public void closeService() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_closeService, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onBackApp() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onBackApp, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDestroy() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onDestroy, _data, _reply, 0);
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
   * Each callback may throw RemoteException, including DeadObjectException once the listener's
   * process has died.
   */
  public void onStopRecording(java.lang.String videoSavePath) throws android.os.RemoteException;
  public void onErrorRecording(int errorCode, java.lang.String errorMessage) throws android.os.RemoteException;
  public void onStart(java.lang.String path) throws android.os.RemoteException;
  public void onContinue(java.lang.String path) throws android.os.RemoteException;
  public void closeService() throws android.os.RemoteException;
  public void onBackApp() throws android.os.RemoteException;
  public void onDestroy() throws android.os.RemoteException;
}
