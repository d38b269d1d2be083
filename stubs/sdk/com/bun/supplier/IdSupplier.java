// Stand-in for the OAID helper SDK's id supplier (outside SDK, not shipped with this project).
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}
