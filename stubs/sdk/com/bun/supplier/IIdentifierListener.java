// Stand-in for the OAID helper SDK's listener (outside SDK, not shipped with this project).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
