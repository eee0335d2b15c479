/*
 * Declares three no-argument callbacks for implementers: deleteState, doneState, clearAllData.
 */
package com.selbenor.guquan.Interface;

public interface DeleteHandler {

    public void deleteState();

    public void doneState();

    public void clearAllData();
}
