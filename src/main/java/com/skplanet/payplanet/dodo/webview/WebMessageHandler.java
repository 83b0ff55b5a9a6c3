/*
 * Moves web commands and results onto the thread of this Handler's looper. requestCommand and
 * takeit can be called from any thread; they only post Messages, and handleMessage then loads URLs
 * into the IapWeb WebView or forwards the result to the ResultReceiver. setResultReceiver must be
 * called before a result arrives, or the result is dropped and the web screen stays open.
 */
package com.skplanet.payplanet.dodo.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.skplanet.dodo.IapWeb;
import com.skplanet.payplanet.dodo.webview.intr.WebCommandListener;

public final class WebMessageHandler
        extends Handler
        implements WebCommandListener
{
    private IapWeb web;


		public static final int MSG_A2W = 101;
		public static final int MSG_W2R = 201;

		public static final int MSG_W2T_BALANCE_REQUEST = 301;
		public static final int MSG_T2W_BALANCE_RESPONSE = 302;

		public static final int MSG_W2T_BILLING_REQUEST = 311;
		public static final int MSG_T2W_BILLING_RESPONSE = 312;

    /**
     * Stays null until setResultReceiver is called; while null, MSG_W2R messages are ignored.
     */
    private ResultReceiver resultReceiver = null;


    public WebMessageHandler(IapWeb web) {
        this.web = web;
    }




    public final void setResultReceiver(ResultReceiver rr)
    {
        this.resultReceiver = rr;
    }
    @Override
    public final void takeit(int resultCode, Bundle resultData)
    {
        // The result code travels in arg1 and the Bundle as message data.
        Message msg = obtainMessage(MSG_W2R, resultCode, 0);
        msg.setData(resultData);
        msg.sendToTarget();
    }

    @Override
    public final void requestCommand(int cmd, String param)
    {
        // Only the A2W, balance-request and billing-request codes are queued; any other command is
        // ignored.
        switch (cmd)
        {


            case MSG_A2W:
            {
                obtainMessage(MSG_A2W, param).sendToTarget();
                break;
            }



            case MSG_W2T_BALANCE_REQUEST:
            {
                obtainMessage(MSG_W2T_BALANCE_REQUEST, param).sendToTarget();
                break;
            }
            case MSG_W2T_BILLING_REQUEST:
            {
                obtainMessage(MSG_W2T_BILLING_REQUEST, param).sendToTarget();
            }
            default:
                break;
        }
    }


    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {


            case MSG_A2W:
            {
                // The URL comes from the param string that requestCommand stored as msg.obj.
                String url = (String)msg.obj;
                web.getWebView().loadUrl(url);
                break;
            }
            case MSG_W2R:
            {
                if (this.resultReceiver != null)
                {
                    int resultCode = msg.arg1;
                    Bundle resultData = msg.getData();
                    this.resultReceiver.send(resultCode, resultData);
                    // The web screen is closed only after the receiver has been sent the result.
                    web.finish();
                }
                break;
            }
            default:
                break;
        }
    }
}
