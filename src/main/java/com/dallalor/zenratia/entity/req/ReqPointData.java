/*
 * Records a named tracking point; customerID defaults to "0" and the platform name is fixed.
 */
package com.dallalor.zenratia.entity.req;

public class ReqPointData {


    /**
     * customerID : 20200821
     * pointName : 相似判定
     */

    public String customerID = "0";
    public String pointName;
    public String platformName = "易学仕";
}
