/*
 * Static in-memory store of the ad config parsed from a JSON reply. It holds per-position rules,
 * per-product app credentials, per-type lists of ad units and a per-type choice between random and
 * priority selection. onGotConfig fills these maps and registers each playable product and type
 * pair with ModuleLoader, then starts loading. PluginHelp and PluginAPI read the maps through the
 * find methods. None of the maps is ever cleared, so a second onGotConfig adds more units to the
 * lists and overwrites position and filter entries.
 */
package com.quavoto.plugins;

import android.text.TextUtils;

import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.PosControlItem;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.EmptyModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件广告商数据存储与配置、广告位置数据存储与配置
 */
public class PluginControlDataCenter {
    /**
     * 各广告类型是否按概率筛选
     */
    private static HashMap<SType, Boolean> mFilterRate = new HashMap<>();
    /**
     * 广告商配置
     */
    private static HashMap<SProduct, ProductConfig> mProductsConfig = new HashMap<>();
    /**
     * 广告位配置
     */
    private static HashMap<SType, ArrayList<ControlItem>> mControlItemsByType = new HashMap<>();
    /**
     * 广告位置配置
     */
    private static HashMap<Integer, PosControlItem> mPosControlItems = new HashMap<>();

    /**
     * true means findNextPushItem picks a unit at random, weighted by mPriorityOrRate. false means
     * it picks the unit with the lowest weight.
     */
    private static void cacheFilterType(SType type, boolean filterByRate) {
        mFilterRate.put(type, filterByRate);
    }

    /**
     * Later calls for the same product overwrite the entry. onGotConfig only calls this when no
     * entry exists yet.
     */
    private static void cacheProductData(ProductConfig data) {
        mProductsConfig.put(data.mProduct, data);
    }

    /**
     * The list for a type is created the first time that type is seen. Units keep the JSON order
     * and duplicates are kept. The duplicates are filtered out only when units are looked up.
     */
    private static void cacheControlData(ControlItem data) {
        if(null ==data)return;
        if (!mControlItemsByType.containsKey(data.mType)) {
            mControlItemsByType.put(data.mType, new ArrayList<ControlItem>());
        }
        mControlItemsByType.get(data.mType).add(data);
    }

    private static void cachePosControlData(PosControlItem data) {
        mPosControlItems.put(data.mPosition, data);
    }

    /**
     * A type with no entry counts as priority selection.
     */
    public static boolean isFilterByRate(SType type) {
        if (mFilterRate.containsKey(type)) {
            return mFilterRate.get(type);
        }
        return false;
    }

    /**
     * Both the hit and the miss are logged at error level.
     */
    public static ProductConfig findProductCfg(SProduct product) {
        if (mProductsConfig.containsKey(product)) {
            LogHelper.printE(product+" findProductCfg success");
            return mProductsConfig.get(product);
        }
        LogHelper.printE(product+" findProductCfg fail");
        return null;
    }

