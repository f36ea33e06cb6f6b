/*
 * Singleton background poller for a CI server. Once started, a daemon thread reports device
 * details once. After that, every two minutes it asks for the latest build version. When that
 * version differs from the installed APK version and from the last one offered, a dialog is posted
 * on the UI thread. Choosing Yes downloads the APK with an AsyncTask and opens an ACTION_VIEW
 * install intent; choosing No stops the loop. isStop is volatile because the UI thread writes it
 * while the worker thread reads it.
 */
package com.galvodex.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.galvodex.android.utils.HttpUtil;
import com.galvodex.android.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

public class CIServiceHelper implements Runnable
{
    static final String TAG = CIServiceHelper.class.getName();
    /**
     * Two minutes in milliseconds. It is also added to runningTime, so runningTime counts loop
     * sleeps, not wall-clock time.
     */
    final static int SLEEP_INTERVAL = 120 * 1000;

    private String baseUrl;
    /**
     * A random upper-case UUID for each instance, sent with every version poll.
     */
    private String session;
    private int runningTime;
    private Context context;
    private volatile boolean isStop;
    private String currentLatest;
    private Handler uiThreadHandler;

    static private CIServiceHelper instance = null;

    static public CIServiceHelper getInstance()
    {
        return instance;
    }

    @SuppressLint("DefaultLocale")
    private CIServiceHelper(Context context, String baseUrl)
    {
        this.context   = context;
        this.runningTime = 0;
        this.baseUrl = baseUrl;
        this.session = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        // The Handler binds to the looper of the constructing thread. startCiService calls init
        // from runOnUiThread, so dialogs are posted to the main thread.
        this.uiThreadHandler = new Handler();
        this.isStop = true;
    }
    /**
     * Only the first call builds the instance; context and baseUrl given in later calls are
     * ignored.
     */
    static public CIServiceHelper init(Context context, String baseUrl) throws Exception
    {
        if(CIServiceHelper.instance == null) {
            CIServiceHelper.instance = new CIServiceHelper(context, baseUrl);
        }
        return CIServiceHelper.instance;
    }

    public boolean isServiceStop(){
        return isStop;
    }

    /**
     * Without a url nothing starts and isStop stays true. The thread is a daemon, so it does not
     * keep the process alive.
     */
    public void startService()
    {
        if(baseUrl!=null && baseUrl.length()>0) {
            Log.d(TAG, "Starting Bundle Helper, baseUrl=" + baseUrl);
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            isStop = false;
            thread.start();
        }else{
            Log.d(TAG, "Bundle Helper can't be started because no url setting in config");
        }
    }

    public void stopService() {
        isStop = true;
    }

    /**
     * A null or empty reply, for example after a network error, is ignored. currentLatest stops
     * the same new version from being offered again on every poll.
     */
    private void processApkVersionUpdate(){
        String latest = getLatestVersion();
        if(!StringUtil.isEmpty(latest) && latest.equals(MetaInfo.getApkVersion()) == false && latest.equals(currentLatest) == false) {
            currentLatest = latest;
            Log.d(TAG, "New version coming:"+latest);

            showDownloadDialogInBackground(latest);

            Log.d(TAG, "after pop new version dialog:"+latest);
        }
    }

    /**
     * Login info is sent once before polling. The first version check runs at once, with the sleep
     * coming after it, so stopService takes effect only after the current sleep of up to two
     * minutes ends.
     */
    public void run(){
        sendLoginInfo();
        currentLatest = null;
        while(!isStop){
            processApkVersionUpdate();
            try { Thread.sleep(SLEEP_INTERVAL); } catch (Exception e) { }
            runningTime += SLEEP_INTERVAL;
        }
    }

