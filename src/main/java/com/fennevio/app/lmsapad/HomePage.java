/*
 * Sets up the home page of the pad app: a full-screen window with the system font scale ignored, a
 * version label read from the package manager, and three actions for returning to the launcher,
 * opening the system factory-reset screen, or opening HomePagePadActivity. Views are injected by
 * ButterKnife, and every click goes through onClick, which logs a Firebase SELECT_CONTENT event
 * before acting. Firebase page events bracket the activity's life: an enter event at the end of
 * onCreate and a leave event in onDestroy. onCreate must set the content view and bind views
 * before reading the version, and must create the analytics instance before logging.
 */
package com.fennevio.app.lmsapad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennevio.app.lmsalibrary.util.LogUtil;

public class HomePage extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are bound by ButterKnife.bind in onCreate and cleared by the binding's unbind. They
     * stay package-private because the generated HomePage_ViewBinding assigns them directly.
     */
    @BindView(R.id.factoryResetButton)
    LinearLayout factoryResetButton;
    @BindView(R.id.hardwareDiagnosticsButton)
    LinearLayout hardwareDiagnosticsButton;
    @BindView(R.id.closeAppButton)
    Button closeAppButton;
    @BindView(R.id.appVersionTextView)
    TextView appVersionTextView;
    /**
     * Created in onCreate before fireBaseEnter. Every logging call in this class dereferences it,
     * so logging before that point would throw a NullPointerException.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags go on the window before setContentView. On Lollipop and later the navigation
        // bar is made transparent, and the layout flags let content draw under the status and
        // navigation bars while insets stay stable as the bars show and hide.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_home_page);
        // Must follow setContentView, because the binding searches the decor view for these ids.
        // getAndShowAppVersion then relies on appVersionTextView being non-null.
        ButterKnife.bind(this);

        getAndShowAppVersion();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        fireBaseEnter();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // attachBaseContext runs before onCreate, which is early enough for
        // applyOverrideConfiguration. That call is only accepted before the activity's resources
        // are first fetched.
        overrideFontScale(newBase);
    }

    private void overrideFontScale(Context context) {
        if (context == null)
            return;

        final Configuration newConfig = context.getResources().getConfiguration();
        // Pins the font scale at 1.0 whatever the system text size, so a user setting of 1.3 does
        // not enlarge this page's text.
        newConfig.fontScale = 1.0f;
        this.applyOverrideConfiguration(newConfig);
    }

    /**
     * Logs entry as TUTORIAL_BEGIN with content type enter_page. fireBaseLeave pairs it with
     * TUTORIAL_COMPLETE and leave_page, and both use the item id lthd_home_page.
     */
    public void fireBaseEnter() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_home_page");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_home_page");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "enter_page");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle);
    }

    public void fireBaseLeave() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lthd_home_page");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "lthd_home_page");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "leave_page");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so leaving through goDesktop's finish also produces a leave
        // event.
        fireBaseLeave();
    }

    private void getAndShowAppVersion() {
        Context context = getBaseContext();

        PackageManager pkgManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request no extra package data. A versionName of "2.1.0" is shown as
            // "v2.1.0", and on NameNotFoundException the label keeps its layout text.
            packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                appVersionTextView.setText("v" + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each handled button logs SELECT_CONTENT, using its id name as both item id and item name,
     * before running its action.
     */
    @OnClick({R.id.closeAppButton, R.id.factoryResetButton, R.id.hardwareDiagnosticsButton, R.id.appVersionTextView})
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.closeAppButton:
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "closeAppButton");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "closeAppButton");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_click");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                goDesktop();
                break;
            case R.id.factoryResetButton:
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "factoryResetButton");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "factoryResetButton");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_click");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                factoryReset();
                break;
            case R.id.hardwareDiagnosticsButton:
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "hardwareDiagnosticsButton");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "hardwareDiagnosticsButton");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_click");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                hardwareDiagnostics();
                break;
        }
    }

    private void factoryReset(){
        FactoryResetCore();
    }

    private void FactoryResetCore() {
        // The intent names the settings package and a custom action. If no activity answers it or
        // the launch is refused, startActivity throws, the error is only logged under tag lmsa,
        // and this page stays on screen.
        Intent intent = new Intent();
        intent.setPackage("com.android.settings");
        intent.setAction("com.android.settings.action.FACTORY_RESET");
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("lmsa", "Start factory reset error:" + e.toString());
        }
    }

    private void hardwareDiagnostics() {
        // Starts the diagnostics screen in this task without finishing, so Back returns here.
        Intent intent = new Intent(getBaseContext(), HomePagePadActivity.class);
        startActivity(intent);
    }

    private void goDesktop() {
        // Brings up the launcher in its own task because of FLAG_ACTIVITY_NEW_TASK. finish then
        // destroys this page, which triggers fireBaseLeave through onDestroy.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }
}
