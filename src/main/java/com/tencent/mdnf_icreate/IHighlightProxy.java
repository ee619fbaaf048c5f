/*
 * Defines a two-method Binder interface for calls across processes: one registers a listener, the
 * other asks for moments videos with an int, two strings and a string map. A caller gets an object
 * from Stub.asInterface; for a remote binder that is a Proxy, which writes the interface token and
 * the arguments into a Parcel and calls transact with a method code. In the serving process,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * implementation. Default gives no-op methods and a null binder.
 */
package com.tencent.mdnf_icreate;

public interface IHighlightProxy extends android.os.IInterface
{
  /**
   * Each Proxy call writes this token first and onTransact checks it with enforceInterface, so
   * both sides must hold the same string or the call is rejected.
   */
  public static final java.lang.String DESCRIPTOR = "com.tencent.mdnf_icreate.IHighlightProxy";
  public static abstract class Stub extends android.os.Binder implements com.tencent.mdnf_icreate.IHighlightProxy
  {
    /**
     * These codes pair each Proxy call with its case in onTransact, so both sides must agree on
     * the values.
     */
    static final int TRANSACTION_setGenerateListener = (android.os.IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_generateMomentsVideos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * A binder in the same process returns its local object directly, so calls skip parceling; any
     * other binder is wrapped in a Proxy, and a null binder gives null.
     */
    public static com.tencent.mdnf_icreate.IHighlightProxy asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tencent.mdnf_icreate.IHighlightProxy))) {
        return ((com.tencent.mdnf_icreate.IHighlightProxy)iin);
      }
      return new com.tencent.mdnf_icreate.IHighlightProxy.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }
      // Only codes in the user range carry the interface token; INTERFACE_TRANSACTION is answered
      // above, and other system codes fall to the superclass.
      if ((code>=FIRST_CALL_TRANSACTION&&code<=LAST_CALL_TRANSACTION)) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case TRANSACTION_setGenerateListener:
        {
          com.tencent.mdnf_icreate.IHighlightListener listener;
          listener = com.tencent.mdnf_icreate.IHighlightListener.Stub.asInterface(data.readStrongBinder());
          this.setGenerateListener(listener);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_generateMomentsVideos:
        {
          int request;
          request = data.readInt();
          java.lang.String extraParamsStr;
          extraParamsStr = data.readString();
          java.lang.String identifier;
          identifier = data.readString();
          final java.util.Map<java.lang.String,java.lang.String> extMap;
          // A count of -1 marks a null map, as Proxy writes it; for any negative count range(0,
          // size) is empty, so no entries are read and put is never called on the null map.
          // Example: size 2 reads key, value, key, value.
          final int size = data.readInt();
          if (size<0)
          {
            extMap = null;
          }
          else
          {
            extMap = new java.util.HashMap<java.lang.String,java.lang.String>();
          }
          java.util.stream.IntStream.range(0, size).forEach(i -> {
            java.lang.String k;
            k = data.readString();
            java.lang.String v;
            v = data.readString();
            extMap.put(k, v);
          });
          this.generateMomentsVideos(request, extraParamsStr, identifier, extMap);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unrecognised codes go to Binder, which handles its own system transactions or returns
          // false.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tencent.mdnf_icreate.IHighlightProxy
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
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void setGenerateListener(com.tencent.mdnf_icreate.IHighlightListener listener) throws android.os.RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(listener);
          mRemote.transact(Stub.TRANSACTION_setGenerateListener, _data, _reply, 0);
          // Rethrows here an exception the remote side wrote into the reply; after
          // writeNoException it returns normally.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void generateMomentsVideos(int request, java.lang.String extraParamsStr, java.lang.String identifier, java.util.Map<java.lang.String,java.lang.String> extMap) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(request);
          _data.writeString(extraParamsStr);
          _data.writeString(identifier);
          // Writing -1 for null lets onTransact tell a null map from an empty one, which writes 0;
          // otherwise the size is followed by each key and value in the map's iteration order.
          if (extMap==null)
          {
            _data.writeInt(-1);
          }
          else
          {
            _data.writeInt(extMap.size());
            extMap.forEach((k, v) -> {
              _data.writeString(k);
              _data.writeString(v);
            });
          }
          // Flag 0 makes a two-way call that blocks until the remote side replies.
          mRemote.transact(Stub.TRANSACTION_generateMomentsVideos, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
  public void generateMomentsVideos(int request, java.lang.String extraParamsStr, java.lang.String identifier, java.util.Map<java.lang.String,java.lang.String> extMap) throws android.os.RemoteException;
  public void setGenerateListener(com.tencent.mdnf_icreate.IHighlightListener listener) throws android.os.RemoteException;
  /**
   * Implementation whose calls return at once and whose asBinder is null, so no Binder stands
   * behind it.
   */
  public static class Default implements com.tencent.mdnf_icreate.IHighlightProxy
  {
    @Override public void setGenerateListener(com.tencent.mdnf_icreate.IHighlightListener listener) throws android.os.RemoteException
    {
    }
    @Override public void generateMomentsVideos(int request, java.lang.String extraParamsStr, java.lang.String identifier, java.util.Map<java.lang.String,java.lang.String> extMap) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
