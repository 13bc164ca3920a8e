/*
 * Prepares process-wide state at startup and keeps it in static fields that other classes read.
 * onCreate records the screen metrics, creates the storage directories, sets the log level, loads
 * saved settings and version info, points the image disk cache at the new image directory, creates
 * the Tencent instance and restores the cached user. The order matters: createDir must run before
 * the image cache reads getImageDirPath, and ConfigWrapper.initialize must run before configAlarm
 * reads from it. A keyed listener registry lets other objects be told when the user changes, and
 * all access to it is synchronized on the class.
 */
package com.renrero.msapp;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renrero.msapp.base.interfaces.IUserChanged;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.MSLog;
import com.renrero.msapp.util.Tools;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.tsz.afinal.FinalBitmap;

public class App extends Application {
    
    public static long ALARM_TIME;
    public static Tencent mTencent;

    public static boolean ALARM_SOUND=true;
    
    public static boolean ALARM_VIBRATE=true;

    /**
     * Created lazily by addChangeListener, so it stays null until the first registration. Being a
     * WeakHashMap, an entry can disappear once its key string is no longer strongly referenced
     * anywhere else.
     */
    private static WeakHashMap<String, IUserChanged> iUserChangeds;
    private static String mRootDirPath;
    private static String mImageDirPath;

    /**
     * Stays -1, and VERSION_NAME stays null, if the package lookup in getVersionInfo fails.
     */
    public int VERSION_CODE = -1;

    public String VERSION_NAME;

    public static ArrayList<Activity> ACTIVITY_LIST;
    public static int ACTIVITY_COUNT = 0;
    
    public static User user;

    /**
     * Null until onCreate runs.
     */
    private static App mInstance;
    /**
     * 屏幕宽度
     */
    public static int screenWidth = 0;

    /**
     * 屏幕高度
     */
    public static int screenHeight = 0;

    /**
     * 屏幕密度
     */
    public static float screenDensity = 0;
    
    /**
     * configMSLog switches on these two values; any other value for mDistribute would leave the
     * log level untouched.
     */
    public static final int RELEASE = 0x000; // 正式发布
    public static final int DEBUG = 0x001; // 测试

    /**
     * 是否测试版本
     */
    private static int mDistribute = DEBUG;

    public static App getInstance() {
        return mInstance;
    }

    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything called later in onCreate can already use getInstance.
        mInstance = this;

        // Pixel sizes in the orientation current at startup; nothing in this class refreshes them
        // later.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;
        
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }
        };

        task.execute();
        
        // 创建文件目录
        createDir();
        // 配置日志
        configMSLog();
        // 初始化共享参数数据
        ConfigWrapper.initialize(this);
        // 获取版本信息
        getVersionInfo();
        // 读取闹钟设置
        configAlarm();
        // The disk cache path comes from createDir, which has already run by this point; if it had
        // not, the path would still be null.
        FinalBitmap fb = FinalBitmap.create(App.this);
        //设置图片缓存地址
        fb.configDiskCachePath(App.getImageDirPath());
        //qq登录
        mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",this);
        //缓存的用户
        user=(User) Tools.getCache(User.class,ConstantValue.USER_CACHE);
    }

    private void configAlarm() {
        // Both flags default to true when the setting has never been stored.
        App.ALARM_SOUND = ConfigWrapper.get(ConstantValue.ALARM_SOUND, true);
        App.ALARM_VIBRATE = ConfigWrapper.get(ConstantValue.ALARM_VIBRATE, true);
    }

    /**
     * 获得版本信息。
     */
    private void getVersionInfo() {
        try {
            // Only versionName and versionCode are read from the result.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            VERSION_NAME = pinfo.versionName;
            VERSION_CODE = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件夹
     */
    private void createDir() {
        String dirPath = null;
        String status = Environment.getExternalStorageState();
        // Falls back to the app's internal files directory when external storage is not mounted.
        // For example, with storage mounted the root becomes <external>/<root_dir>/ and the images
        // go to <external>/<root_dir>/image/.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            dirPath = Environment.getExternalStorageDirectory().toString();
        } else {
            dirPath = getFilesDir().toString();
        }

        StringBuffer sb = new StringBuffer();
        // Both paths end with a separator, so callers can append a file name directly.
        mRootDirPath = sb.append(dirPath).append(File.separator).append(getString(R.string.root_dir))
                .append(File.separator).toString();

        StringBuffer iamgeDirSB = new StringBuffer();
        mImageDirPath = iamgeDirSB.append(mRootDirPath).append("image").append(File.separator).toString();
        File rootDir = new File(mRootDirPath);
        if (!rootDir.exists()) {
            // mkdirs also creates any missing parent directories.
            rootDir.mkdirs();
        }
        File iamgeDir = new File(mImageDirPath);
        if (!iamgeDir.exists()) {
            iamgeDir.mkdirs();
        }
    }

    /**
     * 日志
     */
    private void configMSLog() {
        switch (mDistribute) {
        case App.DEBUG:
            MSLog.setLogLevel(Log.VERBOSE);
            break;
        case App.RELEASE:
            // 高于所有日志级别，即不输出日志
            MSLog.setLogLevel(8);
            break;
        }
    }

    public static int getDistribute() {
        return mDistribute;
    }

    public static String getRootDirPath() {
        return mRootDirPath;
    }

    public static String getImageDirPath() {
        return mImageDirPath;
    }

    /**
     * Each listener runs on the caller's thread while the class lock is held. A listener must not
     * add or remove listeners from inside userInfoChanged, because changing the map while it is
     * being iterated throws ConcurrentModificationException.
     */
    public static synchronized void onUserChangeds() {

        if (iUserChangeds == null || iUserChangeds.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, IUserChanged>> set = iUserChangeds.entrySet();
        for (Map.Entry<String, IUserChanged> entry : set) {
            IUserChanged listener = entry.getValue();
            listener.userInfoChanged();
        }

    }
    /**
     * 移除改变user监听器
     * @param key
     */
    public static synchronized void removeChangeListener(String key) {
        if (null == iUserChangeds || iUserChangeds.isEmpty()) {
            return;
        }
        // Removing an absent key would be a no-op anyway; the method returns quietly when the map
        // is null or empty.
        if (iUserChangeds.containsKey(key)) {
            iUserChangeds.remove(key);
        }

    }
    /**
     * 设置user改变监听器
     * @param l
     */
    public static synchronized void addChangeListener(IUserChanged l, String key) {

        if (iUserChangeds == null) {
            iUserChangeds = new WeakHashMap<String, IUserChanged>();
        }
        // If a key is already registered, the first listener is kept and the new one is ignored
        // until that key is removed.
        if (!iUserChangeds.containsKey(key)) {
            iUserChangeds.put(key, l);
        }

    }
}
