/*
 * Holds one page callback: its id and the data and error strings to send back.
 */
package com.pelronor.hybird.md.engine.entity;

public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
}
