/*
 * Two string lists and a picture string, with no logic.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class GiftPackageBean {

    public ArrayList<String> giftCoupons;
    public ArrayList<String> giftProducts;
    public String activityPicture;

}
