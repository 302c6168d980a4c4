package com.quavoto.plugins.item;

import com.quavoto.plugins.module.SProduct;

/**
 * App credentials of one ad vendor.
 */
public class ProductConfig {
    public SProduct mProduct;
    public String mAppId;
    public String mAppKey;
    public String mAppReward;
}
