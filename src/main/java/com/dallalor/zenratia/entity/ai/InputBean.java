package com.dallalor.zenratia.entity.ai;

/**
 * Carried as ReqBean.input; session_id keeps the same snake_case spelling as OutputBean's.
 */
public class InputBean {

    /**
     * prompt : 如何快速建立专注力？
     * session_id : bf0c999d7983522cd20897ae96a0115a
     */
    public String prompt;
    public String session_id;
}
