/*
 * The single activity of a card game whose rules and round state live in a native library, reached
 * through the native methods declared here. onCreate registers the UC SDK event receiver, picks a
 * layout, measures the screen and checks runtime permissions; once these are granted, the NGA ad
 * SDK is initialised and a banner reload loop starts. It then sizes the native paint area and the
 * renderer, restores the saved score and up numbers, and posts an update check to the main thread.
 * Settings come back through onActivityResult, which copies preferences into publishManager. Exit
 * runs through the UC SDK, ending in closeApp.
 */
package com.lemon.play.supertractor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.uc.gamesdk.UCGameSdk;

import com.lemon.play.supertractor.uc.R;
import com.lemon.publish.PublishManager;
import com.example.multi.UpdateChecker;
import app.shared.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainUI extends Activity {
    /**
     * Request code for openSettings; onActivityResult reloads preferences only when it sees this
     * value.
     */
    private static final int DEFAULT_CODE = 0x0;

    /**
     * Passed to the native SetState when the user confirms a restart from the menu dialog.
     */
    static final int STATE_RESTART = 10;
    static final int STATE_DEAL = 11;
    static final int STATE_BURY = 12;
    static final int STATE_PLAY = 13;
    static final int STATE_OVER = 14;
    static final int CODE_15 = 15;
    static final int CODE_16 = 16;
    static final int CODE_17 = 17;
    static final int CODE_18 = 18;
    static final int CODE_19 = 19;
    static final int CODE_20 = 20;

    /**
     * Static, so it outlives a recreated activity; set true from the menu when no round has begun,
     * and while false the background index is forced to -1.
     */
    public static boolean isGameStarted = false;

    PanelView panelView;

    public PublishManager publishManager;

    Button newGameButton;

    float density;

    int screenWidth;

    public int screenHeight;

    /**
     * Used as the SharedPreferences file name by restoreState and saveState, and handed to the
     * update checker.
     */
    public static String PACKAGE_NAME = "com.lemon.play.supertractor";


    /**
     * Assigned in onCreate; dialog callbacks and the insert-ad listener reach the activity through
     * it, so it points at the most recently created instance.
     */
    public static MainUI instance;

    public AlertDialog m_dialog;

    public Signature m_playid;

    RelativeLayout adLayout = null;


    /**
     * These natives resolve against the library loaded in the static initializer, which runs
     * before any instance exists.
     */
    public native void SetState(int state);

    public native int GetState();

    public native void RandCard();

    public native void GetCards(byte[] cards0, int[] scores);

    public native void SetSelPokers(byte[] selPokers, int selIndex);

    public native int GetImgIndex(byte card);

    public native void DaDi();

    public native void GetDiCards(byte[] cards);

    public native int GetZhuangIndex();

    public native void GetScoreCards(byte[] cards);

    public native int GetLightPeopleIndex();

    public native int GetLightHuaIndex();

    public native int GetScore();

    public native int GetCurScore();

    public native boolean IsLightDouble();

    public native byte GetCurLightZhuCard();

    public native boolean UserLight(int paiIndex);

    public native void Clear();

    public native int GetUpNum0();

    public native int GetUpNum1();

    public native void SetUpNum(int upNum0, int upNum1, int paiIndex);

    /**
     * Defaults of score 0, up numbers 2 and 2, and index -1 match what a menu restart passes to
     * SetUpNum, so a first launch behaves like a fresh restart. The saved ZhuangIndex becomes
     * SetUpNum's third argument.
     */
    private void restoreState() {
            SharedPreferences pTable = getSharedPreferences(PACKAGE_NAME, 0);

            selfScore = pTable.getInt("SelfScore0", 0);

            int v0 = pTable.getInt("UpNum0", 2);
            int v1 = pTable.getInt("UpNum1", 2);
        int zi = pTable.getInt("ZhuangIndex", -1);
        SetUpNum(v0, v1, zi);

    }


    /**
     * finish is called first, then the home screen is brought forward so the user lands on the
     * launcher. killProcess ends the process, so nothing after it runs and static fields start
     * fresh on the next launch.
     */
    private void closeApp() {

        finish();
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());//关闭应用程序
    }

    /**
     * The ParamInfo is wrapped in SDKParams under the key "gameParams". A missing-activity
     * exception is only printed, so onCreate carries on without a working SDK.
     */
    private void initUcSdk() {
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.setGameId(0);// UC 游戏 ID
        paramInfo.setOrientation(UCOrientation.PORTRAIT);//横屏为LANDSCAPE，竖屏为PORTRAIT
        SDKParams params = new SDKParams();
        params.put("gameParams", paramInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(this, params);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(sid)) {
                        return;
                    }

                }
            });

        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Subscribe(event = 7)
        private void onPaySucc(Bundle bundle) {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Runs on the callback's own thread right after posting, writing into the Bundle the
            // SDK passed in rather than from the UI runnable.
            bundle.putString("result", "00");
        }

        @Subscribe(event = 8)
        private void onPayFail(String result) {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            // Confirmed exit from the SDK's exit flow ends the process directly, without going
            // through the UI thread.
            closeApp();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            MainUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }
    };


    /**
     * Hands exit to the SDK, whose confirmation arrives as event 15 and reaches closeApp, while
     * event 16 leaves the app running. If the call throws, the app closes at once, so exit never
     * depends on the SDK working.
     */
    public void exit(View v) {
        try {
            UCGameSdk.defaultSdk().exit(this, null);
        } catch (Exception e) {
            e.printStackTrace();
            closeApp();
        }
    }

    /**
     * Keys match those read by restoreState. commit writes synchronously, so the values are on
     * disk before this returns; updateScore calls it after every score change.
     */
    public void saveState() {

            SharedPreferences pTable = getSharedPreferences(PACKAGE_NAME, 0);
            SharedPreferences.Editor editor = pTable.edit();
            editor.putInt("SelfScore0", selfScore);

            editor.putInt("UpNum0", GetUpNum0());
            editor.putInt("UpNum1", GetUpNum1());

            editor.putInt("ZhuangIndex", GetZhuangIndex());

            editor.commit();

    }

    public native boolean PutOneCard();

    public native boolean PutFirstOneCard();

    public native int GetFirstChuPockerSize();

    public native int GetBakFirstChuPockerSize();

    public native void PeopleKou();

    public native int PeopleCanChu(int chuIndex);

    public native boolean ChuPai();

    public native boolean ChuPai2(int paiIndex);

    public native void Kou();

    /**
     * Stage value given to publishManager.setStage both in onCreate and by the new-game button.
     */
    final int initialAction = 7;

    /**
     * Adds the native current score to the running total whatever its sign; the sign only picks
     * the sound. For example, a total of 40 and a current score of -15 give 25 and sound 6, while
     * zero also plays sound 6.
     */
    public void updateScore() {
        int score = GetCurScore();
        if (score > 0) {
            selfScore += score;
            publishManager.playSound(5);
        } else {
            selfScore += score;

            publishManager.playSound(6);
        }
        saveState();
    }

    /**
     * In-memory running total, loaded by restoreState and persisted by saveState.
     */
    int selfScore = 0;

    public native int GetCardCount(int chuIndex);

    public native boolean IsWaiting();

    public native void SetIsWaiting(boolean isWaiting);

    public native void GetPaiBytes(byte[] buf, int chuIndex);

    public native boolean IsBegined();

    public native void InitData();

    public native int PutDown(int scores, int scores2);

    public native int GetChuCards(int chuIndex, byte[] buf);

    public native int GetBakChuCards(int chuIndex, byte[] buf);

    public native void SetCanPaint(int x, int y, int width, int height);

    public native int GetChuPaiIndex();

    public native boolean GetTiShi(int chuIndex);

    public native int GetTiShiIndex(int[] chuIndex);

    public native boolean IsPeople0CanLight(int paiIndex);

    public native boolean HasLighted();

    public native int GetCurBitPeopleIndex();

    /**
     * Once adAttempts is 9 or more, or a banner has been clicked, adBlocked latches true. Nothing
     * in this class sets it back, so it stays false from then on.
     */
    public boolean shouldShowAd() {
        if (adAttempts > 8 || adClicked) {
            adBlocked = true;
            return false;
        }
        return !adBlocked;
    }

    private boolean pending = false;
    /**
     * Set by the banner listener's click callback; it stops the banner reload loop and makes
     * shouldShowAd return false.
     */
    private boolean adClicked = false;
    public boolean adBlocked = false;
    private int adAttempts = 0;


    /**
     * Returns false on the first denied entry; an empty array returns true.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Created on the main thread with no explicit Looper, so handleMessage runs there even though
     * the message is sent from a background thread. When isOnline is false, it installs the APK at
     * getApkPath. Otherwise it checks for an update unless today's date was already saved and
     * isUpToDate is true. Any exception ends the handler with no further action.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                UpdateChecker updateChecker = new UpdateChecker(MainUI.this);
                UpdateChecker.apkFileName = "SuperTractor.apk";
                updateChecker.configFileName = "tuolajishengji.xml";
                updateChecker.packageName = PACKAGE_NAME;
                updateChecker.updateUrl = "https://updates.example/update/";
                AppConfig.appKey = "supertractor";
                boolean isUpdate = updateChecker.isOnline();

                if (isUpdate) {
                    // Day-level yyyyMMdd strings limit update checks to one per calendar day while
                    // the app is up to date; a new day always runs checkUpdate and saves the new
                    // date.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    String curDate = simpleDateFormat.format(new Date());
                    String lastDate = publishManager.getDate();
                    if (curDate.equals(lastDate)) {
                        if (updateChecker.isUpToDate()) {
                            return;
                        }
                    }
                    updateChecker.checkUpdate();
                    publishManager.saveDate(curDate);
                } else {
                    updateChecker.installApk(updateChecker.getApkPath(), false);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    };

    /**
     * Started for a result so that returning from Settings triggers onActivityResult with
     * DEFAULT_CODE.
     */
    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        startActivityForResult(intent, DEFAULT_CODE);
    }

    /**
     * Protected, so a subclass can change the list that checkPermissions tests.
     */
    protected List<String> getRequiredPermissions() {
        return Arrays.asList(
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"
        );
    }

    /**
     * Requests only the permissions not yet granted. If none are missing, ads start right away;
     * otherwise the answer comes back in onRequestPermissionsResult under code 1024. It is called
     * only on API 23 and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions() {
        List<String> permissions = new ArrayList<String>();
        for (String permission : getRequiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.size() == 0) {
            onPermissionsReady();
        } else {
            String[] a = new String[permissions.size()];
            permissions.toArray(a);
            requestPermissions(a, 1024);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a full grant under code 1024 reaches onPermissionsReady. Any denial or other code
        // shows a toast, opens this app's system settings page and finishes the activity, so ads
        // never start in that run.
        if (requestCode == 1024 && allGranted(grantResults)) {
            onPermissionsReady();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Main-thread handler that schedules bannerLoadTask.
     */
    Handler handler = new Handler();
    /**
     * Scheduled 100 ms after NGA init succeeds, 20 s after a banner closes and 30 s after a load
     * error. After a click it removes its own pending posts instead of loading, which ends the
     * loop.
     */
    Runnable bannerLoadTask = new Runnable() {
        @Override
        public void run() {
            // 如果点击了广告则不再替换广告
            if (adClicked) {
                handler.removeCallbacks(this);
            } else {
                loadBanner(MainUI.this);
            }
        }
    };



    /**
     * Ready stores the controller and shows it. Close clears it, hides the container and reloads
     * after 20 s, and an error retries after 30 s, so banners keep cycling until one is clicked.
     */
    NGABannerListener bannerListener = new NGABannerListener() {
        @Override
        public void onClickAd() {
            adClicked = true;
        }

        @Override
        public void onCloseAd() {
                // Clearing the controller makes hideBanner, showBanner and releaseAds skip it.
                bannerController = null;
                bannerContainer.setVisibility(View.GONE);
                handler.postDelayed(bannerLoadTask, 20000L);
        }

        @Override
        public void onErrorAd(int errorCode, String message) {
            System.out.println("广告onCloseAd=onErrorAd errorCode:" + errorCode + ", message:" + message);
            handler.postDelayed(bannerLoadTask, 30000L);
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T adController) {
            bannerController = (NGABannerController) adController;
            showBanner(MainUI.this);
            System.out.println("广告onReadyAd");
        }

        @Override
        public void onRequestAd() {
            System.out.println("广告onRequestAd");
        }

        @Override
        public void onShowAd() {
            System.out.println("广告onShowAd");
        }
    };

    /**
     * Does nothing until a banner is ready; the container is hidden before the ad is closed.
     */
    private void hideBanner(Activity context) {
        if (bannerController != null) {
                bannerContainer.setVisibility(View.GONE);
            bannerController.closeAd();
        }
    }


    /**
     * Does nothing until onReadyAd has stored a controller.
     */
    private void showBanner(Activity context) {
        if (bannerController != null) {
                bannerController.showAd();
                bannerContainer.setVisibility(View.VISIBLE);

        }
    }


    private ViewManager windowManager;
    private RelativeLayout bannerContainer;
    private NGABannerController bannerController;
    private NGABannerProperties bannerProperties;


    /**
     * Removes the container window before closing the ad and nulls both references, so a second
     * call, as from onBackPressed followed by onDestroy, does nothing. bannerContainer itself is
     * kept.
     */
    private void releaseAds(Activity activity) {
        if (windowManager != null) {
            windowManager.removeView(bannerContainer);
            windowManager = null;
        }
        if (bannerController != null) {
            bannerController.closeAd();
            bannerController = null;
        }
    }

    // 在窗口左上角添加横幅容器并加载横幅广告
    private void loadBanner(Activity context) {
        // Each reload builds a new container, so the old one is removed first if still attached;
        // otherwise overlay windows would stack up.
        if (bannerContainer != null && bannerContainer.getParent() != null) {
            windowManager.removeView(bannerContainer);
        }
        bannerContainer = new RelativeLayout(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The overlay is a separate wrap-content window at the top left; FLAG_NOT_FOCUSABLE keeps
        // key focus with the game window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(bannerContainer, params);
        // The properties bind the ad to the new container; the listener is set before loadAd so
        // every callback reaches bannerListener.
        bannerProperties = new NGABannerProperties(context, "YOUR_NGA_APP_ID", "YOUR_BANNER_POS_ID", bannerContainer);
        bannerProperties.setListener(bannerListener);
        NGASDKFactory.getNGASDK().loadAd(bannerProperties);
    }

    /**
     * Loads an interstitial using AdConfig ids; the listener's ready callback shows it at once.
     */
    public void loadInsertAd(Activity context) {
        insertProperties = new NGAInsertProperties(context, AdConfig.insertAppId, AdConfig.insertPosId, null);
        insertProperties.setListener(insertListener);
        NGASDKFactory.getNGASDK().loadAd(insertProperties);
    }

    public void exitGame() {
        exit(null);
    }

    @Override
    public void onBackPressed() {
        // The overlay window is removed before exit so it does not outlive the activity.
        releaseAds(this);
        exit(null);
    }


    /**
     * On success the first banner load is posted 100 ms later; failure leaves no banner and no
     * reload loop.
     */
    protected void initAds() {
        initNgaSdk(this, new NGASDK.InitCallback() {
            @Override
            public void success() {
                System.out.println("广告初始化成功");
                handler.postDelayed(bannerLoadTask, 100L);
            }

            @Override
            public void fail(Throwable throwable) {
            }
        });
    }



    public NGAInsertProperties insertProperties;
    public NGAInsertController insertController;

    public void showInsertAd(Activity context) {
        if (insertController != null) {
            insertController.showAd();
        }
    }


    /**
     * Closing clears insertController, so showInsertAd does nothing until the next ad is ready.
     */
    NGAInsertListener insertListener = new NGAInsertListener() {
        @Override
        public void onClickAd() {
            Log.v("Insert", "onClickAd");
        }

        @Override
        public void onCloseAd() {
            Log.v("Insert", "onCloseAd");
            insertController = null;
        }

        @Override
        public void onErrorAd(int i, String s) {
            Log.v("Insert", "onErrorAd errorCode:" + i + ", message:" + s);
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T t) {
            insertController = (NGAInsertController) t;
            Log.v("Insert", "onReadyAd");
            // showInsertAd reads only the stored controller; the activity argument is not used.
            showInsertAd(instance);
        }

        @Override
        public void onRequestAd() {
            Log.v("Insert", "onRequestAd");

        }

        @Override
        public void onShowAd() {
            Log.v("Insert", "onShowAd");
        }


    };

    /**
     * The init parameters go in a map keyed "appId"; the callback is passed straight to the SDK.
     */
    protected void initNgaSdk(Activity context, NGASDK.InitCallback callback) {
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        // 封装init初始化参数
        Map<String, Object> initParameter = new HashMap<>();
        initParameter.put("appId", "YOUR_NGA_APP_ID");
        // 执行init
        ngasdk.init(context, initParameter, callback);
    }


    /**
     * Reached directly below API 23, or after every permission is granted; it is the only place
     * ads are started.
     */
    protected void onPermissionsReady() {
        initAds();
    }

    static {
            // Runs when the class is initialised, so the library is present before any native
            // call.
            System.loadLibrary("dongyanmengsuper");
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // resultCode is not checked, so preferences are reloaded even if Settings was left with
        // back.
        if (requestCode == DEFAULT_CODE) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean voiceSetting = sharedPref.getBoolean("key_options_voice", true);
            String depthFrequency = sharedPref.getString("key_options_depth_frequency", "0");

            if (voiceSetting) {
                publishManager.voiceSetting = 1;
            } else {
                publishManager.voiceSetting = 0;
            }

            // A stored value that is not numeric throws NumberFormatException out of this method.
            // The renderer is reset only when the depth frequency actually changes.
            int df = Integer.parseInt(depthFrequency);
            if (df != publishManager.depthFrequency) {
                publishManager.depthFrequency = df;
                panelView.renderer.reset();
            }

            publishManager.showHints = sharedPref.getBoolean("chupaitishi", false);
            // When no game is started, the second check stores a changed index and reloads, and
            // after refresh the index is forced back to -1 and reloaded again. For example, a
            // stored 2 against a current -1 loads background 2 and then returns to -1.
            int backgroundIndex = Integer.parseInt(sharedPref.getString("iBgIndex", "0"));
            if (backgroundIndex != publishManager.backgroundIndex) {
                if (isGameStarted) {
                    publishManager.backgroundIndex = backgroundIndex;

                    panelView.renderer.reloadBackground();
                }
            }


            if (backgroundIndex != publishManager.backgroundIndex) {
                publishManager.backgroundIndex = backgroundIndex;
                panelView.renderer.reloadBackground();
            }


            publishManager.refresh();

            if (!isGameStarted) {
                publishManager.backgroundIndex = -1;
                panelView.renderer.reloadBackground();
            }
            this.panelView.invalidate();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initUcSdk so init events reach eventReceiver.
        UCGameSdk.defaultSdk().
                registerSDKEventReceiver(eventReceiver);
        initUcSdk();
        // requestWindowFeature has to come before setContentView, which is why it sits ahead of
        // the layout choice.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;

        publishManager = new PublishManager();

        // Both ad-enabled branches inflate maingg and differ only in the log tag; without ads the
        // plain main layout is used.
        if (publishManager.isAdEnabled()) {
            if (publishManager.isMobwinAvailable(this)) {
                Log.v("onCreate", "Mobwin");
                setContentView(R.layout.maingg);
            } else {
                Log.v("onCreate", "KG");
                setContentView(R.layout.maingg);
            }
        } else {
            setContentView(R.layout.main);
        }


        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Raw pixel size of the default display, later given to SetCanPaint and the renderer
        // bounds.
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            onPermissionsReady();
        }
        publishManager.prepare();


        // The button is hidden right away whatever IsBegined returns.
        newGameButton = this.findViewById(R.id.btnNew);
        newGameButton.setVisibility(View.GONE);
        if (IsBegined()) {
            newGameButton.setVisibility(View.GONE);
        }
        // Starts a new game from the initial stage and resets the panel.
        newGameButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                publishManager.setStage(initialAction);
                newGameButton.setVisibility(View.GONE);
                panelView.resetPanel();
                publishManager.playSound(1);
            }
        });
        View menuButton = this.findViewById(R.id.MenuButton);
        menuButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                publishManager.playSound(1);
                MainUI.this.openOptionsMenu();
            }
        });
        publishManager.initResources();


        publishManager.startMusic();
        // While no game is started, the background index is held at -1.
        if (!isGameStarted) {
            publishManager.backgroundIndex = -1;
        }


        // The native paint area and renderer bounds both cover the full screen. restoreState
        // pushes the saved up numbers into native code before InitData runs.
        SetCanPaint(0, 0, screenWidth, screenHeight);
        panelView = this.findViewById(R.id.panelview);
        panelView.renderer.setBounds(0, 0, screenWidth, screenHeight);
        panelView.renderer.reset();
        restoreState();

        publishManager.setStage(initialAction);
        InitData();

        // The thread only sends an empty message; the update check itself runs in messageHandler
        // on the main thread.
        new Thread() {
            public void run() {
                messageHandler.sendEmptyMessage(0);
            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        // Removing pending bannerLoadTask posts stops a delayed load from adding a window after
        // the activity is gone.
        releaseAds(this);
        handler.removeCallbacks(bannerLoadTask);
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Settings returns true, while the exit and options items return false.
        switch (item.getItemId()) {
            case R.id.menu_settings: {
                // During a round a confirmation dialog restarts it: state is set to STATE_RESTART,
                // native data is cleared, and SetUpNum(2, 2, -1) restores the same defaults
                // restoreState uses. With no round begun, the game is marked started and resources
                // and the renderer are reset.
                if (IsBegined()) {
                    new AlertDialog.Builder(this)
                            .setTitle("开始")
                            .setMessage("您确定要重新开始吗？")
                            .setPositiveButton("开始", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    publishManager.playSound(1);

                                    SetState(STATE_RESTART);
                                    newGameButton.setVisibility(View.GONE);
                                    instance.Clear();
                                    instance.SetUpNum(2, 2, -1);

                                    panelView.resetPanel();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    publishManager.playSound(1);
                                }
                            })
                            .show();
                } else {
                    isGameStarted = true;
                    instance.publishManager.initResources();
                    instance.panelView.renderer.reset();

                    instance.newGameButton.setVisibility(View.GONE);
                    instance.panelView.resetPanel();
                    instance.publishManager.playSound(1);
                }

                return true;
            }
            case R.id.menu_exit: {
                // The banner window is released before the SDK exit flow starts.
                releaseAds(this);
                exit(null);
                break;
            }
            case R.id.menu_options: {
                openSettings();
                break;
            }
            default:
                break;
        }

        return false;
    }


}
