/*
 * Wraps a response as a string code, two message fields, a generic data payload and a list of
 * server callbacks; isSuccess decides success by the code alone.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *  实体类
 */
public class BaseEntity<T> {
    public String code;
    /**
     *  新接口用msg，老接口用message
     */
    public String msg;
    public String message;
    public T data;
    /**
     *  新接口新增的字段，服务器返回的待执行的业务
     */
    public ArrayList<NetCallbackEntity> callback;

    /**
     * Returns true only for code "200", and a null code gives false. On failure it also empties
     * data in place when data is a List or a PageDataEntity's inner list, so callers see no stale
     * items.
     */
    public boolean isSuccess(){
        if("200".equals(code)){
            return true;
        }else{
            if(data!=null){
                if(data instanceof List){
                    List data2 = (List) data;
                    if(data2.size()>0){
                        data2.clear();
                    }
                }else if(data instanceof PageDataEntity){
                    PageDataEntity _data = (PageDataEntity) this.data;
                    if(_data.data!=null&&_data.data.size()>0){
                        _data.data.clear();
                    }
                }
            }
            return false;
        }
    }
    @Override
    public String toString() {
        return "BaseEntity{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
