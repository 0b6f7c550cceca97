/*
 * Stand-in for SK Telecom's T store "ARM" licence service interface (an AIDL interface shipped in
 * the carrier's SDK, not served by Maven Central). Only the member the app calls: executeArm(appId),
 * which answers 1 when the app is licensed, else an ARM error code. Stub and Proxy do the Binder
 * work the AIDL compiler would generate.
 */
package com.skt.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IArmService extends IInterface {
	int executeArm(String appId) throws RemoteException;

	abstract class Stub extends Binder implements IArmService {
		static final String DESCRIPTOR = "com.skt.arm.aidl.IArmService";
		static final int TRANSACTION_executeArm = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IArmService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IArmService)
				return (IArmService) local;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_executeArm)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			int result = executeArm(data.readString());
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}

		static class Proxy implements IArmService {
			final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public int executeArm(String appId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(appId);
					remote.transact(TRANSACTION_executeArm, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
