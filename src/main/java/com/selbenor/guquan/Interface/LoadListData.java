/*
 * Single-method callback interface; implementers supply loadData, taking and returning nothing.
 */
package com.selbenor.guquan.Interface;

public interface LoadListData {

    public void loadData();
}
