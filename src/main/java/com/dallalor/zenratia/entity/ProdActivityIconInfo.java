/*
 * Holds the daily activity icon data of a product.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.ActivityIconInfo;

public class ProdActivityIconInfo {

    /**
     * 日常活动
     */
    public ActivityIconInfo daily;

    /**
     * Creates daily up front so the field is non-null after construction.
     */
    public ProdActivityIconInfo() {
        daily = new ActivityIconInfo();
    }
}
