/*
 * Receives the Alipay client's reply intent, passes it to the shared AlipayClientManager and
 * closes at once; its translucent theme, set before super.onCreate, keeps it from showing.
 */
package cn.sharesdk.alipay.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent);
        super.onCreate(savedInstanceState);
        AlipayClientManager.getInstance().handleIntent(getIntent());
        finish();
    }

    protected void onNewIntent(Intent intent) {
        // Covers the case where an existing instance receives the reply instead of a new one being
        // created.
        super.onNewIntent(intent);
        AlipayClientManager.getInstance().handleIntent(intent);
        finish();
    }

}
