// Stand-in for the Kuaishou monitor SDK's OAID listener (outside SDK, not shipped with this project).
package com.kwai.monitor.log;

public interface OAIDListener {

    void OnOAIDValid(String oaid);
}
