/*
 * Upload response: a status code and message as strings, plus file data holding a list of names,
 * an ID and a URL.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class UploadBean {
    public String code;
    public String msg;
    public FileDataBean data;
    static public class FileDataBean{
        public ArrayList<String>  name;
        public String ID;
        public String url;
    }

}
