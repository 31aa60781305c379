/*
 * Builds a chain of hardware-check tasks from a config list and runs them one after another,
 * reporting progress and a final result list. init turns each config entry into a task object by
 * reflection, and it must be called before doProcess. doProcess links the tasks in list order,
 * gives them one shared event callback and starts the first. Each status event goes to this
 * object's observers; when a task reports status 2, the next task starts, or, after the last one,
 * every task's title and result go to the completion callback.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Context;
import android.media.AudioManager;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.hardwaredetection.bean.HwResultBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class TaskWorker extends Observable
{

    /**
     * Public static and mutable, so any code can change it for every worker; nothing in this class
     * reads it.
     */
    public static Orientation appOrientation = Orientation.PROTRAIT;
    private String mTaskId;
    /**
     * Tasks in config order; doProcess links and runs them in this order, and the completion
     * callback reports them in this order.
     */
    private List<HwBaseTask> mTaskList;
    private List<DetectItemConfig> mDetectItemConfig;
    private IDetectingCompletedCallback mDetectingCompletedCallback;

    public TaskWorker()
    {
    }

    public TaskWorker(String taskId)
    {
        mTaskId = taskId;
    }

    public String getTaskId()
    {
        return mTaskId;
    }

    public IDetectingCompletedCallback getDetectingCompletedCallback()
    {
        return mDetectingCompletedCallback;
    }

    public TaskWorker setDetectingCompletedCallback(IDetectingCompletedCallback detectingCompletedCallback)
    {
        mDetectingCompletedCallback = detectingCompletedCallback;
        return this;
    }

    /**
     * Returns false while the audio manager reports music playing, and true otherwise.
     */
    public boolean preconditionCheck(FragmentActivity activity)
    {
        boolean result = true;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive())
        {
            result = false;
        }
        return result;
    }

    public List<DetectItemConfig> getDetectItemConfig()
    {
        return mDetectItemConfig;
    }

    /**
     * Replaces any earlier task list. Each entry's handler class name is loaded by reflection and
     * built with its no-argument constructor, and the cast fails unless it is an HwBaseTask.
     * Reflection errors reach the caller and leave the previous list in place. A null config gives
     * an empty list, so a later doProcess does nothing.
     */
    public TaskWorker init(List<DetectItemConfig> detectItemConfig) throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        mDetectItemConfig = detectItemConfig;
        List<HwBaseTask> taskList = new ArrayList<>();
        if (detectItemConfig != null)
        {
            for (DetectItemConfig item : detectItemConfig)
            {
                HwBaseTask t = (HwBaseTask) Class.forName(item.getHandlerClassFullName()).newInstance();
                t.setTaskTitle(item.getTitle());
                taskList.add(t);
            }

        }
        mTaskList = taskList;
        return this;
    }

    public void doProcess(FragmentActivity context)
    {
        // Nothing to run before init or with an empty config; the completion callback is not
        // called in that case.
        if (mTaskList == null || mTaskList.size() == 0)
        {
            return;
        }

        HwBaseTask.IEventCallback eventCallback = new HwBaseTask.IEventCallback()
        {
            @Override
            public void onTaskStatusChanged(HwBaseTask task, HwDetectTaskStatusChangedEventArgs statusEventArgs)
            {
                // Observable only delivers to observers after setChanged, so every status event,
                // whatever its value, reaches them.
                setChanged();
                notifyObservers(statusEventArgs);
                // Only status 2 moves the chain on; other status values are just passed to
                // observers.
                if (statusEventArgs.getTaskStatus() == 2)
                {
                    HwBaseTask nextTask = task.getNextTask();
                    if (nextTask != null)
                    {
                        nextTask.startTask(context);
                    }
                    else
                    {
                        if(mDetectingCompletedCallback != null)
                        {
                            List<HwResultBean> results = new ArrayList<>();
                            if(mTaskList != null)
                            {
                                for (HwBaseTask detectTask : mTaskList)
                                {
                                    HwResultBean resultBean = new HwResultBean();
                                    resultBean.setItemName(detectTask.getTaskTitle());
                                    // The numeric detect result is stored as text, for example 2
                                    // becomes "2".
                                    resultBean.setItemResult(String.valueOf(detectTask.getDetectResult()));
                                    results.add(resultBean);
                                }
                            }
                            mDetectingCompletedCallback.onDetectingCompleted(results);
                        }
                    }
                }
            }
        };

        // Links each task to the one after it, so for tasks A, B, C: A.next is B, B.next is C, and
        // C has no next task, which is what ends the run.
        HwBaseTask prevTask = null;
        for (HwBaseTask nextTask : mTaskList)
        {
            nextTask.setEventCallback(eventCallback);
            if (prevTask != null)
            {
                prevTask.setNextTask(nextTask);
            }
            prevTask = nextTask;
        }
        // Only the first task is started directly; the rest start from the shared callback.
        mTaskList.get(0).startTask(context);
    }

    public enum Orientation
    {
        PROTRAIT, LANDSCAPE
    }


    public interface IDetectingCompletedCallback
    {
        void onDetectingCompleted(List<HwResultBean> detectResultList);
    }
}
