/*
 * Callbacks for application-level events: proxy creation, base-context attachment and
 * configuration changes.
 */
package com.belnotec.yegameSdk.yegame;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);
}
