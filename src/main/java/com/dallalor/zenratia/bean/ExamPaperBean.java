/*
 * One exam paper: info, exam time, answers in response keyed by string, and the questions held
 * both as a flat list and as a list of string-keyed maps.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamPaperBean{

    public PaperPaperBean info;
    public int examtime;
    public HashMap<String,ResponseBean> response;
    public int   doPaperTime;
    public ArrayList<PaperQuestionItemBean> questionArr;
    public ArrayList<HashMap<String,PaperQuestionItemBean>> question;


    @Override
    public String toString() {
        // Prints every field except questionArr, so the flat question list never shows in the
        // output.
        final StringBuilder sb = new StringBuilder("ExamPaperBean{");
        sb.append("info=").append(info);
        sb.append(", examtime=").append(examtime);
        sb.append(", response=").append(response);
        sb.append(", doPaperTime=").append(doPaperTime);
        sb.append(", question=").append(question);
        sb.append('}');
        return sb.toString();
    }

    /**
     * response and standard_answer are typed Object, so any value shape fits; toString prints
     * standard_answer before result.
     */
    public static class ResponseBean{
        public Object response;
        public String   result;
        public Object   standard_answer;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ResponseBean{");
            sb.append("response=").append(response);
            sb.append(", standard_answer=").append(standard_answer);
            sb.append(", result='").append(result).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
