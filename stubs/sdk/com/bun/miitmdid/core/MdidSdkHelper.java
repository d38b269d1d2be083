// Stand-in for the OAID helper SDK (outside SDK, not shipped with this project). It acts as a
// device without OAID support: the listener is called back on another thread with an empty OAID,
// so the caller falls back to its own device id.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean logEnabled, final IIdentifierListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(false, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return "";
                    }
                });
            }
        }).start();
    }
}
