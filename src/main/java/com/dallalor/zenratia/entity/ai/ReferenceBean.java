package com.dallalor.zenratia.entity.ai;

public class ReferenceBean {


    /**
     * doc_id : 1760632535
     * doc_name : 02低年段-提高孩子专注力篇第二讲
     * index_id : 958e45803908f4bb999fb8e80987666c
     * text : 应对孩子干扰分、成绩波动大的5个策略
     * title : 
     */
    public String doc_id;
    public String doc_name;
    public String index_id;
    public String text;
    /**
     * Can arrive empty, as the sample shows, so don't rely on it for display.
     */
    public String title;


}
