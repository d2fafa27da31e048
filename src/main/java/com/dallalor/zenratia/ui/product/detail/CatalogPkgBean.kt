/*
 * Holds one catalog package: an outline group count plus six separate nullable lists of catalog
 * groups, one per content kind. Nothing here derives groupCount from the lists, and each list may
 * be null or empty.
 */
package com.dallalor.zenratia.ui.product.detail

import com.dallalor.zenratia.bean.CatalogGroupBean

import java.util.ArrayList

class CatalogPkgBean {
    var groupCount: Int = 0                         //大纲组数

    var products: ArrayList<CatalogGroupBean>? = null           //教程内容
    var lives: ArrayList<CatalogGroupBean>? = null              //直播内容
    var papers: ArrayList<CatalogGroupBean>? = null             //考试题
    var videos: ArrayList<CatalogGroupBean>? = null             //试听内容,已完结的直播内容
    var documents: ArrayList<CatalogGroupBean>? = null          //文档内容
    var datas: ArrayList<CatalogGroupBean>? = null              //资料内容
}
