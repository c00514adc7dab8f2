/*
 * Client side of a Binder interface. obtainData starts a request parcel with the interface token,
 * and transact sends it and returns the reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
   public final IBinder binder;
   public final String descriptor;

   public RemoteProxy(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = descriptor;
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   /**
    * The data parcel is always recycled here, so callers must not reuse it. The returned reply
    * belongs to the caller, who must recycle it. readException rethrows any exception the remote
    * side wrote into the reply.
    */
   public final Parcel transact(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      Parcel result;
      try {
         this.binder.transact(code, data, reply, 0);
         reply.readException();
         result = reply;
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }

      return result;
   }

   public final Parcel obtainData() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(this.descriptor);
      return data;
   }
}
