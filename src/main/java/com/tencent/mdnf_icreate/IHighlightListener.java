/*
 * Turns a Binder from the highlight service back into an IHighlightListener; Stub's constructor
 * registers the object under DESCRIPTOR, so queryLocalInterface finds it again in the same
 * process.
 */
package com.tencent.mdnf_icreate;

/** The highlight service's listener across a Binder; it has no calls yet. */
public interface IHighlightListener extends android.os.IInterface
{
  public static final java.lang.String DESCRIPTOR = "com.tencent.mdnf_icreate.IHighlightListener";
  public static abstract class Stub extends android.os.Binder implements com.tencent.mdnf_icreate.IHighlightListener
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Null gives null, a same-process Stub is returned as itself, and any other Binder is wrapped
     * in an object that only hands that Binder back.
     */
    public static com.tencent.mdnf_icreate.IHighlightListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tencent.mdnf_icreate.IHighlightListener))) {
        return ((com.tencent.mdnf_icreate.IHighlightListener)iin);
      }
      final android.os.IBinder remote = obj;
      return new com.tencent.mdnf_icreate.IHighlightListener() {
        @Override public android.os.IBinder asBinder()
        {
          return remote;
        }
      };
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
  }
}
