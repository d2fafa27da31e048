/*
 * One key-value config entry, both held as strings.
 */
package com.dallalor.zenratia.entity;

public class SysConfigEntity {

    /**
     * 键
     */
    public String objKey;
    /**
     * 值
     */
    public String objValue;
}
