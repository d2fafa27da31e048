/*
 * Holds a live session of a product: name, logo, times, status, channel, type and main lecturers.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class ProdLiveBean {

    public String prodID;
    public String ID;
    public String liveName;
    public String logo;
    public String beginHourTime;

    public String beginTime;
    public int livingStatus;
    public String channelID;
    public String liveType;
    public List<TeacherBean> mainLecturer;
}
