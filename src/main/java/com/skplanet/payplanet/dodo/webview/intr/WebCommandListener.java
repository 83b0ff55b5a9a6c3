package com.skplanet.payplanet.dodo.webview.intr;

import android.os.Bundle;

/**
 * Takes commands for the page and the result for the app.
 */
public interface WebCommandListener {
	void requestCommand(int cmd, String param);

	void takeit(int resultCode, Bundle resultData);
}
