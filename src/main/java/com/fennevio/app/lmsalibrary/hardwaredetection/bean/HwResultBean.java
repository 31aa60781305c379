/*
 * Carries one item's name, result text and error message, all as strings.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.bean;

/**
 * The result of one detection item as saved in the result file.
 */
public class HwResultBean {
    private String itemName;
    /**
     * Free text; nothing in this class restricts it to a fixed set of values.
     */
    private String itemResult;
    private String errorMessage;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemResult() {
        return itemResult;
    }

    public void setItemResult(String itemResult) {
        this.itemResult = itemResult;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
