/*
 * Defines the reverse Binder contract, through which a billing service calls back into a
 * registered client with init, balance results and billing-state updates. Proxy sends every call
 * with FLAG_ONEWAY and a null reply parcel, so the caller never waits for the client's handler to
 * finish. Because nothing is written back, an exception in the client's handler never reaches the
 * calling side. Stub decodes the fields in the exact order Proxy writes them.
 */
package com.fenlera.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITMoneyBillingServiceCallback extends IInterface {
	public void init() throws RemoteException;
	public void onBalance(int walletType, Bundle bundle) throws RemoteException;
	public void onBillingState(int statusCode, int state, int walletType, int walletId, String msg, Bundle bundle) throws RemoteException;
	public static abstract class Stub extends Binder implements ITMoneyBillingServiceCallback {
		private static final String DESCRIPTOR = "com.fenlera.aidl.ITMoneyBillingServiceCallback";
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * A null binder gives null, and a binder living in this process is returned directly.
		 * Otherwise calls are routed through a one-way Proxy.
		 */
		public static ITMoneyBillingServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITMoneyBillingServiceCallback))) {
				return ((ITMoneyBillingServiceCallback) iin);
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				// Unlike the service stub, these cases write nothing to reply, matching the
				// one-way Proxy, which passes null for it.
				case TRANSACTION_init: {
					data.enforceInterface(DESCRIPTOR);
					this.init();
					return true;
				}
				case TRANSACTION_onBalance: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					// The read order must mirror Proxy.onBalance: walletType first, then the
					// presence flag, then the Bundle only when the flag is nonzero.
					_arg0 = data.readInt();
					Bundle _arg1;
					if ((0 != data.readInt())) {
						_arg1 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg1 = null;
					}
					this.onBalance(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_onBillingState: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					// Six fields arrive in a fixed order: statusCode, state, walletType, a fourth
					// int (named walletId in the interface and amount in Proxy), the string, then
					// the flag and Bundle.
					_arg0 = data.readInt();
					int _arg1;
					_arg1 = data.readInt();
					int _arg2;
					_arg2 = data.readInt();
					int _arg3;
					_arg3 = data.readInt();
					String _arg4;
					// Parcel string writing carries null through, so a null message from the
					// sender arrives here as null.
					_arg4 = data.readString();
					Bundle _arg5;
					if ((0 != data.readInt())) {
						_arg5 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg5 = null;
					}
					this.onBillingState(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements ITMoneyBillingServiceCallback {
			private IBinder remote;
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			public IBinder asBinder() {
				return remote;
			}
			public void init() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// With FLAG_ONEWAY, transact returns as soon as the data is queued, so there
					// is no reply parcel and only _data needs recycling.
					remote.transact(Stub.TRANSACTION_init, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			public void onBalance(int walletType, Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(walletType);
					if ((bundle != null)) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_onBalance, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			/**
			 * The fourth parameter is named amount here but walletId in the interface. Either way
			 * it is written as the fourth int.
			 */
			public void onBillingState(int statusCode, int state, int walletType, int amount, String str, Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(statusCode);
					_data.writeInt(state);
					_data.writeInt(walletType);
					_data.writeInt(amount);
					_data.writeString(str);
					if ((bundle != null)) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_onBillingState, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
		/**
		 * Offsets from FIRST_CALL_TRANSACTION that must stay equal on sender and receiver.
		 */
		static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onBalance = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onBillingState = (IBinder.FIRST_CALL_TRANSACTION + 2);		
	}
}
