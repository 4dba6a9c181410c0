/*
 * Single-method callback that receives one int value.
 */
package com.pelronor.hybird.md.engine.bridge;

public interface IntSubmitter {
    void submit(int data);
}
