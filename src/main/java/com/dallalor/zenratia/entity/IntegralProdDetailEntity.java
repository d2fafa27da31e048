package com.dallalor.zenratia.entity;

public class IntegralProdDetailEntity {
    /*
    "specs": [{
        "ID": "",
                "name": "32",
                "stock": 0,
                "salesNumber": 0,
                "mallID": "",
                "pointsPrice": 1,
                "exchangeNumber": 0
    }],
     */

    public ProdDetailInfo info;
}
