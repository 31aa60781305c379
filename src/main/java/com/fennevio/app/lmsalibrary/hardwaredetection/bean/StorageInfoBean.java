/*
 * Holds the device's total RAM as a string, stored and returned unchanged.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.bean;

public class StorageInfoBean {
    private String ramTotal;

    public String getRamTotal() {
        return ramTotal;
    }

    public void setRamTotal(String ramTotal) {
        this.ramTotal = ramTotal;
    }
}
