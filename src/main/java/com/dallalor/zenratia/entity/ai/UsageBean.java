/*
 * Lists per-model token usage records for one AI response.
 */
package com.dallalor.zenratia.entity.ai;

import java.util.ArrayList;

public class UsageBean {
    public ArrayList<ModelBean> models;
}
