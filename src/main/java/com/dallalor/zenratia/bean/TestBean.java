/*
 * Empty class with no fields or methods.
 */
package com.dallalor.zenratia.bean;

public class TestBean {
}
