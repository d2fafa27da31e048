/*
 * Gives an ArrayList of CatalogGroupBean its own class name and adds no members.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class CatalogList extends ArrayList<CatalogGroupBean> {
}
