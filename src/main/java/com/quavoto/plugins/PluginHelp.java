/*
 * Read-only queries over PluginControlDataCenter and the product modules' load state. They answer
 * whether a type, or a type from one product, has a loaded unit, which unit should play next at a
 * position, and whether a position has any usable unit config. findNextPushItem keeps only the
 * units that are ready and allowed at the position. It then chooses among them either at random by
 * rate or by lowest weight, following the type's filter flag.
 */
package com.quavoto.plugins;

import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.EmptyModule;
import com.quavoto.plugins.module.products.Module;

import java.util.ArrayList;
import java.util.Random;

/**
 * 广告内部调用
 */
public class PluginHelp {

    /**
     * True only when the product has a real module and a stored product config, and at least one
     * of its units that is under today's limit reports isLoadReady.
     */
    public static boolean checkCanPlay(SProduct product, SType type) {
        if (product == SProduct.EMPTY) return false;
        if (type == SType.Fault) return false;
        //只有能执行的渠道才能填加
        final Module module = product.getModule();
        if (module == null) return false;
        if (module == EmptyModule.getInstance()) return false;
        ProductConfig productConfig = PluginControlDataCenter.findProductCfg(product);
        if (productConfig == null) return false;

        ArrayList<ControlItem> units = PluginControlDataCenter.findProductAllUnitsofType(product, type, true);
        if (units == null || units.isEmpty()) return false;
        ControlItem unit;
        for (int i = 0; i < units.size(); ++i) {
            unit = units.get(i);
            if (module.isLoadReady(unit)) return true;
        }
        return false;
    }

    /**
     * Same readiness check as above, but across all products, stopping at the first loaded unit.
     */
    public static boolean checkCanPlay(SType type) {
        if (type == SType.Fault) return false;
        ArrayList<ControlItem> units = PluginControlDataCenter.findProductAllUnitsofType(SProduct.EMPTY, type, true);
        if (units == null || units.isEmpty()) return false;
        ControlItem unit;
        Module module;
        for (int i = 0; i < units.size(); ++i) {
            unit = units.get(i);
            module = unit.mProduct.getModule();
            if (module == null || module == EmptyModule.getInstance()) return false;
            if (module.isLoadReady(unit)) return true;
        }
        return false;
    }

    /**
     * 在广告位置找到下一个预载的广告
     */
    public static ControlItem findNextPushItem(int position, SProduct product, SType type, boolean playImmediate) {
        // Integer.MAX_VALUE as the position turns off the position check. Passing EMPTY as the
        // product lets units from any product take part.
        if (type == SType.Fault) return null;
        ArrayList<ControlItem> units = PluginControlDataCenter.findProductAllUnitsofType(product, type, true);
        if (units == null || units.isEmpty()) return null;
        ArrayList<ControlItem> tmp = new ArrayList<>();
        ControlItem unit;
        for (int i = 0; i < units.size(); ++i) {
            unit = units.get(i);
            //如果有产商要求的话，其他产商的广告ControlItem也会被忽略掉
            if (product != SProduct.EMPTY && product != unit.mProduct) continue;
            if (position != Integer.MAX_VALUE && !unit.checkCanUseInPos(position)) {
                LogHelper.printI("不能在位置:" + position + " 使用广告配置:" + unit.mProduct + ", " + unit.mType + ", " + unit.mUnitParam + ", " + unit.mPos);
                continue;
            }
            Module module = unit.mProduct.getModule();
            if (module == null) continue;
            if (module == EmptyModule.getInstance()) continue;//找不到适配的module的直接放弃
            // Only units whose module reports them as loaded can be chosen.
            if (module.isLoadReady(unit)) {
                LogHelper.printI("[" + unit.mProduct + ", " + unit.mType + ", " + position + "] isReady");
                tmp.add(unit);
            } else {
                LogHelper.printI("[" + unit.mProduct + ", " + unit.mType + ", " + position + "] not Ready");
            }
        }
        if (tmp.isEmpty()) return null;
        //如果配置了按照概率执行则概率执行
        if (PluginControlDataCenter.isFilterByRate(type)) {
            LogHelper.printI("filter by rate");
            int totalRate = 0;
            for (int i = 0; i < tmp.size(); ++i) {
                totalRate += tmp.get(i).mPriorityOrRate;
            }
            if (totalRate <= 0) return null;
            Random randomer = new Random();
            int rand = randomer.nextInt(totalRate);
            int tempRate = 0;
            ControlItem ci;
            for (int i = 0; i < tmp.size(); ++i) {
                ci = tmp.get(i);
                tempRate += ci.mPriorityOrRate;
                if (rand < tempRate) return ci;
            }
        } else {//使用权重的情况，再寻找到权重最小的元素作为执行元素，每执行一次权重增幅
            // Priority mode picks the ready unit with the lowest mWeight, and on a tie the
            // earliest one. The start value 9999 means a unit whose weight is 9999 or more is
            // never picked.
            LogHelper.printI("filter by priority");
            ControlItem minWeightItem = null;
            int minWeight = 9999;
            ControlItem ci;
            for (int i = 0; i < tmp.size(); ++i) {
                ci = tmp.get(i);
                LogHelper.printI(ci.mWeight + ", " + minWeight);
                if (ci.mWeight < minWeight) {
                    minWeightItem = ci;
                    minWeight = ci.mWeight;
                }
            }
            // Raising the chosen unit's weight makes repeated calls rotate. For example, weights 0
            // and 0 pick the first unit, which becomes 1, and the next call picks the second.
            // Calls with playImmediate false leave the weights unchanged.
            if (playImmediate && minWeightItem != null) minWeightItem.mWeight++;
            return minWeightItem;
        }
        return null;
    }


    /**
     * Checks only the position config and today's limits. It does not check whether any unit is
     * loaded, so true does not mean an ad can play right now.
     */
    public static boolean checkCanPlayAtPosition(int position, SType type) {

        if (type == SType.Fault) return false;
        ArrayList<ControlItem> units = PluginControlDataCenter.findProductAllUnitsofType(SProduct.EMPTY, type, true);
        if (units == null || units.isEmpty()) return false;
        //广告类型滤过完成后开始进行广告位置滤过
        ControlItem unit;
        for (int i = 0; i < units.size(); ++i) {
            unit = units.get(i);
            if (!unit.checkCanUseInPos(position)) continue;//根据广告位置配置情况过滤掉某些广告
            return true;
        }
        return false;

    }
}
