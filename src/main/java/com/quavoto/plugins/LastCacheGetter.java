/*
 * Rebuilds ad settings from the last saved configuration JSON and serves lookups from four static
 * maps. doInit parses the string stored under last_config and fills per-position controls,
 * per-product app credentials, per-type lists of control items and a per-type rate-filter flag;
 * the finder methods only read those maps. Nothing is ever cleared, so doInit should run once,
 * before any lookup; a second run appends every control item again.
 */
package com.quavoto.plugins;

import android.text.TextUtils;

import com.quavoto.plugin.helper.SpUtils;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.PosControlItem;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.EmptyModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastCacheGetter {

    /**
     * Per ad type, true when the type's pool was configured with pop_type 0; it is written only
     * for types that have an item still playable today.
     */
    private static HashMap<SType,Boolean> mFilterRate = new HashMap<>();
    /**
     * One config per product; the first list entry seen for a product supplies its app id, key and
     * reward.
     */
    private static HashMap<SProduct,ProductConfig> mProductsConfig = new HashMap<>();
    /**
     * All control items of a type, in config order, including ones already exhausted today.
     */
    private static HashMap<SType,ArrayList<ControlItem>> mControlItemsByType = new HashMap<>();
    private static HashMap<Integer,PosControlItem> mPosControlItems = new HashMap<>();

    private static void cacheFilterType(SType type,boolean filterByRate){
        mFilterRate.put(type,filterByRate);
    }


    private static void cacheProductData(ProductConfig data){
        mProductsConfig.put(data.mProduct,data);

    }

    /**
     * Groups items by type and creates each type's list on first use; null items are ignored.
     */
    private static void cacheControlData(ControlItem data){
        if(data == null)
            return;
        if(!mControlItemsByType.containsKey(data.mType)){
            mControlItemsByType.put(data.mType,new ArrayList<ControlItem>());
        }

        mControlItemsByType.get(data.mType).add(data);
    }

    /**
     * Keyed by position, so a later item for the same position replaces the earlier one.
     */
    private static void cachePosControlData(PosControlItem data){
        mPosControlItems.put(data.mPosition,data);
    }

    /**
     * Unknown types default to false.
     */
    public static boolean isFilterByRate(SType type){
        if(mFilterRate.containsKey(type))
            return mFilterRate.get(type);

        return false;
    }

    public static ProductConfig findProductCfg(SProduct product){
        if(mProductsConfig.containsKey(product)){
            LogHelper.printE(product + " findProductCfg success");
            return mProductsConfig.get(product);
        }

        LogHelper.printE(product + " findProductCfg fail");

        return null;
    }

    /**
     * Returns null when the type was never cached, otherwise a list that may be empty. Passing
     * SProduct.EMPTY as the product matches items of every product. Once an item with a unit id is
     * accepted, later items with the same unit id are dropped. Items with an empty unit id or
     * whose module is EmptyModule are skipped. With checkLimit true, items that
     * PluginStatusControl reports as out of plays today are skipped as well.
     */
    public static ArrayList<ControlItem> findProductAllUnitsofType(SProduct product ,SType type,boolean checkLimit){
        if(!mControlItemsByType.containsKey(type))
            return null;

        ArrayList<ControlItem> results = new ArrayList<>();
        ArrayList<String> units = new ArrayList<>();
        ArrayList<ControlItem> list = mControlItemsByType.get(type);
        ControlItem item;
        for(int i = 0; i < list.size(); i++){
            item = list.get(i);
            LogHelper.printI("cache product=" + product);
            LogHelper.printI("cache item.mProduct=" + item.mProduct);
            LogHelper.printI("cache mUnitParam=" + item.mUnitParam);
            LogHelper.printI("cache item.mProduct.getModule()=" + item.mProduct.getModule());
            LogHelper.printI("cache checkLimit=" + checkLimit);
            LogHelper.printI("cache PluginStatusControl.checkCanPlayToday(item)=" + PluginStatusControl.checkCanPlayToday(item));

            if(
                    (product == SProduct.EMPTY || item.mProduct == product) &&
                            !TextUtils.isEmpty(item.mUnitParam) &&
                            !units.contains(item.mUnitParam) &&
                            (item.mProduct == SProduct.EMPTY || item.mProduct.getModule() != EmptyModule.getInstance())&&
                            (!checkLimit || PluginStatusControl.checkCanPlayToday(item))){
                results.add(item);
                units.add(item.mUnitParam);
            }
        }

        return results;
    }

    public static void doInit(){
        LogHelper.printI("doInit");

        try{
            String json = SpUtils.getStringFromSp("last_config","");
            LogHelper.printI("last_config=" + json);
            // With no saved config, the caches stay empty.
            if(TextUtils.isEmpty(json)) return;

            JSONObject retAll = new JSONObject(json);
            // If data is missing, retJson is null and the next line throws; the catch below then
            // ends parsing with the caches still empty.
            JSONObject retJson = retAll.optJSONObject("data");
            LogHelper.printI("cache retJson=" + retJson);

            JSONArray posArray = retJson.optJSONArray("convert");
            if(posArray != null && posArray.length() > 0){
                List<PosControlItem> vals;
                for(int i = 0; i < posArray.length(); i++){
                    JSONObject posItem = posArray.getJSONObject(i);
                    vals = PosControlItem.convertFromJson(posItem);
                    if(vals == null || vals.size() == 0)
                        continue;

                    for(int j = 0; j < vals.size(); j++){
                        LastCacheGetter.cachePosControlData(vals.get(j));
                    }
                }
            }

            // Position controls are cached before this point, so they are kept even when ad_detail
            // is absent.
            JSONArray dataArray = retJson.optJSONArray("ad_detail");
            if(dataArray == null || dataArray.length() <= 0)
            {
                return;
            }
            for(int i = 0; i < dataArray.length(); i++){
                JSONObject detail = dataArray.getJSONObject(i);
                // pop_type defaults to 1, which records the type as not filtered by rate.
                int popType = detail.optInt("pop_type",1);

                JSONArray poolArray = detail.optJSONArray("list");
                if(poolArray == null || poolArray.length() == 0)
                {
                    continue;
                }
                for(int k = 0; k < poolArray.length(); k++){
                    JSONObject listItem = poolArray.getJSONObject(k);
                    LogHelper.printE("cache list item >> " + listItem);
                    if(listItem == null){
                        continue;
                    }
                    SProduct product = SProduct.getTypeByName(listItem.optString("ad_source"));
                    LogHelper.printE("cache list product >> " + product);
                    // Entries with an unknown source or ad type are skipped without caching
                    // anything.
                    if(product == SProduct.EMPTY){
                        continue;
                    }
                    SType type = SType.getType(listItem.optInt("ad_type",-1));
                    LogHelper.printE("cache list type >> " + type);
                    if(type == SType.Fault){
                        continue;
                    }
                    // Only the first entry for a product creates its config; later entries reuse
                    // it, so their ad_app, ad_key and ad_reward are ignored.
                    ProductConfig productCfg = findProductCfg(product);
                    if (productCfg == null){
                        productCfg = new ProductConfig();
                        productCfg.mProduct = product;
                        productCfg.mAppId = listItem.optString("ad_app");
                        productCfg.mAppKey = listItem.optString("ad_key");
                        productCfg.mAppReward = listItem.optString("ad_reward");
                        LastCacheGetter.cacheProductData(productCfg);
                    }
                    ControlItem controlItem = new ControlItem();
                    controlItem.mProduct = product;
                    controlItem.mType = type;
                    // Integer.parseInt throws on a missing or non-numeric ad_probable or ad_num;
                    // the outer catch then stops parsing and keeps whatever was cached up to that
                    // entry.
                    controlItem.mPriorityOrRate = Integer.parseInt(listItem.optString("ad_probable"));
                    controlItem.mUnitParam = listItem.optString("ad_unit");
                    controlItem.mMaxPlayTimeLimitToday = Integer.parseInt(listItem.optString("ad_num"));
                    controlItem.mPos = listItem.optString("ad_pos");

                    // The item is cached before the daily check, so exhausted items still reach
                    // findProductAllUnitsofType.
                    LastCacheGetter.cacheControlData(controlItem);

                    if(!PluginStatusControl.checkCanPlayToday(controlItem)){
                        LogHelper.printI(controlItem + "   ==>" + "已经没有播放的次数了, 不添加到缓存池");
                        continue;
                    }

                    // When a type has several playable entries, the pop_type of the pool holding
                    // the last one decides the flag.
                    LastCacheGetter.cacheFilterType(type,popType == 0);
                }
                LogHelper.printI("onGotConfig 3");
            }
        } catch (Exception e) {
            LogHelper.printI("onGotConfig error: " + e.getMessage());
            e.printStackTrace();
        }

    }

}