    /**
     * Returns null when the type was never cached, and otherwise a list that may be empty. A unit
     * is kept only if it matches the product (EMPTY matches any), has a non-empty unit id that has
     * not been seen yet, has a real module, and, when checkLimit is set, is still under today's
     * limit. For example, if two units share the id "a", only the first one is kept, even if the
     * two come from different products.
     */
    public static ArrayList<ControlItem> findProductAllUnitsofType(SProduct product, SType type, boolean checkLimit) {
        if (!mControlItemsByType.containsKey(type)) return null;
        ArrayList<ControlItem> results = new ArrayList<>();
        ArrayList<String> units = new ArrayList<>();
        ArrayList<ControlItem> list = mControlItemsByType.get(type);
        ControlItem item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            LogHelper.printI("product="+product);
            LogHelper.printI("item.mProduct="+item.mProduct);
            LogHelper.printI("mUnitParam="+item.mUnitParam);
            LogHelper.printI("item.mProduct.getModule()="+item.mProduct.getModule());
            LogHelper.printI("checkLimit="+checkLimit);
            LogHelper.printI("PluginStatusControl.checkCanPlayToday(item)="+PluginStatusControl.checkCanPlayToday(item));
            if(
               (product == SProduct.EMPTY || item.mProduct == product) &&
               (!TextUtils.isEmpty(item.mUnitParam)) &&
               (!units.contains(item.mUnitParam)) &&
               (item.mProduct == SProduct.EMPTY || item.mProduct.getModule() != EmptyModule.getInstance()) &&
               (!checkLimit || PluginStatusControl.checkCanPlayToday(item))
            ){
                results.add(item);
                units.add(item.mUnitParam);
            }
        }
        return results;
    }

    public static PosControlItem findPosConfig(int position) {
        if (mPosControlItems == null) return null;
        if (!mPosControlItems.containsKey(position)) {
            return null;
        }
        return mPosControlItems.get(position);
    }

    /**接口回调函数
     */
    public static void onGotConfig(JSONObject retJson) {
        // A null reply leaves all stored config as it is.
        if(null == retJson) return;
        try {
            {//提取转列表
                // Position rules come from "convert". Each object there may produce several
                // PosControlItem entries, and an entry for a position that is already stored
                // replaces it.
                JSONArray posArray = retJson.optJSONArray("convert");
                if(posArray!=null&&posArray.length()>0){
                    JSONObject posItem;
                    for(int i = 0;i<posArray.length();++i){
                        posItem = posArray.getJSONObject(i);
                        List<PosControlItem> vals = PosControlItem.convertFromJson(posItem);
                        if(null==vals || vals.size() == 0) continue;
                        for(int j=0;j<vals.size();++j){
                            cachePosControlData(vals.get(j));
                        }
                    }
                }
            }
            JSONArray dataArray = retJson.optJSONArray("ad_detail");
            // A reply with no "ad_detail" returns here before ModuleLoader.startLoad. The position
            // rules are stored, but no loading is started.
            if(dataArray==null||dataArray.length()<=0) return;
            JSONObject json;
            for (int i = 0; i < dataArray.length(); ++i) {
                json = dataArray.getJSONObject(i);
                LogHelper.printI("json="+json.toString());
                // A missing "pop_type" defaults to 1, which means priority selection. Only 0 turns
                // on random selection for the types in this group.
                int popType = json.optInt("pop_type", 1);
                JSONArray poolArray = json.optJSONArray("list");
                if (null == poolArray||poolArray.length()==0) continue;
                for (int k = 0; k < poolArray.length(); ++k) {
                    JSONObject listItem = poolArray.getJSONObject(k);
                    if (null == listItem) continue;
                    LogHelper.printI("listItem="+listItem.toString());

                    try {
                        //确保广告平台是可执行的广告平台
                        SProduct product = SProduct.getTypeByName(listItem.optString("ad_source"));
                        // Entries whose "ad_source" has no known product, or whose "ad_type" has
                        // no known type, are skipped.
                        if (product == SProduct.EMPTY) continue;
                        //确保广告平台下的是可配置的广告类型
                        SType type = SType.getType(listItem.optInt("ad_type", -1));
                        if (type == SType.Fault) continue;
                        // The first entry seen for a product supplies its app id, key and reward.
                        // Different values in later entries for that product are ignored.
                        ProductConfig productCfg = findProductCfg(product);
                        if (null == productCfg) {
                            productCfg = new ProductConfig();
                            productCfg.mProduct = product;
                            productCfg.mAppId = listItem.optString("ad_app");
                            productCfg.mAppKey = listItem.optString("ad_key");
                            productCfg.mAppReward = listItem.optString("ad_reward");
                            cacheProductData(productCfg);
                        }
                        ControlItem controlItem = new ControlItem();
                        controlItem.mProduct = product;
                        controlItem.mType = type;
                        // A missing "ad_probable" or "ad_num" gives an empty string, and parseInt
                        // throws on it. The inner catch then drops only this unit. The product
                        // config cached above stays.
                        controlItem.mPriorityOrRate = Integer.parseInt(listItem.optString("ad_probable"));
                        controlItem.mUnitParam = listItem.optString("ad_unit");
                        controlItem.mMaxPlayTimeLimitToday = Integer.parseInt(listItem.optString("ad_num"));
                        controlItem.mPos = listItem.optString("ad_pos");
                        // The unit is cached even when today's limit is used up. Only the loader
                        // registration and the filter flag depend on the limit, so a type's flag
                        // comes from the last of its playable entries.
                        cacheControlData(controlItem);
                        if (PluginStatusControl.checkCanPlayToday(controlItem)) {
                            ModuleLoader.addProductToLoader(type, product);
                            cacheFilterType(type, popType == 0);
                        }else{
                            LogHelper.printI(""+controlItem+"   ==>已经没有播放的次数了, 不添加到缓存池");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogHelper.printI("onGotConfig 3");
            }
            // Loading starts only after every entry in the reply has been registered.
            ModuleLoader.startLoad();
        }catch(Exception e){
            LogHelper.printI("onGotConfig error: " + e.getMessage());
            LogHelper.printI("onGotConfig error: " + Arrays.deepToString(e.getStackTrace()));
            e.printStackTrace();
        }
    }
}
