// Stand-in for the AppLog (Ocean Engine) SDK's OAID observer (outside SDK, not shipped with this project).
package com.bytedance.applog;

public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
    }
}
