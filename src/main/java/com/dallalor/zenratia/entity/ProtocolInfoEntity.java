package com.dallalor.zenratia.entity;

/**
 * 协议
 */
public class ProtocolInfoEntity {

    /**
     * 表介绍表内容
     */
    public String content;
    /**
     * 编辑时间
     */
    public String createdAt;

}
