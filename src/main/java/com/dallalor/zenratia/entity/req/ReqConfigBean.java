/*
 * Asks for configuration entries by a list of integer type codes.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqConfigBean {

    /**
     * type : [1,2,3,4]
     */

    public ArrayList<Integer> type;

}
