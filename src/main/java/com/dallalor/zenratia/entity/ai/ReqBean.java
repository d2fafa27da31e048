/*
 * Wraps an InputBean as the input field of an AI request.
 */
package com.dallalor.zenratia.entity.ai;

public class ReqBean {
    public InputBean input;
}
