/*
 * Plain holder for one item as read by HwConfig.load. Every field is the raw XML attribute string,
 * or null when that attribute is absent.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.config;

/**
 * One detection item: its id (equal to the id its task passes to super), title, icon drawable
 * name and the full name of the HwBaseTask subclass that runs it.
 */
public class DetectItemConfig {
    private String id;
    private String title;
    private String icon;
    /**
     * Stored unchecked; nothing here verifies that the named class exists or that it extends
     * HwBaseTask.
     */
    private String handlerClassFullName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHandlerClassFullName() {
        return handlerClassFullName;
    }

    public void setHandlerClassFullName(String handlerClassFullName) {
        this.handlerClassFullName = handlerClassFullName;
    }
}
