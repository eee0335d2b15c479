/*
 * Single-method callback interface; implementers supply getData, returning nothing.
 */
package com.selbenor.guquan.Interface;

public interface ItemDataHandler {

    public void getData();
}
