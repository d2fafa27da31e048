/*
 * Carries an AI reply's output, its request ID and per-model token usage.
 */
package com.dallalor.zenratia.entity.ai;

public class RespBean {
    public OutputBean output;
    public String request_id;
    public UsageBean usage;
}
