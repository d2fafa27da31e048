/*
 * Describes one menu cell: a display name, a type key from the constants below, a drawable
 * resource and a tip count.
 */
package com.dallalor.zenratia.bean;

import androidx.annotation.DrawableRes;

public class MeCellInfo {
    /**
     * The type keys are Strings, so compare them with equals.
     */
    public static final String TYPE_ADDRESS = "address";
    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_CART = "cart";
    public static final String TYPE_MOCK = "mock";
    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_KEFU = "kefu";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_FORM = "form";
    public static final String TYPE_ESIGN = "esign";

    public static final String TYPE_ORDER = "order";

    public static final String TYPE_OFFICE_INFO = "office_info";
    public static final String TYPE_SCORE_SHOP = "score_shop";
    public static final String TYPE_SHARE = "share";

    public String name;
    public String type;
   @DrawableRes  public int drawableID;
    public int tipNumber;

    public MeCellInfo() {
    }

    /**
     * tipNumber stays 0 here and has to be set afterwards.
     */
    public MeCellInfo(String name, String type, @DrawableRes int drawableID) {
        this.name = name;
        this.type = type;
        this.drawableID = drawableID;
    }
}
