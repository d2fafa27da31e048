/*
 * One study record for a video, live session, document or task, carrying a position, a duration
 * and a record time.
 */
package com.dallalor.zenratia.entity.req;

public class ReqStudyFlowBean {

    /**
     * flowID : 12128086g98y9591ghb76
     * flowStartTime :
     * prodID : 1212
     * prodSpecsDetailID : 1
     * videoID : 1
     * liveID : 1
     * documentID : 1
     * videoLength : 1
     * videoAnchor : 0
     * duration : 0
     * channelID : 1
     * device : android
     * recordTime : 1212120rjt120-=9-9568
     * taskID : 1
     */

    public String flowID;
    public String flowStartTime;
    public String prodID;
    public String prodSpecsDetailID;
    public String videoID;
    public String liveID;
    public String documentID;
    /**
     * videoLength and videoAnchor are boxed Integers, so they may be null, unlike duration, which
     * is an int and defaults to 0.
     */
    public Integer videoLength;
    public Integer videoAnchor;
    public int duration;
    public String channelID;
    public String device = "android";
    /**
     * Boxed Long, so it may be null when no time has been set.
     */
    public Long recordTime;
    public String taskID;

    /**
     * Builds a new bean and copies every field except device, which keeps its default "android".
     * All copied values are Strings, boxed numbers or primitives, and the first two are immutable,
     * so the copy shares no state that can change.
     */
    public ReqStudyFlowBean copyOne() {
        ReqStudyFlowBean result = new ReqStudyFlowBean();
        result.flowID = flowID;
        result.flowStartTime = flowStartTime;
        result.prodID = prodID;
        result.prodSpecsDetailID = prodSpecsDetailID;
        result.videoID = videoID;
        result.liveID = liveID;
        result.documentID = documentID;
        result.videoLength = videoLength;
        result.videoAnchor = videoAnchor;
        result.duration = duration;
        result.channelID = channelID;
        result.recordTime = recordTime;
        result.taskID = taskID;
        return result;
    }

    /**
     * Lists every field, device included; string fields are quoted except taskID.
     */
    @Override
    public String toString() {
        return "ReqStudyFlowBean{" +
                "flowID='" + flowID + '\'' +
                ", flowStartTime='" + flowStartTime + '\'' +
                ", prodID='" + prodID + '\'' +
                ", prodSpecsDetailID='" + prodSpecsDetailID + '\'' +
                ", videoID='" + videoID + '\'' +
                ", liveID='" + liveID + '\'' +
                ", documentID='" + documentID + '\'' +
                ", videoLength=" + videoLength +
                ", videoAnchor=" + videoAnchor +
                ", duration=" + duration +
                ", channelID='" + channelID + '\'' +
                ", device='" + device + '\'' +
                ", recordTime=" + recordTime +
                ", taskID=" + taskID +
                '}';
    }
}
