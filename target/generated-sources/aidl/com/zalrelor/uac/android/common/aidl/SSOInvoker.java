/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.zalrelor.uac.android.common.aidl;
/** The account app's SSO service, bound by SSOConnMgr. */
public interface SSOInvoker extends android.os.IInterface
{
  /** Default implementation for SSOInvoker. */
  public static class Default implements com.zalrelor.uac.android.common.aidl.SSOInvoker
  {
    @Override public int version() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void invoke(java.lang.String method, android.os.Bundle input, com.zalrelor.uac.android.common.aidl.OnInvokeListener listener) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.zalrelor.uac.android.common.aidl.SSOInvoker
  {
    private static final java.lang.String DESCRIPTOR = "com.zalrelor.uac.android.common.aidl.SSOInvoker";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.zalrelor.uac.android.common.aidl.SSOInvoker interface,
     * generating a proxy if needed.
     */
    public static com.zalrelor.uac.android.common.aidl.SSOInvoker asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.zalrelor.uac.android.common.aidl.SSOInvoker))) {
        return ((com.zalrelor.uac.android.common.aidl.SSOInvoker)iin);
      }
      return new com.zalrelor.uac.android.common.aidl.SSOInvoker.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_version:
        {
          data.enforceInterface(descriptor);
          int _result = this.version();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_invoke:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          com.zalrelor.uac.android.common.aidl.OnInvokeListener _arg2;
          _arg2 = com.zalrelor.uac.android.common.aidl.OnInvokeListener.Stub.asInterface(data.readStrongBinder());
          this.invoke(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.zalrelor.uac.android.common.aidl.SSOInvoker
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
      @Override public int version() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_version, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().version();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void invoke(java.lang.String method, android.os.Bundle input, com.zalrelor.uac.android.common.aidl.OnInvokeListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(method);
          if ((input!=null)) {
            _data.writeInt(1);
            input.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().invoke(method, input, listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.zalrelor.uac.android.common.aidl.SSOInvoker sDefaultImpl;
    }
    static final int TRANSACTION_version = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_invoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(com.zalrelor.uac.android.common.aidl.SSOInvoker impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.zalrelor.uac.android.common.aidl.SSOInvoker getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int version() throws android.os.RemoteException;
  public void invoke(java.lang.String method, android.os.Bundle input, com.zalrelor.uac.android.common.aidl.OnInvokeListener listener) throws android.os.RemoteException;
}
