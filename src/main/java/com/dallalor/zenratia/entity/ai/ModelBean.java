/*
 * Holds one model's token counts and model ID, all kept as strings.
 */
package com.dallalor.zenratia.entity.ai;

public class ModelBean {
    public String input_tokens;
    public String model_id;
    public String output_tokens;
}
