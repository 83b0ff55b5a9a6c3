/*
 * Defines a Binder IPC contract for a billing service. Clients register or unregister a callback
 * object and send balance and billing requests as Bundles. On the service side, Stub reads each
 * incoming transaction by its code and hands the arguments to the implementation. On the client
 * side, Proxy writes the arguments into a Parcel in the same order and calls transact
 * synchronously, then rethrows any exception the service reported. The two request methods return
 * nothing over the wire, while the register calls return a boolean encoded as an int.
 */
package com.fenlera.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITMoneyBillingService extends IInterface {
	public boolean registerCallback(ITMoneyBillingServiceCallback cb) throws RemoteException;
	public boolean unregisterCallback(ITMoneyBillingServiceCallback cb) throws RemoteException;

	/* TTMoney상의 금액을 조회한다. */
	public void sendBalanceRequest(Bundle bundle) throws RemoteException;

	/* 결제를 수행한다. */
	public void sendBillingRequest(Bundle bundle) throws RemoteException;

	/**
	 * Service-side base class: a subclass supplies the four methods. attachInterface registers
	 * this object under DESCRIPTOR, so queryLocalInterface finds it when client and service share
	 * a process.
	 */
	public static abstract class Stub extends Binder implements ITMoneyBillingService {
		private static final String DESCRIPTOR = "com.fenlera.aidl.ITMoneyBillingService";
		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an ITMoneyBillingService interface,
		 * generating a proxy if needed.
		 */
		public static ITMoneyBillingService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITMoneyBillingService))) {
				return ((ITMoneyBillingService) iin);
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			Bundle _arg0;
			switch (code) {
				// Answers the framework's descriptor query with the same string the Proxy writes
				// as its interface token.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_sendBalanceRequest: {
					// Checks the token written by writeInterfaceToken in Proxy. A caller with a
					// different descriptor makes this throw before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					// The leading int is a presence flag: nonzero means Bundle data follows, and 0
					// means the caller passed null. Proxy writes exactly 1 or 0.
					if ((0 != data.readInt())) {
						_arg0 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.sendBalanceRequest(_arg0);
					// writeNoException must come before any result, because Proxy calls
					// readException before it reads anything else.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					ITMoneyBillingServiceCallback _arg00;
					// An empty binder becomes null, a local callback binder yields the same
					// object, and a remote one gets a callback Proxy.
					_arg00 = ITMoneyBillingServiceCallback.Stub.asInterface(data.readStrongBinder());
					boolean _result = this.registerCallback(_arg00);
					reply.writeNoException();
					// The boolean travels as 1 or 0, and Proxy treats any nonzero int as true.
					reply.writeInt(((_result) ? 1 : 0));
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					ITMoneyBillingServiceCallback _arg00;
					_arg00 = ITMoneyBillingServiceCallback.Stub.asInterface(data.readStrongBinder());
					boolean _result = this.unregisterCallback(_arg00);
					reply.writeNoException();
					reply.writeInt(((_result) ? 1 : 0));
					return true;
				}
				case TRANSACTION_sendBillingRequest: {
					data.enforceInterface(DESCRIPTOR);
					if ((0 != data.readInt())) {
						_arg0 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.sendBillingRequest(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements ITMoneyBillingService {
			private IBinder remote;
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			public IBinder asBinder() {
				return remote;
			}
			public boolean registerCallback(ITMoneyBillingServiceCallback cb) throws RemoteException {
				// Both parcels come from the system pool, and the finally block returns them even
				// when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Flags 0 make the call synchronous, so it blocks until the service's
					// onTransact has filled _reply.
					remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return 0 != _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public boolean unregisterCallback(ITMoneyBillingServiceCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return 0 != _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void sendBalanceRequest(Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((bundle != null)) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_sendBalanceRequest, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public void sendBillingRequest(Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((bundle != null)) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_sendBillingRequest, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Both sides share these offsets from FIRST_CALL_TRANSACTION, so changing one breaks
		 * compatibility with already-built peers. Note that the numbering does not follow
		 * declaration order: registerCallback is +0, unregisterCallback +1, sendBalanceRequest +2
		 * and sendBillingRequest +3.
		 */
		static final int TRANSACTION_sendBalanceRequest = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);	
		static final int TRANSACTION_sendBillingRequest = (IBinder.FIRST_CALL_TRANSACTION + 3);
	}
}
