/*
 * Identifies a student's homework, its exercise source, flow and submission type.
 */
package com.dallalor.zenratia.entity.req;

public class ReqExercisesWorkBean {
    public String studentWorkID;
    public String workID;
    public String exerciseSoureID;
    public int submitWorkType;
    public String exercisesFlowID;



}