    private void showDownloadDialogInBackground(final String version) {
        uiThreadHandler.post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("New version arrival")
                        .setMessage("New version '" + version + "' has been built, do you want to download it?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openIntentToDownload(version);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                stopService();
                            }
                        }).show();
            }
        });
    }

    /**
     * Returns an empty string if encoding fails, so the query still builds.
     */
    static String urlEncode(String text){
        try {
            return URLEncoder.encode(text, "utf-8");
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Only machine type, device name and model pass through urlEncode; the other MetaInfo values
     * are inserted as returned. Failures are only logged.
     */
    public void sendLoginInfo() {
        String requestUrl = baseUrl + "/create_udid.php?project=" + MetaInfo.getPackageName() + "&mac=" + MetaInfo.getMacAddress() + "&version=" + MetaInfo.getApkVersion()
                + "&hw.udid=" + MetaInfo.getMacAddress() + "&os.language=" + MetaInfo.getLanguage() + "&hw.machine=" + urlEncode(MetaInfo.getMachineType())
                + "&user.deviceName=" + urlEncode(MetaInfo.getDeviceName())
                + "&os.version=" + MetaInfo.getOsVersion() + "&os.isJailbreak=" + (MetaInfo.isJailbreak() ? 1 : 0)
                + "&hw.model=" + urlEncode(MetaInfo.getDeviceModel()) + "&os.countrycode=" + MetaInfo.getCountry();
        try {
            HttpUtil.get(requestUrl);
        } catch (IOException e) {
            Log.e(TAG, "Unable to sendLoginInfo to " + requestUrl, e);
        }
    }

    public String getLatestVersion()
    {
        // time is runningTime in seconds; for example, after three loop passes it is 360.
        String requestUrl = baseUrl + "/latestversion_session.php?project=" + MetaInfo.getPackageName() + "&session=" + session + "&mac=" + MetaInfo.getMacAddress() + "&version=" + MetaInfo.getApkVersion() + "&time=" + (runningTime/1000);
        try {
            return HttpUtil.get(requestUrl);
        } catch (Exception e) {
            Log.e(TAG, "Unable to download latest version from "+requestUrl, e);
        }
        return null;
    }

    /**
     * Returns null unless external storage is mounted.
     */
    static public String getSDCardRoot(){
        String sdcard = null;
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcard;
    }

    private String getSDCardPath(){
        String sdcard = getSDCardRoot();
        // Falls back to the app files directory when external storage is unavailable.
        if(sdcard==null || sdcard.length()==0) sdcard = MetaInfo.getFilesDir();
        return sdcard + "/tmp/poseidon";
    }

    private static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }


    /**
     * Runs from the dialog's Yes click on the UI thread. The APK goes to <download
     * dir>/<package>.apk and is fetched from baseUrl/projects/<package>/<version>/<package>.apk.
     * If the folder cannot be created, an error dialog is shown and nothing is downloaded.
     */
    private void openIntentToDownload(String version) {
        File filePath = new File(getSDCardPath());

        if(!filePath.exists()){
            if(!filePath.mkdirs()){
                showDialog(context,"New version download failure","Unable to mkdir temp folders for downloading");
                return;
            }
        }

        String apkFileName = getSDCardPath() + "/" + MetaInfo.getPackageName() + ".apk";
        String url = baseUrl + "/projects/" + MetaInfo.getPackageName() + "/" + version + "/" + MetaInfo.getPackageName() + ".apk";

        try{
            (new DownloadApkTask(context, url, apkFileName)).execute();
        }catch(Exception e){
            Log.e(TAG, "Unable to download version apk file from "+url, e);
        }
    }

    static class DownloadApkTask extends AsyncTask<String, Integer, Boolean>{
        private Context context;
        private String url;
        private String file;

        public DownloadApkTask(Context context, String url, String file) {
            this.context = context;
            this.url = url;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpUtil.download(this.url, this.file);
                return true;
            }catch(Exception e){
                Log.e(TAG, "Unable to download latest version apk", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(this.file)), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }else{
                showDialog(context,"New version download failure","Unable to download apk from "+url);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }
    }
}
