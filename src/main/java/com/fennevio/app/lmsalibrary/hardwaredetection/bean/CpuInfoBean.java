/*
 * Holds CPU details as plain strings: processor, hardware name, and maximum, minimum and current
 * frequency. No method parses or checks the values. Each setter stores its argument as given, so
 * units and formatting are whatever the filler wrote, and an unset field reads back as null.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.bean;

public class CpuInfoBean {
    private String processor;
    private String hardware;
    /**
     * The frequencies are text, not numbers, so comparing them requires parsing first.
     */
    private String maximumFrequency;
    private String minimumFrequency;
    private String currentFrequency;

    public String getProcessor() {
        return processor;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getMaximumFrequency() {
        return maximumFrequency;
    }

    public void setMaximumFrequency(String maximumFrequency) {
        this.maximumFrequency = maximumFrequency;
    }

    public String getMinimumFrequency() {
        return minimumFrequency;
    }

    public void setMinimumFrequency(String minimumFrequency) {
        this.minimumFrequency = minimumFrequency;
    }

    public String getCurrentFrequency() {
        return currentFrequency;
    }

    public void setCurrentFrequency(String currentFrequency) {
        this.currentFrequency = currentFrequency;
    }
}
