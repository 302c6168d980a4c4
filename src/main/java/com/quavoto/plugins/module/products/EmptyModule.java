/*
 * Single shared Module for the EMPTY product that supports no ad type, is never load-ready and
 * loads nothing; the private constructor leaves getInstance as the only way to get it.
 */
package com.quavoto.plugins.module.products;

import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

public class EmptyModule extends Module {
    private static EmptyModule _instance = new EmptyModule();

    private EmptyModule() {
    }

    public static EmptyModule getInstance() {
        return _instance;
    }

    @Override
    public SProduct getProduct() {
        return SProduct.EMPTY;
    }

    @Override
    public boolean isLoadReady(ControlItem data) {
        return false;
    }



    @Override
    public boolean hasType(SType type) {
        return false;
    }

    @Override
    protected void loadAd(ControlItem data) {
    }
}
