/*
 * A class's name, ID, current and maximum head counts, check flag and creation time.
 */
package com.dallalor.zenratia.entity;

public class ClassInfo {
    public String className;
    public String classID;
    public int actualNumber;
    public int maxNumber;
    public boolean check;
    public String createdAt;
}
