/*
 * Queues products per ad type and initializes them one at a time. addProductToLoader fills the
 * queue and keeps only products whose module exists, differs from EmptyModule and supports the
 * type. startLoad then, on the main thread, starts one chain for each type except Fault and
 * OpenScreen. Each chain removes the head product and moves to the next once that product's module
 * reports initialization done. The queue is therefore consumed, and products must be added again
 * before another load.
 */
package com.quavoto.plugins;

import com.quavoto.plugin.helper.GlobalHandler;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.callbacks.BooleanResultCB;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.EmptyModule;
import com.quavoto.plugins.module.products.Module;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleLoader{
    private static HashMap<SType,ArrayList<SProduct>> loaderPool = new HashMap<>();

    public static void addProductToLoader(SType type,SProduct product){
        if(!loaderPool.containsKey(type))
            loaderPool.put(type,new ArrayList<SProduct>());

        // A product is queued at most once per type; a repeat add returns before any module
        // checks.
        if(loaderPool.get(type).contains(product)) return;

        Module module = product.getModule();
        if(module == null || module == EmptyModule.getInstance()){
            LogHelper.printI(product + " 模块代码未找到，忽略");
            return;
        }

        if(!module.hasType(type)){
            LogHelper.printI(product + " 没有广告类型:" + type + " 忽略");
            return;
        }

        loaderPool.get(type).add(product);
    }

    public static void startLoad(){

        LogHelper.printI("开始加载广告");

        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                doStartLoadLogic();
            }
        });
    }

    private static void doStartLoadLogic(){
        SType[] types = SType.values();
        for(int i = 0; i < types.length; i++){
            if(types[i] == SType.Fault || types[i] == SType.OpenScreen)
                continue;

            LogHelper.printI("开始加载广告类型:" + types[i]);

            initByType(types[i]);
        }
    }

    /**
     * Always returns the head of the queue, so products initialize in the order they were added.
     */
    private static SProduct getNextChannel(SType type){
        if(!loaderPool.containsKey(type)){
            return SProduct.EMPTY;
        }

        if(loaderPool.get(type).size() == 0){
            return SProduct.EMPTY;
        }

        return loaderPool.get(type).get(0);

    }

    private static void initByType(final SType type){
        LogHelper.printI(type + " initByType");

        final SProduct product = getNextChannel(type);
        if(product == SProduct.EMPTY){
            LogHelper.printI(type + " 初始化结束");
            return;
        }

        // Removing the product before initializing it is what advances the chain; without the
        // removal the same product would be picked every time.
        boolean ret = loaderPool.get(type).remove(product);
        LogHelper.printI("["+product+", "+type+"] remove:" + ret + ", " + loaderPool.get(type).size());

        ArrayList<ControlItem> items = PluginControlDataCenter.findProductAllUnitsofType(product,type,true);
        // When no unit is left playable today, the product is skipped and the chain goes straight
        // on to the next one.
        if(items == null || items.isEmpty()){
            LogHelper.printI(product+", "+type + " 当日已经没有可播放次数，忽略");
            initByType(type);
            return;
        }

        LogHelper.printI(product +", "+ type + " 开始加载");
        product.getModule().doInitProduct(type, new BooleanResultCB(){
            @Override
            public void OnResult(boolean value) {
                LogHelper.printI(product +", "+ type + " 初始化完成 >>> " + value);
                // The next product starts only after this callback; a module that never calls back
                // halts the chain for this type.
                initByType(type);
            }
        });

    }
}
