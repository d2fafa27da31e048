/*
 * Removes collected items of one type, given their target IDs.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqDelCollectBean {



    /**
     * type : 1
     * targetID : ["1","1"]
     */

    public int type;
    public ArrayList<String> targetID;
}
