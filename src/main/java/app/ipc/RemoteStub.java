/*
 * Server side of a Binder interface. Subclasses put their work in handleTransaction, while
 * onTransact checks the interface token first.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
   public RemoteStub(String descriptor) {
      // Registering this object under the descriptor lets an in-process lookup of that descriptor
      // return it directly.
      this.attachInterface(this, descriptor);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   /**
    * Returning false reports an unknown transaction code. Subclasses override this to handle their
    * own codes.
    */
   public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      return false;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // codes above the user range are handled by Binder itself
      if (code > IBinder.LAST_CALL_TRANSACTION) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         // Rejects requests whose token does not match this descriptor, which is the token
         // RemoteProxy.obtainData writes.
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return this.handleTransaction(code, data, reply, flags);
   }
}
