/*
 * Lists the ad providers, each with the name used in reports and the simple class name of its
 * module. getModule loads that class by reflection and calls its static getInstance. If any step
 * fails, it falls back to EmptyModule's instance. getTypeByName maps a name string back to a
 * constant.
 */
package com.quavoto.plugins.module;

import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.module.products.EmptyModule;
import com.quavoto.plugins.module.products.Module;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * @Function: 广告商分类
 **/
public enum SProduct {
    /**
     * EMPTY is the fallback for unknown names and for modules that fail to load.
     */
    EMPTY("", "EmptyModule"),  //默认值
    baidu("baidu", "BDModule"),
    duoku("duoku", "DoukuModule"),
    gdt("gdt", "GDTModule"),
    csj("csj", "TTModule"),
    vivo("vivo", "VivoModule"),
    mi("mi", "MIModule"),
    oppo("oppo", "OppoModule"),
    meizu("meizu", "MZModule"),
    qihoo("qihoo", "QihooModule"),
    domob("domob", "DomobModule"),
    m4399("m4399", "M4399Module");

    private String productName; //类型文本描述
    private String clsName; //模块类名

    SProduct(String _name, String _clsName) {
        productName = _name;
        clsName = _clsName;
    }

    /**
     * 获取子类（以实体类的方式）
     *
     * @return 返回模块实体对象
     */
    public Module getModule() {

        try {
            // The class is looked up under com.quavoto.module.products, which differs from this
            // enum's own package, and must have a static getInstance.
            Class<?> cls = Class.forName("com.quavoto.module.products." + clsName);
            // getDeclaredMethod finds only a method declared on that class itself, not an
            // inherited one.
            Method method = cls.getDeclaredMethod("getInstance");
            Module m = (Module) method.invoke(null);
            LogHelper.printE("m=" + m);
            return m;
        } catch (Exception e) {
            LogHelper.printE("getModule Exception: " + e.getMessage());
            // Covers a missing class, a missing method, a failed invoke and a failed cast alike.
            return EmptyModule.getInstance();
        }
    }

    /**
     * Lookup by constant name after lowercasing, e.g. "GDT" becomes "gdt" and resolves to gdt.
     * Unknown names and null end in the catch and yield EMPTY.
     */
    public static SProduct getTypeByName(String _name) {
        try {
            return SProduct.valueOf(_name.toLowerCase(Locale.getDefault()));
        } catch (Exception e) {
            e.printStackTrace();
            return SProduct.EMPTY;
        }
    }

    public String getProductName() {
        return productName;
    }
}
