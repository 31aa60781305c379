/*
 * Routes permission ids to checkers and asks for missing grants. A static table ties the
 * usage-access and write-settings action ids to their own IPermissionChecker.
 * allocatePermissionChecker splits a request by that table and sends every other id to the general
 * PermissionChecker. The static checkPermissionsAndSettings and requestPermissionsAndSettings then
 * call each checker with just its share. The instance methods cover runtime permissions alone:
 * checkPermissions filters out granted ids through ContextCompat, and requestPermissions hands the
 * rest to a tagged, headless RequestPermissionsFragment on the activity's fragment manager,
 * reusing it when one is already attached.
 */
package com.fennevio.app.lmsalibrary.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fennevio.app.lmsalibrary.permission.checker.ActionManageWriteSettingsPermissionChecker;
import com.fennevio.app.lmsalibrary.permission.checker.ActionUsageAccessSettingsPermissionChecker;
import com.fennevio.app.lmsalibrary.permission.checker.IPermissionChecker;
import com.fennevio.app.lmsalibrary.permission.checker.PermissionChecker;
import com.fennevio.app.lmsalibrary.permission.checker.PermissionCheckerContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionWrapper {

    /*
    用于注册IPermissionChecker与具体的操作动作，以及控制动作的权限ID的对应关系，
    后续需要对其他的操作动作进行权限的监测时，可以将拓展的IPermissionChecker与对应的操作动作的权限ID注册到该map中。
    */
    protected static final Map<IPermissionChecker, String[]> permissionCheckerMap = new HashMap<>();

    static {
        // Filled once when the class loads; allocatePermissionChecker matches these ids ignoring
        // case, so a request for either settings action goes to its own checker instead of the
        // runtime-permission one.
        permissionCheckerMap.put(
                PermissionCheckerContainer.single()
                        .getChecker(ActionUsageAccessSettingsPermissionChecker.class),
                new String[]{"android.settings.USAGE_ACCESS_SETTINGS"}
        );
        permissionCheckerMap.put(
                PermissionCheckerContainer.single()
                        .getChecker(ActionManageWriteSettingsPermissionChecker.class),
                new String[]{"android.settings.action.MANAGE_WRITE_SETTINGS"}
        );
    }

    /**
     *检测传入的权限列表中哪些是未在mContext中授予，例如权限1，权限2，权限3，当权限1WRITE_EXTERNAL_STORAGE未授予时，
     * 返回待授予权限的权限列表WRITE_EXTERNAL_STORAGE
     */
    public String[] checkPermissions(@NonNull Context mContext,
                      @NonNull String[] permissions){
        synchronized (this){
            // Empty input and an all-granted list both yield a fresh empty array, never null, and
            // the list is only built on the first missing id; for [CAMERA, READ_CONTACTS] with
            // only CAMERA granted the result is [READ_CONTACTS].
            if (permissions.length==0) return new String[]{};
            List<String> lacks = null;
            for (String per:permissions){
                if (ContextCompat.checkSelfPermission(mContext,per) != PackageManager.PERMISSION_GRANTED){
                    if (lacks == null) {
                        lacks = new ArrayList<>();
                    }
                    lacks.add(per);
                }
            }
            return lacks == null?new String[]{}:lacks.toArray(new String[]{});
        }
    }

    /**
     *若有权限未授予，权限请求框架请求授予未授予的权限
     * @param activity
     * @param permissions
     * @param callBack
     */
    public synchronized void requestPermissions(@NonNull FragmentActivity activity, @NonNull String[] permissions,
                                          IRequestPermissionsResultCallBack callBack){
        if (permissions.length == 0) return;//若没有权限需要授予，则直接返回
        //获取上下文的管理器
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        //在其上下文中查找RequestPermissionsFragment
        RequestPermissionsFragment instance = (RequestPermissionsFragment)fragmentManager.findFragmentByTag(RequestPermissionsFragment.TAG);
        // One fragment is kept per activity under TAG, so finding it avoids adding a second one
        // that would ask again; ids and callback are set before the add is committed so the
        // fragment's onCreate, which runs doRequestPermission, already sees them.
        if (instance == null){//如果查找不到
            //新建一个RequestPermissionsFragment
            instance = new RequestPermissionsFragment();
            instance.setPermissions(permissions,callBack);//设置权限
            //提交加入该新的实例
            fragmentManager.beginTransaction().add(instance,RequestPermissionsFragment.TAG).commitAllowingStateLoss();
        }else {
            boolean isHidden = instance.isHidden();
            instance.setPermissions(permissions,callBack);//在原来fragment的基础上重新设置未授予的权限
            // A visible fragment is asked at once, while a hidden one is only shown here and its
            // ids stay stored until doRequestPermission runs on it.
            if (isHidden){//如果隐藏
                fragmentManager.beginTransaction().show(instance).commitAllowingStateLoss();
            }else{//未隐藏
                instance.doRequestPermission();
            }
        }

    }

    /**
     *
     * @param mContext activity or service or application context
     * @param permissions permission ids
     */
    public static void requestPermissionsAndSettings(@NonNull Context mContext, @NonNull String[] permissions
            , IRequestPermissionsResultCallBack callBack){
        // Each checker gets one call with only its own ids, so one request may raise several
        // separate prompts, and the same callback is handed to every checker.
        Map<IPermissionChecker, List<String>> checkerPermissionsMap = allocatePermissionChecker(permissions);
        if (checkerPermissionsMap != null) {
            for (Map.Entry<IPermissionChecker, List<String>> entry : checkerPermissionsMap.entrySet()) {
                entry.getKey().requestPermissions(mContext, entry.getValue().toArray(new String[0]), callBack);
            }
        }
    }

    /**
     *
     * @param mContext activity or service or application context
     * @param permissions permission ids
     */
    public static String[] checkPermissionsAndSettings(@NonNull Context mContext
            , @NonNull String[] permissions){
        // Each checker checks only its own ids; the result keeps first-seen order, each id once.
        List<String> lacks = new ArrayList<>();
        Map<IPermissionChecker, List<String>> checkerPermissionsMap = allocatePermissionChecker(permissions);
        if (checkerPermissionsMap != null) {
            for (Map.Entry<IPermissionChecker, List<String>> entry : checkerPermissionsMap.entrySet()) {
                String[] _lack = entry.getKey().checkPermissions(mContext, entry.getValue().toArray(new String[0]));
                for (String p : _lack) {
                    if (!lacks.contains(p)) {
                        lacks.add(p);
                    }
                }
            }
        }

        return lacks.toArray(new String[]{});
    }

    //分配权限检查器
    protected static Map<IPermissionChecker, List<String>> allocatePermissionChecker(String[] allPermissionIds) {

        Map<IPermissionChecker, List<String>> checkerPermissionsMap = new HashMap<>();

        Set<Map.Entry<IPermissionChecker, String[]>> permissionCheckerMapEntrySet = permissionCheckerMap.entrySet();
        // Every id lands in exactly one list, under the checker whose registered ids match it or
        // under PermissionChecker as fallback; lists keep input order and duplicates, so
        // [android.settings.USAGE_ACCESS_SETTINGS, CAMERA, CAMERA] gives the usage-access checker
        // one id and PermissionChecker two.
        for (String permissionId : allPermissionIds) {
            IPermissionChecker checker = null;
            for (Map.Entry<IPermissionChecker, String[]> permissionCheckerEntry: permissionCheckerMapEntrySet) {
                String[] permissions = permissionCheckerEntry.getValue();
                for (String per : permissions) {
                    if (per.equalsIgnoreCase(permissionId)) {
                        checker = permissionCheckerEntry.getKey();
                        break;
                    }
                }
            }

            if (checker == null) {
                checker = PermissionCheckerContainer.single().getChecker(PermissionChecker.class);
            }

            // Checkers act as map keys, so all ids sent to the same checker collect in one list
            // created on its first id.
            if (checkerPermissionsMap.containsKey(checker)) {
                checkerPermissionsMap.get(checker).add(permissionId);
            } else {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(permissionId);
                checkerPermissionsMap.put(checker, permissionList);
            }
        }
        return checkerPermissionsMap;
    }
}
