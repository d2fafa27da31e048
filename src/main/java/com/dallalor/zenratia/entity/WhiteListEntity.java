package com.dallalor.zenratia.entity;

/**
 * Primitive boolean, so an absent value reads false, meaning not listed.
 */
public class WhiteListEntity {

    /**
     * 是否在白名单里
     * true:在
     * false:不在
     */
    public boolean verify;
}
