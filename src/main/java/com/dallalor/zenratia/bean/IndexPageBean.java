/*
 * Index data: a CitiesBean with top and full city lists, plus product filters.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class IndexPageBean {

    public CitiesBean cities;
    public List<ProductFilterBean> productFilter;

    public static class CitiesBean {
        public List<CityBean> topCitys;
        public List<CityBean> citys;
    }

}
