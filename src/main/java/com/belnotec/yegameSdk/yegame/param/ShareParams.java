package com.belnotec.yegameSdk.yegame.param;

/**
 * 分享参数（当前渠道不支持分享，只作传递）
 */
public class ShareParams {
}
