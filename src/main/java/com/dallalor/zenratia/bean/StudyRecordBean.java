package com.dallalor.zenratia.bean;

import java.util.List;

public class StudyRecordBean {

    //    lable	array	否	指数走势标签
//    value	array	否	指数走势值

    public List<Float> value;
    /**
     * value holds boxed Float, so unboxing a null entry throws.
     */
    public List<String> lable;
}
