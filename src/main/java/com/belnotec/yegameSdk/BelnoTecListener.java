/*
 * Marker type the game shell implements to receive the IListener callbacks, adding no members of
 * its own.
 */
package com.belnotec.yegameSdk;

import com.belnotec.yegameSdk.yegame.IListener;

public interface BelnoTecListener extends IListener {
}
