/*
 * Request that lists the collect IDs to delete, plus the base fields inherited from ReqBaseBean.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqDelCollectsBean extends ReqBaseBean {

    public ArrayList<String> collectIDs;

}
