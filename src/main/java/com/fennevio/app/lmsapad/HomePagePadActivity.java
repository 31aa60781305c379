/*
 * Shows a full-screen, landscape page that lays hardware-detection items out as rows of six tiles
 * in a RecyclerView and runs detection tasks through TaskWorker. The tiles are a fixed device-info
 * entry followed by the items that HwConfig loads. Tapping a tile's icon runs that one item, and
 * the one-key button runs all configured items through a dialog. An intent extra with mode "auto"
 * runs an asset-configured set on a background thread behind a waiting dialog. The activity
 * observes the workers it starts for single and one-key runs, and each status change they report
 * reaches update(), which sets the matching tile's result icon and redraws its row. Page entry,
 * exit and clicks are logged to Firebase Analytics.
 */
package com.fennevio.app.lmsapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennevio.app.lmsalibrary.dialog.WaitingDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.bean.CpuInfoBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.bean.HwResultBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.bean.StorageInfoBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.HwConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.HwDetectTaskStatusChangedEventArgs;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.TaskWorker;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.permission.PermissionWrapper;
import com.fennevio.app.lmsalibrary.util.Dispatcher;
import com.fennevio.app.lmsalibrary.util.HwResultUtil;
import com.fennevio.app.lmsalibrary.util.SystemPropertyUtil;
import com.fennevio.app.lmsalibrary.util.TaskRunnable;
import com.fennevio.app.lmsalibrary.util.TimeUtil;
import com.fennevio.app.lmsapad.dialog.OneKeyDetectionDialog;
import com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels.HwColumnItemViewModel;
import com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels.HwRowItemViewModel;
import com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels.IHwColumnItemClickCallback;
import com.fennevio.app.lmsapad.hardwaredetection.utils.CommonUtil;
import com.fennevio.app.lmsapad.ui.BaseActivity;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsapad.utils.NetUtil;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HomePagePadActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final int MY_PERMISSIONS_REQUEST_DEVICE_INFO = 0;
    private static final int MY_PERMISSIONS_REQUEST_MIC = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_WLAN = 3;
    private int CAMARA_TEST_TYPE = -1;
    private final int CAMARA_TEST_REAR = 0;
    private final int CAMARA_TEST_FRONT = 1;
    private final int WLAN_REQUEST_CODE = 101;
    private String[] permissions_device_info = new String[]{"android.permission.READ_PHONE_STATE"};
    private String[] permissions_mic = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    /**
     * Pixel sizes derived from the screen size the application object holds when this activity is
     * constructed. For example, a screenWidth of 2560 gives imv_width = (int)(2560 * 0.1) = 256.
     */
    final int tv_hw_margin_top = (int) (LmsaPadApplication.screenHeight * 0.045);
    final int tv_hw_font_size = (int) (LmsaPadApplication.screenWidth * 0.016);
    final int tv_hw_font_height = (int) (LmsaPadApplication.screenWidth * 0.038);
    final int imv_top_margion = (int) (LmsaPadApplication.screenHeight * 0.0054);
    final int imv_width = (int) (LmsaPadApplication.screenWidth * 0.1);
    @BindView(R.id.recycler_hw_items)
    RecyclerView mHwRecyclerView;
    private List<DetectItemConfig> mDetectItemConfigs;
    private HwItemAdapter mHwItemAdapter;
    private TaskWorker mTaskWorker;
    /**
     * Number of tiles per row. createHwRowItemViewModels splits items by it, and each row holder
     * inflates exactly this many cells, so both must stay in step.
     */
    private final static int HW_ITEM_COLUMN_COUNT = 6;
    /**
     * Extras bundle of the last intent that receiveDataFromBundle handled, or null. The one-key
     * button reads its task id from here.
     */
    private Bundle mDetectionStartupParams;
     AudioManager audioManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * mFirebaseAnalytics is assigned in onCreate before any detection command is handled. Any
     * event logged before that is dropped, not queued.
     */
    public void SubmitFirebaseAnalyticsLogEvent(String eventName, Bundle param) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, param);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        overrideFontScale(newBase);
    }

    private void overrideFontScale(Context context) {
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.fontScale = 1F;//1 Standard font size (system settings default)
            applyOverrideConfiguration(configuration);
        }
    }

    /**
     * Resolves a drawable by resource name within this package. A null or empty name returns null,
     * which bind uses to clear a tile's result icon. A non-empty name must exist, because
     * getIdentifier returns 0 for an unknown name and getDrawable(0) throws
     * Resources.NotFoundException.
     */
    private Drawable getDrawableByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Resources resources = getResources();
        final int resourceId = resources.getIdentifier(name, "drawable", getPackageName());
        Drawable drawable;
        // The two-argument getDrawable takes an explicit theme (null here), and the
        // single-argument form is used only on older API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = resources.getDrawable(resourceId, null);
        } else {
            drawable = resources.getDrawable(resourceId);
        }
        return drawable;
    }

    /**
     * Same lookup by numeric id, where 0 means no resource and gives null.
     */
    private Drawable getDrawableById(int id) {
        if (id == 0) {
            return null;
        }
        Resources resources = getResources();
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = resources.getDrawable(id, null);
        } else {
            drawable = resources.getDrawable(id);
        }
        return drawable;
    }

    public Bundle getDetectionStartupParams() {
        return mDetectionStartupParams;
    }

    public void setDetectionStartupParams(Bundle detectionStartupParams) {
        mDetectionStartupParams = detectionStartupParams;
    }

    @BindView(R.id.tv_finish_detection)
    TextView tv_finish_detection;

    @BindView(R.id.imv_back)
    ImageView imv_back;

    @BindView(R.id.tv_hardware_detection_one_key_detection)
    TextView tv_hardware_detection_one_key_detection;

    @BindView(R.id.tv_hardware_detection_url)
    TextView tv_hardware_detection_url;


    /**
     * Groups the flat tile list into rows of HW_ITEM_COLUMN_COUNT and wires every tile to the
     * shared click handler. With 14 tiles, indexes 0, 6 and 12 each open a new row, giving rows of
     * 6, 6 and 2. An empty input gives an empty list.
     */
    private List<HwRowItemViewModel> createHwRowItemViewModels(List<HwColumnItemViewModel> hwColumnItems) {
        List<HwRowItemViewModel> hwRowItems = new ArrayList<>();
        HwRowItemViewModel rowModel;
        List<HwColumnItemViewModel> columnItems = null;
        for (int i = 0; i < hwColumnItems.size(); ++i) {
            // Index 0 always opens a row, so columnItems is assigned before the first add.
            if (i % HW_ITEM_COLUMN_COUNT == 0) {
                rowModel = new HwRowItemViewModel();
                columnItems = new ArrayList<>();
                rowModel.setHwColumnItems(columnItems);
                hwRowItems.add(rowModel);
            }
            hwColumnItems.get(i).setIHwColumnItemClickCallback(hwColumnItemClickCallbackHandler);
            columnItems.add(hwColumnItems.get(i));
        }
        return hwRowItems;
    }

    /**
     * Builds brand-new view models and a new adapter, so any result icons shown before are
     * discarded.
     */
    private void updateUI() {
        List<HwColumnItemViewModel> hwColumnItems = loadData();
        List<HwRowItemViewModel> mHwRowItemViewModels = createHwRowItemViewModels(hwColumnItems);
        mHwItemAdapter = new HwItemAdapter(mHwRowItemViewModels);
        mHwRecyclerView.setAdapter(mHwItemAdapter);
    }

    /**
     * The device-info tile is always first, and the configured items follow in config order. If
     * the config fails to load, only the device-info tile is shown.
     */
    private List<HwColumnItemViewModel> loadData() {
        List<HwColumnItemViewModel> hwColumnItems = new ArrayList<>();
        DetectItemConfig deviceInfoTaskConfig = new DetectItemConfig();
        deviceInfoTaskConfig.setId("Device Info.");
        deviceInfoTaskConfig.setTitle("Device Info.");
        deviceInfoTaskConfig.setIcon("home_page_new_version_device_info");
        deviceInfoTaskConfig.setHandlerClassFullName("com.fennevio.app.lmsapad.hardwaredetection.task.DeviceInfoTask");
        hwColumnItems.add(new HwColumnItemViewModel(deviceInfoTaskConfig.getTitle(), deviceInfoTaskConfig.getIcon(), deviceInfoTaskConfig));
        List<DetectItemConfig> detectItemConfigs = getDetectItemConfigs();
        if (detectItemConfigs != null) {
            for (DetectItemConfig detectItemConfig : detectItemConfigs) {
                hwColumnItems.add(new HwColumnItemViewModel(detectItemConfig.getTitle(), detectItemConfig.getIcon(), detectItemConfig));
            }
        }
        return hwColumnItems;
    }

    /**
     * Loads and caches the configured items on first use, under the instance lock so the check and
     * the assignment happen together. If loading fails, the field stays null, null is returned,
     * and the next call tries again. The list doesn't include the device-info tile that loadData
     * adds.
     */
    private synchronized List<DetectItemConfig> getDetectItemConfigs() {
        if (mDetectItemConfigs == null) {
            try {
                mDetectItemConfigs = new HwConfig().load(this).getItemsConfig();
            } catch (Exception e) {
                LogUtil.e("lmsa", "Load detect item config throw exception:" + e.toString());
            }
        }
        return mDetectItemConfigs;
    }

    private static final String DETECTING_COMMAND_HAVE_HANDLED_BUNDLE_KEY = "com.fennevio.lmsapad.Detecting_Command_have_handled_bundle_key";

    /**
     * Set once an incoming intent's extras have been acted on. It is saved and restored with the
     * instance state, so a recreated activity, which gets the same launching intent back from
     * getIntent(), doesn't start the auto run again.
     */
    private boolean mDetecting_command_have_handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag has to be restored before receiveDataFromBundle below reads it.
        if (savedInstanceState != null) {
            mDetecting_command_have_handled = savedInstanceState.getBoolean(DETECTING_COMMAND_HAVE_HANDLED_BUNDLE_KEY);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_page_pad);
        // Binding has to precede updateUI and initParams-style access, because the RecyclerView
        // and text fields are only assigned by ButterKnife.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        mHwRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        updateUI();
        // Assigned before receiveDataFromBundle, so the auto-detection event it may log is not
        // dropped.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        receiveDataFromBundle(getIntent());

        fireBaseEnter();
    }

    /**
     * Paired with fireBaseLeave. This one is sent from onCreate and the other from onDestroy, both
     * with the same item id and distinguished by content type and event.
     */
    public void fireBaseEnter() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_main_page");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_main_page");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "enter_page");
        SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle);
    }

    public void fireBaseLeave() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_main_page");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_main_page");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "leave_page");
        SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(DETECTING_COMMAND_HAVE_HANDLED_BUNDLE_KEY, mDetecting_command_have_handled);
    }

    /**
     * Called by a TaskWorker this activity registered with via addObserver. The argument must be a
     * HwDetectTaskStatusChangedEventArgs, or the cast throws.
     */
    @Override
    public void update(Observable o, Object arg) {
        mHwItemAdapter.update((HwDetectTaskStatusChangedEventArgs) arg);
    }

    /**
     * Runs one tile's item on its own. It clears that tile's old result, builds a worker with a
     * null task id for a one-element config list, registers this activity as observer before
     * doProcess so no status change is missed, and then logs the selection. If any step throws,
     * the exception is logged and the analytics event is skipped.
     */
    private IHwColumnItemClickCallback hwColumnItemClickCallbackHandler = new IHwColumnItemClickCallback() {
        @Override
        public void onClick(HwColumnItemViewModel sender, Object args) {
            try {
                mHwItemAdapter.resetStatus(sender.getTaskId());
                TaskWorker taskWorker = new TaskWorker(null);
                taskWorker.addObserver(HomePagePadActivity.this);
                taskWorker.init(new ArrayList<DetectItemConfig>() {
                    {
                        add(sender.getDetectItemConfig());
                    }
                })
                        .doProcess(HomePagePadActivity.this);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, sender.getTaskId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, sender.getTaskId());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "lthd_do_single_item_detecting");
                SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            } catch (Exception e) {
                LogUtil.e("lmsa", "Single item detecting throw exception:" + e.toString());
            }
        }
    };

    @Override
    protected void onResume() {

        // Re-applied on every resume and on every configuration change. The requested orientation
        // is set only when it differs, so an already-landscape activity doesn't make a redundant
        // request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onResume();
        LogUtil.i("lmsa", "homepagepad onresume");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Removes the mode and task-id keys from the previous bundle object before it is replaced, so
     * anything still holding that old bundle no longer sees a pending command.
     */
    private void disposeDetectionStartupParams() {
        if (mDetectionStartupParams != null) {
            mDetectionStartupParams.remove("com.fennevio.app.params_detecting_model_key");
            mDetectionStartupParams.remove("com.fennevio.app.params_detecting_task_id_key");
            mDetectionStartupParams = null;
        }
    }

    /**
     * Acts on an intent's extras at most once per flag reset. The flag is set before any work, so
     * reentry during a permission request or from a later call is ignored. Only mode "auto"
     * (case-insensitive) starts detection. Any other mode, or a missing mode (read as ""), just
     * stores the bundle.
     */
    public void receiveDataFromBundle(Intent intent) {
        LogUtil.i("lmsa", "receive data from bundle start");

        Bundle bundle = intent.getExtras();
        if (!mDetecting_command_have_handled && bundle != null) {

            mDetecting_command_have_handled = true;

            final String mode = bundle.getString("com.fennevio.app.params_detecting_model_key", "");
            LogUtil.i("lmsa", "mode:" + mode);
            if ("auto".equalsIgnoreCase(mode)) {
                LogUtil.i("lmsa", "receive data from bundle auto");
                PermissionWrapper permissionWrapper = new PermissionWrapper();

                String[] permissions;
                // Permission sets by API level. API 33 and up asks only for coarse location. API
                // 30 to 32 adds read, write and manage external storage. Below 30 it asks for
                // location plus read and write storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = permissionWrapper.checkPermissions(this,
                            new String[]{
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                            });
                } else if (Build.VERSION_CODES.TIRAMISU > Build.VERSION.SDK_INT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permissions = permissionWrapper.checkPermissions(this,
                            new String[]{
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    // Android 11 has a special permission: android.permission.MANAGE_EXTERNAL_STORAGE, used to access all files in external storage.
                                    android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
                            });
                } else {
                    permissions = permissionWrapper.checkPermissions(this,
                            new String[]{
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            });
                }

                // A non-empty result leads to a request whose callback starts detection whatever
                // the grant results are. An empty one starts detection at once.
                if (permissions.length != 0) {
                    permissionWrapper.requestPermissions(this, permissions, new IRequestPermissionsResultCallBack() {
                        @Override
                        public void onRequestPermissionsResult(String[] grantedPermissions, int[] grantResults) {
                            doAutoHwDetecting(bundle);
                        }
                    });
                } else {
                    doAutoHwDetecting(bundle);
                }

            }
            // Runs for every handled bundle, auto or not, so the one-key button later uses this
            // intent's task id.
            disposeDetectionStartupParams();
            setDetectionStartupParams(bundle);
        } else {
            LogUtil.i("lmsa", "bundle null");
        }
    }

    /**
     * Writes the mode back as lowercase "auto" into the same bundle object that is kept as the
     * startup params. The task id is null if the intent didn't carry one.
     */
    private void doAutoHwDetecting(Bundle bundle) {
        bundle.putString("com.fennevio.app.params_detecting_model_key", "auto");
        String taskId = bundle.getString("com.fennevio.app.params_detecting_task_id_key");

        new AutoDetectingHandler(taskId).doAutoDetecting(HomePagePadActivity.this);

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_doAutoHwDetecting");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_doAutoHwDetecting");
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "lthd_doAutoHwDetecting");
        SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i("lmsa", "homepage pad on new Intent");
        // Clearing the flag lets each new intent delivered to a running instance be handled, even
        // if an earlier command was already processed.
        mDetecting_command_have_handled = false;
        receiveDataFromBundle(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        fireBaseLeave();
    }

    @Override
    protected void initAdapterUI() {
    }


    @Override
    protected void initParams() {
        // Fraction of the screen width used for each side margin. A width of 2560 gives (int)(2560
        // * 0.07) = 179 px on the left and right.
        final double delta = 0.07;

        // Posted so it runs after the view is attached and has layout params. The cast requires
        // the RecyclerView's parent to be a FrameLayout.
        mHwRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHwRecyclerView.getLayoutParams();
                //主要是设置 left 和 right
                params.leftMargin = (int) (LmsaPadApplication.screenWidth * delta);
                params.rightMargin = (int) (LmsaPadApplication.screenWidth * delta);
                mHwRecyclerView.setLayoutParams(params);

            }
        });

        // Renders the link text as HTML, and LinkMovementMethod makes the anchor open its href
        // when tapped.
        tv_hardware_detection_url.setText(Html.fromHtml("<p><font color='#666666'><a  href='" + NetUtil.getLenovoUrl(this) + "'>Ask Examplecorp</a></font></p>"));
        tv_hardware_detection_url.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hardware_detection_one_key_detection.post(new Runnable() {
            @Override
            public void run() {

                // The cast requires the button's parent to be a RelativeLayout. Width is 23% and
                // height 7% of the current screen size, so a screen height of 1600 gives a height
                // of (int)(1600 * 0.07) = 112 px. The text size is set in raw pixels so it scales
                // with the screen, not with the density.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_hardware_detection_one_key_detection.getLayoutParams();
                int screenWidth = ScreenUtils.getScreenWidth(HomePagePadActivity.this);
                int screenHeight = ScreenUtils.getScreenHeight(HomePagePadActivity.this);

                params.width = (int) (screenWidth * 0.23);
                params.height = (int) (screenHeight * 0.07);
                int textSize = (int) (screenHeight * 0.03);
                tv_hardware_detection_one_key_detection.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv_hardware_detection_one_key_detection.setLayoutParams(params);

            }
        });

    }


    /**
     * One row of the list. The container and its six cells are inflated once per holder and their
     * views cached, so binding only swaps text, drawables and listeners.
     */
    private class HwItemViewHolder extends RecyclerView.ViewHolder {

        private HwRowItemViewModel mHwRowItemViewModel;
        private List<HwItemViewCache> mHwItemViewCaches = new ArrayList<>(HW_ITEM_COLUMN_COUNT);
        private String mPackageName;

        public HwItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.hw_detection_row_container, parent, false));
            final LinearLayout hwRowContainer = itemView.findViewById(R.id.hw_row_container);
            mPackageName = getPackageName();
            for (int i = 0; i < HW_ITEM_COLUMN_COUNT; ++i) {
                View view = inflater.inflate(R.layout.hw_detection_column_item, hwRowContainer, false);
                HwItemViewCache hwItemViewCache = new HwItemViewCache();
                TextView tvTitle = view.findViewById(R.id.hw_item_title);
                ImageView imvIcon = view.findViewById(R.id.hw_item_icon);
                ImageView imvResultIcon = view.findViewById(R.id.hw_item_result_icon);

                // Enlarges the icon's tap target, because the icon view is the one that gets the
                // tile's click listener.
                ScreenUtils.expandTouchArea(imvIcon, 40);

                hwItemViewCache.setTitleTextView(tvTitle);
                hwItemViewCache.setIconImageView(imvIcon);
                hwItemViewCache.setResultIconImageView(imvResultIcon);
                mHwItemViewCaches.add(hwItemViewCache);
                hwRowContainer.addView(view);
            }
        }

        /**
         * Fills the first n cells from the row's items and blanks the rest, so a recycled holder
         * never shows tiles from another row. A last row of 2 items sets cells 0 and 1 and clears
         * cells 2 to 5, including their click listeners. Items beyond six are ignored.
         */
        public void bind(HwRowItemViewModel hwRowItemViewModel) {
            mHwRowItemViewModel = hwRowItemViewModel;
            List<HwColumnItemViewModel> items = hwRowItemViewModel.getHwColumnItems();
            int itemViewCount = items.size();
            if (itemViewCount > HW_ITEM_COLUMN_COUNT) {
                itemViewCount = HW_ITEM_COLUMN_COUNT;
            }
            for (int i = 0; i < itemViewCount; ++i) {
                HwItemViewCache hwItemViewCache = mHwItemViewCaches.get(i);
                HwColumnItemViewModel hwColumnItemViewModel = items.get(i);
                hwItemViewCache.getTitleTextView().setText(hwColumnItemViewModel.getTitle());
                // The tile view model itself is the click listener on the icon.
                hwItemViewCache.getIconImageView().setBackground(getDrawableByName(hwColumnItemViewModel.getIcon()));
                hwItemViewCache.getIconImageView().setOnClickListener(hwColumnItemViewModel);
                hwItemViewCache.getResultIconImageView().setImageDrawable(getDrawableByName(hwColumnItemViewModel.getResultIcon()));
            }
            for (int i = itemViewCount; i < HW_ITEM_COLUMN_COUNT; ++i) {
                HwItemViewCache hwItemViewCache = mHwItemViewCaches.get(i);
                hwItemViewCache.getTitleTextView().setText("");
                hwItemViewCache.getIconImageView().setBackground(null);
                hwItemViewCache.getIconImageView().setOnClickListener(null);
                hwItemViewCache.getResultIconImageView().setImageDrawable(null);
            }
        }

        /**
         * Holds the title, icon and result-icon views of one cell, filled in by the holder's
         * constructor.
         */
        private class HwItemViewCache {
            private TextView mTitleTextView;
            private ImageView mIconImageView;
            private ImageView mResultIconImageView;

            public TextView getTitleTextView() {
                return mTitleTextView;
            }

            public void setTitleTextView(TextView titleTextView) {
                mTitleTextView = titleTextView;
            }

            public ImageView getIconImageView() {
                return mIconImageView;
            }

            public void setIconImageView(ImageView iconImageView) {
                mIconImageView = iconImageView;
            }

            public ImageView getResultIconImageView() {
                return mResultIconImageView;
            }

            public void setResultIconImageView(ImageView resultIconImageView) {
                mResultIconImageView = resultIconImageView;
            }
        }
    }

    /**
     * One adapter item per row, not per tile, so positions and notifyItemChanged indexes are row
     * indexes.
     */
    private class HwItemAdapter extends RecyclerView.Adapter<HwItemViewHolder> {

        private List<HwRowItemViewModel> mHwRowItemViewModels;

        public HwItemAdapter(List<HwRowItemViewModel> hwRowItemViewModels) {
            mHwRowItemViewModels = hwRowItemViewModels;
        }

        @Override
        @NonNull
        public HwItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HwItemViewHolder(LayoutInflater.from(HomePagePadActivity.this), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull HwItemViewHolder holder, int position) {
            if (mHwRowItemViewModels != null) {
                holder.bind(mHwRowItemViewModels.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows, which matches the null check in onBindViewHolder.
            if (mHwRowItemViewModels != null) {
                return mHwRowItemViewModels.size();
            }
            return 0;
        }

        /**
         * Finds the tile whose task id equals the event's, ignoring case, scanning row by row.
         * rowIndex stops at the row that holds it. The tile at flat index 7 sits in row 7 / 6 = 1.
         */
        public void update(HwDetectTaskStatusChangedEventArgs args) {
            int rowIndex;
            HwColumnItemViewModel columnItem = null;
            for (rowIndex = 0; rowIndex < mHwRowItemViewModels.size(); ++rowIndex) {
                for (HwColumnItemViewModel item : mHwRowItemViewModels.get(rowIndex).getHwColumnItems()) {
                    if (item.getTaskId().equalsIgnoreCase(args.getTaskId())) {
                        columnItem = item;
                        break;
                    }
                }
                if (columnItem != null) {
                    break;
                }
            }

            // task status: 0 = none, 2 = finished; detect result: 0 = none, 1 = not passed, 2 = passed
            switch (args.getTaskStatus()) {
                case 0:
                    break;
                case 2:
                    // Only a finished task with result 1 or 2 changes the icon. Result 0 leaves
                    // the row untouched, and any other result or status redraws the row without
                    // changing the icon.
                    switch (args.getDetectResult()) {
                        case 0:
                            break;
                        case 1:
                            columnItem.setResultIcon("detection_nopass");
                            notifyItemChanged(rowIndex);
                            break;
                        case 2:
                            columnItem.setResultIcon("detection_pass");
                            notifyItemChanged(rowIndex);
                            break;
                        default:
                            notifyItemChanged(rowIndex);
                            break;
                    }
                    break;
                default:
                    notifyItemChanged(rowIndex);
                    break;
            }
        }

        /**
         * Clears every tile's result icon and detecting result before a one-key run, then rebinds
         * all rows.
         */
        public void resetStatus() {
            for (int i = 0; i < mHwRowItemViewModels.size(); ++i) {
                for (HwColumnItemViewModel item : mHwRowItemViewModels.get(i).getHwColumnItems()) {
                    item.setResultIcon("");
                    item.setDetectingResult(0);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Clears only the first tile whose task id matches, ignoring case. If none matches,
         * nothing is notified.
         */
        public void resetStatus(String taskId) {
            for (int i = 0; i < mHwRowItemViewModels.size(); ++i) {
                for (HwColumnItemViewModel item : mHwRowItemViewModels.get(i).getHwColumnItems()) {
                    if (item.getTaskId().equalsIgnoreCase(taskId)) {
                        item.setResultIcon("");
                        item.setDetectingResult(0);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }

        }
    }

    /**
     * Holds the state of one auto run: the worker, whose task id saveResult uses, the start time,
     * and the waiting dialog. A new handler is created for each auto command.
     */
    private class AutoDetectingHandler {
        TaskWorker taskWorker = null;
        private String taskId;
        private String startTime;

        public AutoDetectingHandler(String taskId) {
            this.taskId = taskId;
        }

        private WaitingDialog waitingDialog = null;

        /**
         * The dialog is created once per handler and shown only if it isn't already showing, so
         * repeated calls don't stack dialogs.
         */
        public void showWaitingDialog(Context context) {
            if (waitingDialog == null) {
                waitingDialog = new WaitingDialog(context);
                waitingDialog.setTip("Auto-detection is performing...");
            }

            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }

        /**
         * Called from the background thread in doAutoDetecting and from the worker's completion
         * callback. The dismissal runs inside a Dispatcher invoke, and if invoke throws
         * InterruptedException it is only printed, so the dialog may stay shown.
         */
        public void hideWaitingDialog() {
            Dispatcher dispatcher = new Dispatcher(new TaskRunnable() {
                @Override
                public void run(Object data) {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            });

            try {
                dispatcher.invoke(null);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Records the start time and shows the dialog on the calling thread, then loads the auto
         * config and runs the worker on a new thread. The completion callback is registered before
         * doProcess, so results are saved and the dialog is hidden when detection ends.
         */
        public void doAutoDetecting(final FragmentActivity context) {
            startTime = TimeUtil.getCurrentTimeIso9601();
            showWaitingDialog(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    taskWorker = new TaskWorker(taskId);
                    final HwConfig hwConfig = new HwConfig();
                    List<DetectItemConfig> detectItemConfigs = null;
                    InputStream configInputStream = null;
                    try {
                        // The auto run reads its own asset file instead of the default config that
                        // getDetectItemConfigs loads. The stream is handed to HwConfig and closed
                        // in the finally block only after load has read it.
                        configInputStream = getResources().getAssets().open("hw_auto_mode_config.xml");
                        hwConfig.setConfigInputStream(configInputStream);
                        detectItemConfigs = hwConfig.load(context).getItemsConfig();

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideWaitingDialog();
                    } finally {
                        try {
                            if (configInputStream != null) {
                                configInputStream.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    try {
                        taskWorker.setDetectingCompletedCallback(new TaskWorker.IDetectingCompletedCallback() {
                            @Override
                            public void onDetectingCompleted(List<HwResultBean> resultList) {
                                saveResult(resultList);
                                hideWaitingDialog();
                            }
                        });
                        taskWorker.init(detectItemConfigs).doProcess(context);
                    } catch (Exception e) {
                        hideWaitingDialog();
                        e.printStackTrace();
                    }

                }
            }).start();

        }

        /**
         * Logs the end of the run, then saves the result list under the worker's task id and the
         * recorded start time through HwResultUtil. Any exception from property reading or saving
         * is logged and swallowed.
         */
        public void saveResult(List<HwResultBean> resultList) {
            LogUtil.i("lmsa", "自动检测写入结果");
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_hw_detection_fragment");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "do_auto_detecting_end");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "do_auto_detecting");
            SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            try {
                CpuInfoBean cpuInfoBean = new CpuInfoBean();
                cpuInfoBean.setProcessor(SystemPropertyUtil.Cpu.getNumCores() + " core " + SystemPropertyUtil.Cpu.getMaxCpuFreq());
                cpuInfoBean.setHardware(SystemPropertyUtil.Cpu.getCpuInfo("Hardware"));
                cpuInfoBean.setMaximumFrequency(SystemPropertyUtil.Cpu.getMaxCpuFreq());
                cpuInfoBean.setMinimumFrequency(SystemPropertyUtil.Cpu.getMinCpuFreq());
                cpuInfoBean.setCurrentFrequency(SystemPropertyUtil.Cpu.getCurCpuFreq());

                StorageInfoBean storageInfoBean = new StorageInfoBean();
                storageInfoBean.setRamTotal(SystemPropertyUtil.Storage.getTotalMemory(HomePagePadActivity.this));

                HwResultUtil.saveResultList(taskWorker.getTaskId(), resultList, startTime, HomePagePadActivity.this, true, true);
            } catch (Exception e) {
                LogUtil.e("lmsa", "自动检测写入结果异常");
                e.printStackTrace();
            }

        }
    }


    /**
     * ButterKnife routes clicks on both the back icon and the one-key button here.
     */
    @OnClick({R.id.imv_back, R.id.tv_hardware_detection_one_key_detection})
    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();


        int viewId = view.getId();

        if (viewId == R.id.imv_back) {

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_main_page_imv_back");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_main_page_imv_back");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_click");
            SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            finish();

        } else if (viewId == R.id.tv_hardware_detection_one_key_detection) {
            // Ignores a tap that CommonUtil treats as a fast double click, so two workers and
            // dialogs aren't opened at once.
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_main_page_tv_hardware_detection_one_key_detection");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_main_page_tv_hardware_detection_one_key_detection");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_click");
            SubmitFirebaseAnalyticsLogEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Stays empty when there are no startup params. If the params exist but lack the key,
            // it becomes null.
            String taskId = "";
            if (getDetectionStartupParams() != null) {
                taskId = getDetectionStartupParams().getString("com.fennevio.app.params_detecting_task_id_key");
            }
            mTaskWorker = new TaskWorker(taskId);

            try {
                // getDetectItemConfigs excludes the device-info tile, so one-key runs cover only
                // the loaded config items. If init throws any of the three declared reflective
                // exceptions, mTaskWorker is cleared and no dialog opens.
                mTaskWorker.init(getDetectItemConfigs());
                mTaskWorker.addObserver(this);
            } catch (ClassNotFoundException e) {
                mTaskWorker = null;
                e.printStackTrace();
            } catch (InstantiationException e) {
                mTaskWorker = null;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                mTaskWorker = null;
                e.printStackTrace();
            }
            if(mTaskWorker!=null){
                // All tiles are cleared before the dialog, which gets the worker, so old results
                // don't mix with the new run's.
                mHwItemAdapter.resetStatus();
                new OneKeyDetectionDialog(this, mTaskWorker).show();
        }
        }

    }


    /**
     * On API 21 and up, it lays content out behind the status bar and makes the bar transparent.
     * On API 19 and 20, it sets the translucent-status flag instead. Below 19 it changes nothing.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                //4.4到5.0使用这种方式
                Window window = activity.getWindow();
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed straight to the superclass, and no request code is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
