/*
 * Speech recognition reply: status code, request ID, message, audio duration and recognized text
 * per audio channel.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class TencentFlashRecognizerEntity {
    public int code;

    public String request_id;

    public String message;

    public int audio_duration;

    public ArrayList<FlashRecognizerResult> flash_result;

    /**
     * Recognized text for one channel.
     */
    public static class FlashRecognizerResult {
        public int channel_id;
        public String text;
    }
}
