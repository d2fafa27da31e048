/*
 * Describes an error by a type plus either a code and message or a Throwable.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.entity.BaseEntity;
import com.dallalor.zenratia.entity.RespArrDataEntity;

public class LiveDataErrorBean {
    public String type;
    public String msg;
    public String code;
    public Throwable ex;



    public LiveDataErrorBean() {
    }

    /**
     * Leaves ex null.
     */
    public LiveDataErrorBean(String type, String code, String msg) {
        this.type = type;
        this.code = code;
        this.msg = msg;
    }
    /**
     * Leaves code and msg null, so readers must check which form they got.
     */
    public LiveDataErrorBean(String type, Throwable ex) {
        this.type = type;
        this.ex = ex;
    }
    /**
     * Takes code and message from the entity; a null baseEntity throws NullPointerException.
     */
    public LiveDataErrorBean(String type, BaseEntity baseEntity) {
        this(type, baseEntity.code, baseEntity.message);
    }
    /**
     * Same as the constructor above, but for an array response.
     */
    public LiveDataErrorBean(String type, RespArrDataEntity arrBaseEntity) {
        this(type, arrBaseEntity.code, arrBaseEntity.message);
    }
}
