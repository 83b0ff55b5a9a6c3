/*
 * Describes one IAP call: its type (command or payment), the JSON parameter string, a callback,
 * and a uid taken from a process-wide counter seeded with the start time in milliseconds. Only
 * uid, type and param are written to a Parcel. A request rebuilt by CREATOR therefore has a null
 * callback.
 */
package com.skplanet.payplanet.dodo.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.skplanet.dodo.IapPlugin;

import java.util.concurrent.atomic.AtomicLong;

public class IapRequest implements Parcelable {
	/**
	 * getAndIncrement keeps ids distinct within one process. Two processes that start in the same
	 * millisecond begin at the same value.
	 */
	public static final AtomicLong BASE_UNIQUE = new AtomicLong(System.currentTimeMillis());
	private final static int TYPE_IAP = 0xFF01;
	private final static int TYPE_IAP_PAYMENT = 0xFF02;

	private final int type;
	private IapPlugin.RequestCallback callback;
	private String param;
	
	public final String getUid() {
		return uid;
	}

	public final IapPlugin.RequestCallback getCallBack() {
		return callback;
	}

	private String uid;
	
	public final String getParam() {
		return param;
	}

	public static IapRequest makePaymentRequest(String param, IapPlugin.RequestCallback callback) {
		return new IapRequest(TYPE_IAP_PAYMENT, param, callback,generateUniqueId());
	}

	public static IapRequest makeCommandRequest(String param, IapPlugin.RequestCallback callback) {
		return new IapRequest(TYPE_IAP, param, callback,generateUniqueId());
	}

	/**
	 * Leaves param, callback and uid null.
	 */
	public IapRequest(int type) {
		this.type = type;
	}
	
	public IapRequest(int type, String param, IapPlugin.RequestCallback callback, String uid) {
		this.type = type;
		this.param = param;
		this.callback = callback;
		this.uid = uid;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: uid, type, param.
	 */
	public IapRequest(Parcel in) {
		uid = in.readString();
		type = in.readInt();
		param = in.readString();
	}

	public static String generateUniqueId() {
		return String.valueOf(BASE_UNIQUE.getAndIncrement());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeInt(type);
		dest.writeString(param);
	}
	
	public static final Parcelable.Creator<IapRequest> CREATOR = new Parcelable.Creator<IapRequest>()
    {
        @Override
		public final IapRequest createFromParcel(Parcel in)
        {
            return new IapRequest(in);
        }

        @Override
        public final IapRequest[] newArray(int size)
        {
            return new IapRequest[size];
        }

    };
}
