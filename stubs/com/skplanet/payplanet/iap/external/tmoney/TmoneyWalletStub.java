/*
 * Stand-in for the T-money wallet app's billing service: it keeps the registered callback and
 * answers balance and billing requests from the request Bundle ("amount") and the balance it holds.
 * It holds no money, so no payment is made, unless a test's own call funds it. Registered under
 * Robolectric for the intent that TmoneyServiceManager builds, taken at run time.
 */
package com.skplanet.payplanet.iap.external.tmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.fenlera.aidl.ITMoneyBillingService;
import com.fenlera.aidl.ITMoneyBillingServiceCallback;

public class TmoneyWalletStub extends ITMoneyBillingService.Stub {

    private ITMoneyBillingServiceCallback callback;
    private int balance = 0;
    private boolean unregistered = false;

    /** Makes the wallet service resolvable and bindable for the library's own intent. */
    public static TmoneyWalletStub install(Application app) {
        TmoneyWalletStub wallet = new TmoneyWalletStub();
        Intent intent = new TmoneyServiceManager(null, null).serviceIntent();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = intent.getComponent().getPackageName();
        info.serviceInfo.name = intent.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), wallet);
        return wallet;
    }

    public void fund(int amount) {
        balance += amount;
    }

    public boolean isUnregistered() {
        return unregistered;
    }

    @Override
    public boolean registerCallback(ITMoneyBillingServiceCallback cb) {
        callback = cb;
        return true;
    }

    @Override
    public boolean unregisterCallback(ITMoneyBillingServiceCallback cb) {
        unregistered = callback == cb;
        callback = null;
        return unregistered;
    }

    @Override
    public void sendBalanceRequest(Bundle request) throws RemoteException {
        int amount = request.getInt("amount");
        Bundle answer = new Bundle();
        answer.putInt("balance", balance);
        answer.putInt("amount", amount);
        answer.putInt("remain", balance - amount);
        callback.onBalance(0, answer);
    }

    @Override
    public void sendBillingRequest(Bundle request) throws RemoteException {
        int amount = request.getInt("amount");
        boolean paid = amount > 0 && amount <= balance;
        if (paid) {
            balance -= amount;
        }
        Bundle answer = new Bundle();
        answer.putInt("amount", amount);
        answer.putInt("remain", balance);
        callback.onBillingState(paid ? 0 : 1, paid ? 0 : -1, amount, balance, paid ? "paid" : "unpaid", answer);
    }
}
