package com.sdk;

import com.sdk.inner.platform.IListener;

/**
 * The listener a game hands to ChannelSDK.wdSetListener; its callbacks are those of IListener.
 */
public interface ChannelListener extends IListener {
}
