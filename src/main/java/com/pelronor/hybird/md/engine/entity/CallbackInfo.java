package com.pelronor.hybird.md.engine.entity;

/**
 * One answer to the page: mdCallback(callbackId, data, error).
 */
public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
}
