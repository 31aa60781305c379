/*
 * Mutable value object that a task fills in with its id, status and result before handing it to
 * listeners.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

/**
 * A snapshot of a task's state sent to listeners. taskStatus: 0 none, 2 finished. detectResult:
 * 0 none, 1 not passed, 2 passed.
 */
public class HwDetectTaskStatusChangedEventArgs {
    private String taskId;
    private int taskStatus;
    /**
     * Starts at 0 (none) until a task sets it; the setters accept any int, including values
     * outside those documented.
     */
    private int detectResult;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(int detectResult) {
        this.detectResult = detectResult;
    }
}
