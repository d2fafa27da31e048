/*
 * Holds one agreement record tied to an order, with its flow ID, file source, template name and
 * state.
 */
package com.dallalor.zenratia.bean;

public class AgreementBean {
    public String ID;
    public String orderID;
    public String flowId;
    public String aliyunSrc;
    public String esignTemplateName;
    public int state;
}
