/*
 * Turns analytics events into validated JSON records and posts them in batches to a collection
 * server. dc() adds common device and game fields and per-action fields to the caller's map, then
 * splits them into fields the schema SDK knows for that action and leftovers packed into an
 * extractmap string. Once the SDK accepts the record, pushData() queues it in the DataQueue and
 * wakes a daemon thread, which drains the queue to the URL picked from DcServerNode. A lifecycle
 * adapter sends game_start and user_active events, and runs heartbeat and queue-flush tasks on a
 * shared daemon timer.
 */
package com.misarel.gsp.android.dc;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.ApplicationLifeCycle;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.utils.ListUtils;
import com.misarel.gsp.android.utils.NetworkUtils;
import com.misarel.gsp.android.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agent holds the schema state, the queue, the sending thread and the timers; getInstance()
 * reaches it through BasicEnvironment.
 */
public final class GspDcAgent {
    private static final String TAG = "GspDcAgent";
    /**
     * Returned by the update methods, checkSchemaDc and dc() when the schema SDK accepts; any
     * other return value is an SDK error reason or an exception text.
     */
    private static final String CHECK_RESULT = "success";
    /**
     * Regex alternation that matches any one of the listed characters (quotes, comma, pipe, tab,
     * line breaks, several control characters, colon, brackets, braces, &, ?, %, # and backslash),
     * so replaceAll with it handles each occurrence separately.
     */
    public static final String ILLEGAL_CHARACTER_REG
            = "\"|,|\t|\'|\\||\\n|\\001|\\r|\\f|\\002|\\003|:|\\[|\\]|\\{|\\}|&|\\?|%|#|\\\\";

    public enum UserActiveCategory {
        FIRST_OPEN,
        MARKET
    }


    public enum GameUpdateCategory {
        START,
        END;
    }


    /**
     * Delegates to the BasicEnvironment singleton rather than a static field here, so the timer
     * tasks below reach the agent the environment returns.
     */
    public static GspDcAgent getInstance() {
        return BasicEnvironment.getInstance().getDcAgent();
    }

    /**
     * Callbacks live in a ConcurrentLinkedQueue, so adding one while sdkDc iterates on another
     * thread does not throw; a callback added twice is called twice per event, and no removal
     * method exists.
     */
    public void addDcCallback(DcCallback callback) {
        this.dcCallbacks.add(callback);
    }

    /**
     * Monitor shared by pushData and the sending thread; the pushed flag is read and written only
     * while holding it.
     */
    private final Object msgEvent = new Object();
    /** Set by pushData() under msgEvent, so a push made while the thread drains is not missed. */
    private boolean pushed;
    /**
     * Sent as _uniq_key with every batch and every event; when it is empty, sdkDc drops each event
     * before queueing.
     */
    private String uniqueKey;
    /**
     * Set once in the constructor, preferring the platform value embedded in the APK comment over
     * the constructor argument.
     */
    private String platform;
    private String sub_platform;
    /**
     * Endpoint for batched posts; it stays null when the server node matches none of the five
     * nodes the constructor handles.
     */
    private String dcUrl;
    private GspMetaInfo metaInfo;
    private GspMetaHive metaHive;
    private Application app;
    /**
     * Shared by pushData (producer), the sending thread (consumer) and the flush timer task.
     */
    private DataQueue queue;
    /**
     * Written as channel_id for several action types and exposed through getChannelId.
     */
    private String channelId;

    /**
     * Daemon timer shared by the heartbeat and flush tasks, so both run on one background thread
     * and neither keeps the process alive.
     */
    private Timer dcTimer = new Timer("DcTimer", true);
    private Queue<DcCallback> dcCallbacks = new ConcurrentLinkedQueue<DcCallback>();

    /**
     * Order matters: metaInfo, metaHive, app and queue are set before the sending thread starts
     * using them, and the schema is loaded before any dc() call validates against it.
     */
    public GspDcAgent(BasicEnvironment environment,
                      DcServerNode dcServerNode,
                      String uniqueKey,
                      String platform,
                      String sub_platform) {
        this.metaInfo   = environment.getMetaInfo();
        this.metaHive  =  environment.getMetaHive();
        this.app = environment.getApplication();
        this.queue = new DataQueue(this.app);

        //初始化schemaSDK
        String schemaDcJson = "";
        try{
            schemaDcJson = readDcSchema();
        }catch(IOException e){
            // An unreadable schema asset aborts construction, while a schema the SDK rejects is
            // only logged and construction goes on.
            throw  new RuntimeException(e);
        }
        SchemaSdkJava.PackageResponse response =  SchemaSdkJava.init(schemaDcJson);
        if(response.success){
            Log.d(TAG,">>>>>>>>>>>>>>> schema sdk init success >>>>>>>>>>>>>>>");
        }else  {
            Log.d(TAG,">>>>>>>>>>>>>>> schema sdk init failed, the reason " + response.errorReason + " >>>>>>>>>>>>>>>");
        }

        this.uniqueKey = uniqueKey;

        // An empty or null APK-comment value falls back to the argument; for example, an empty
        // comment platform and an argument of "gp" give "gp".
        String platform_first = !TextUtils.isEmpty(metaInfo.getApkCommentPlatform()) ? metaInfo.getApkCommentPlatform():platform;
        String sub_platform_first =  !TextUtils.isEmpty(metaInfo.getApkCommentSubPlatform()) ? metaInfo.getApkCommentSubPlatform():sub_platform;

        this.platform = platform_first;
        this.channelId = "he201912231049046769";
        this.sub_platform = sub_platform_first;

        String urlString = null;
        // Each handled node maps to its own URL through getDcUrl; a null node leaves urlString
        // null.
        if (dcServerNode == DcServerNode.CN) {
            urlString = DcServerNode.CN.getDcUrl();
        } else if (dcServerNode == DcServerNode.TW) {
            urlString =  DcServerNode.TW.getDcUrl();
        } else if (dcServerNode == DcServerNode.QA1) {
            urlString = DcServerNode.QA1.getDcUrl();
        } else if (dcServerNode == DcServerNode.QA2) {
            urlString = DcServerNode.QA2.getDcUrl();
        } else if (dcServerNode == DcServerNode.NA) {
            urlString = DcServerNode.NA.getDcUrl();
        }
        this.dcUrl = urlString;

        // The loop polls connectivity every second while offline. Once online it drains the queue,
        // then blocks until pushData sets pushed. Any exception, including an interrupt during
        // sleep or wait, is caught and the loop starts over.
        Thread sendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (!NetworkUtils.isConnect(GspDcAgent.this.app)) {
                            Thread.sleep(1000);
                        } else {
                            GspDcAgent.this.sendDataToServer();

                            // The flag is tested in a while loop under the lock, so a push that
                            // lands between draining and waiting is not lost, and a spurious
                            // wakeup does not start a drain.
                            synchronized (GspDcAgent.this.msgEvent) {
                                while (!GspDcAgent.this.pushed) GspDcAgent.this.msgEvent.wait();
                                // Clearing the flag under the lock folds several pushes made
                                // before the thread wakes into one drain, since sendDataToServer
                                // sends everything queued.
                                GspDcAgent.this.pushed = false;
                            }
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        });

        // A daemon thread does not keep the process alive.
        sendingThread.setDaemon(true);
        sendingThread.start();

        // Application.ActivityLifecycleCallbacks exist from API 14, so below that this class
        // registers no listeners and sends no game_start, user_active or heartbeat events of its
        // own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            ApplicationLifeCycle applicationLifeCycle = environment.getApplicationLifeCycle();
            // One adapter serves as both the application listener (background and resume) and the
            // activity listener (state changes).
            AppActivityAdapter adapter = new AppActivityAdapter();
            applicationLifeCycle.addApplicationEventListener(adapter);
            applicationLifeCycle.addActivityEventListener(adapter);
        }
    }

    /**
     * The content of the schema file named by GspResConfig.getDcFile, from assets.
     */
    private String readDcSchema() throws IOException {
        // The whole asset is read into one buffer sized by available() and decoded with the
        // platform default charset, which on Android is UTF-8.
        InputStream inputStream = app.getApplicationContext().getAssets().open(GspResConfig.getDcFile(app));
        int length = inputStream.available();
        byte[] buffer = new byte[length];
        inputStream.read(buffer);
        inputStream.close();
        return new String(buffer);
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getSubPlatform() {
        return this.sub_platform;
    }

    public String getChannelId() {
        return this.channelId;
    }

    /**
     * Re-reads the schema asset and reinitializes the SDK; returns CHECK_RESULT, the IOException
     * text when the asset cannot be read, or the SDK's error reason.
     */
    public String updateSchemaSdk(){
        SchemaSdkJava.PackageResponse response;
        try {
            response = SchemaSdkJava.init(readDcSchema());
        } catch (IOException e) {
            Log.e(TAG, "schema file unreadable", e);
            return e.toString();
        }
        if(response.success){
            Log.d(TAG,"<<<<<<<<<<<<<<< schema sdk init update success <<<<<<<<<<<<<<<>");
            return CHECK_RESULT;
        }else  {
            Log.d(TAG,"<<<<<<<<<<<<<<< schema sdk init update failed, the reason " + response.errorReason + " <<<<<<<<<<<<<<<");
            return response.errorReason;
        }
    }

    /**
     * Same as updateSchemaSdk, but the SDK takes the schema from the given string instead of the
     * asset file.
     */
    public String updateSchemaContentString(String schemaDcJson){
        SchemaSdkJava.PackageResponse response =  SchemaSdkJava.initContentString(schemaDcJson);
        if(response.success){
            Log.d(TAG,"<<<<<<<<<<<<<<< schema sdk init by string success <<<<<<<<<<<<<<<>");
            return CHECK_RESULT;
        }else  {
            Log.d(TAG,"<<<<<<<<<<<<<<< schema sdk init by string failed, the reason " + response.errorReason + " <<<<<<<<<<<<<<<");
            return response.errorReason;
        }
    }

    /**
     * Same as updateSchemaContentString, with the schema given as an array of strings.
     */
    public String updateSchemaContentArray(String[] schemaDcJsonArray){
        SchemaSdkJava.PackageResponse response =  SchemaSdkJava.initContentArray(schemaDcJsonArray);
        if(response.success){
            Log.d(TAG,"<<<<<<<<<<<<<<< schema sdk init by array success <<<<<<<<<<<<<<<>");
            return CHECK_RESULT;
        }else  {
            Log.d(TAG,"<<<<<<<<<<<<<<< schema sdk init by array failed, the reason " + response.errorReason + " <<<<<<<<<<<<<<<");
            return response.errorReason;
        }
    }

    /**
     * Runs on the sending thread. Each pass takes a batch, joins the entries' JSON strings into
     * one array, URL-encodes it as UTF-8 into _batch_value, and posts it with _uniq_key. For
     * example, entries {"a":"1"} and {"b":"2"} become [{"a":"1"},{"b":"2"}] before encoding.
     */
    private void sendDataToServer() {
        while (queue.hasData()) {
            List<DataQueue.Entry> sendData = queue.getSendData();
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("_uniq_key", this.uniqueKey);// uniqueKey

                StringBuilder dataBuilder = new StringBuilder();
                for (DataQueue.Entry entry : sendData) {
                    if (dataBuilder.length() > 0) {
                        dataBuilder.append(',');
                    }
                    dataBuilder.append(entry.data);
                }
                params.put("_batch_value",StringUtils.urlEnocdeUtf8("[" + dataBuilder.toString() + "]"));
                // When the post throws, the delete below is skipped and the batch stays queued;
                // the break ends this drain, so the next try comes after the next push wakes the
                // thread.
                DataHelper.respFromPostDeflate(this.dcUrl, params);

                // delete previous successfully send data
                queue.delSendData(sendData.get(sendData.size() - 1).index);
            } catch (Exception e) {
                Log.e(TAG, "sendDataToServer() Unable to post data to dc", e);
                break;
            }
        }
    }

    /**
     * Copies the map into a JSONObject, queues its string form and wakes the sending thread.
     * JSONObject.put with a null value removes the key, so null-valued fields are absent from the
     * queued record. A null map is only logged and wakes nothing.
     */
    private void pushData(Map<String, String> params) {
        if(params != null){
            JSONObject jo = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    jo.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    Log.e(TAG, "Unable to put set json object, so wierd", e);
                }
            }
            queue.push(jo.toString());

            // The flag is set before notify inside the same lock, so the sending thread sees it
            // whether it is already waiting or reaches its check later.
            synchronized (this.msgEvent) {
                this.pushed = true;
                this.msgEvent.notify();
            }
        }else{
            Log.d(TAG,">>>>>>>>>> GspDcmanager send params is null");
        }
    }


    /**
     * 防止传入空值
     * @param value
     * @param defalutValue
     */
    private String getDefalutValue(String value, String defalutValue){
        // TextUtils.isEmpty treats null and "" alike, so both get the default; a whitespace-only
        // string is kept as a value.
        if(TextUtils.isEmpty(value)){
            return defalutValue;
        }else{
            return value;
        }
    }

    /**
     * json字符串转map
     * @param json
     * @return
     */
    private Map<String, String> jsonToMap(String json) {
        Map<String, String> map = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator iterator = jsonObj.keys();
            map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                map.put(key, jsonObj.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "jsonToMap() error,json:" + json, e);
            map = null;
        }
        return map;
    }


    /**
     * Queues the record, then calls each callback on the caller's thread with the mapped action
     * type and the same map that was serialized, extractmap included.
     */
    private void sdkDc(String ac_type,Map<String, String> sendDataMap){
        // With no unique key, the event is neither queued nor passed to callbacks.
        if (TextUtils.isEmpty(uniqueKey)) {
            Log.e(TAG, "unique_key is null, dc exit...");
            return;
        }

        //push数据
        pushData(sendDataMap);

        for(DcCallback callback: dcCallbacks){
            callback.dc(ac_type,sendDataMap);
        }
    }

    /**
     * Public entry point for every event. extendsMap must hold _ac_type and is changed in place;
     * dcParamsMap collects fields the schema does not list and becomes extractmap. Returns
     * CHECK_RESULT when the event was queued; otherwise it returns the SDK's reason and queues
     * nothing.
     */
    public String dc(Map<String, String> extendsMap, Map<String, String> dcParamsMap) {
        // An empty parameter map is replaced by a new HashMap, so later puts never write into a
        // map the caller passed in empty.
        if (ListUtils.isEmpty(dcParamsMap)) {
            dcParamsMap = new HashMap<>();
        }

        String oldAcType = extendsMap.get("_ac_type");
        Log.d(TAG,">>>>>>>>>>>>>>> dc "+oldAcType+" begin >>>>>>>>>>>>>>>");

        // Common fields go in for every action type; a case below that puts the same key overrides
        // them.
        extendsMap.put("_uniq_key",this.uniqueKey);
        // When no game user id is stored, the value is "0", and the zone, server, role and level
        // fields below default the same way.
        extendsMap.put("_user_id", getDefalutValue(metaHive.getGameUserIdInStorage(), "0"));
        extendsMap.put("client_time", metaInfo.getBeijingTimeStr());                                                        //当前客户端的标准时间
        extendsMap.put("clientpixel", metaInfo.getResolution());                                                            //渲染分辨率780*1560
        extendsMap.put("clienttype", metaInfo.getDeviceModel());                                                            //设备型号(xiaomi, MI 2)
        extendsMap.put("clientversion", metaInfo.getOsVersion());                                                           //操作系统版本
        extendsMap.put("gameversion", String.valueOf(metaInfo.getApkVersion()));                                                 //游戏版本号
        extendsMap.put("dcsession_id", metaInfo.getSessionUuid());                                                          //session id
        extendsMap.put("seq_id", String.valueOf(metaInfo.getSeq_id()));                                                          //事件递增id(与 dcsession_id 配对使用)
        extendsMap.put("udid", metaInfo.getUdid());
        extendsMap.put("keyword_partition",getDefalutValue(metaHive.getGameZoneId(), "0"));                                     //游戏服id
        extendsMap.put("keyword_server",getDefalutValue(metaHive.getGameServerId(), "0"));                                      //游戏服务器ID
        extendsMap.put("role_id",getDefalutValue(metaHive.getGameRoleId(), "0"));                                               //游戏角色ID
        extendsMap.put("keyword_level",getDefalutValue(metaHive.getGameLevelInStorage(), "0"));                                 //角色等级
        extendsMap.put("ip",NetworkUtils.getIpAddress(app));
        // Goes straight into the parameter map, so the SDK version always travels inside
        // extractmap.
        dcParamsMap.put("dcsdkver", "3.0.0");                                                                                //DCSDK版本号
        // Switch on the original action name; a type with no case gets only the common fields
        // above.
        switch (oldAcType){
            case "user_zombie":
                extendsMap.put("platform",platform);
                extendsMap.put("browser",metaInfo.getBrowserUserAgent());
                extendsMap.put("ip",NetworkUtils.getIpAddress(app));
                break;

            case "user_new":
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("clientsize", metaInfo.getClientsize());
                extendsMap.put("equipment", metaInfo.getEquipment());
                extendsMap.put("networktype", NetworkUtils.getNetworkType(app));
                extendsMap.put("carrier", GspMetaInfo.getCarrier(app));
                extendsMap.put("serial_number", metaInfo.getSerialNumber());
                extendsMap.put("android_id",metaInfo.getUdid());
                extendsMap.put("boot_time",String.valueOf(metaInfo.getBootTimeMillis()));//开机到现在的时间
                extendsMap.put("browser", metaInfo.getBrowserUserAgent());
                extendsMap.put("wifi_mac",metaInfo.getWifiMac());
                extendsMap.put("imei",metaInfo.getImei());
                extendsMap.put("simulator", metaInfo.isAndroidEmulator() ? "1":"0");
                extendsMap.put("channel_id",channelId);
                extendsMap.put("time_zone", String.valueOf(metaInfo.getTimeZone()));
                break;

            case "user_active":
                //补充参数
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("networktype", NetworkUtils.getNetworkType(app));
                extendsMap.put("carrier", GspMetaInfo.getCarrier(app));
                extendsMap.put("serial_number", metaInfo.getSerialNumber());
                extendsMap.put("android_id", metaInfo.getUdid());
                extendsMap.put("browser",metaInfo.getBrowserUserAgent());
                extendsMap.put("wifi_mac", metaInfo.getWifiMac());
                extendsMap.put("imei", metaInfo.getImei());
                extendsMap.put("simulator", metaInfo.isAndroidEmulator() ? "1":"0");
                extendsMap.put("channel_id",channelId);
                extendsMap.put("time_zone", String.valueOf(metaInfo.getTimeZone()));
                break;

            case "user_old":
                extendsMap.put("android_id", metaInfo.getUdid());
                extendsMap.put("browser", metaInfo.getBrowserUserAgent());
                extendsMap.put("imei", metaInfo.getImei());
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("networktype", NetworkUtils.getNetworkType(app));
                extendsMap.put("platform", this.platform);
                extendsMap.put("sub_platform", this.sub_platform);
                extendsMap.put("carrier", GspMetaInfo.getCarrier(app));
                extendsMap.put("serial_number", metaInfo.getSerialNumber());
                extendsMap.put("time_zone", String.valueOf(metaInfo.getTimeZone()));
                break;

            case "heartbeat_front":
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("wifi_mac", metaInfo.getWifiMac());
                extendsMap.put("equipment", metaInfo.getEquipment());
                extendsMap.put("networktype", NetworkUtils.getNetworkType(app));
                extendsMap.put("imei", metaInfo.getImei());
                extendsMap.put("android_id", metaInfo.getAndoridId());
                extendsMap.put("google_aid",GspMetaInfo.getGoogleAid());
                extendsMap.put("time_zone", String.valueOf(metaInfo.getTimeZone()));
                extendsMap.put("platform", platform);
                extendsMap.put("sub_platform", sub_platform);
                // Overrides the stored-level value set above with the level from
                // metaHive.getGameLevel, with no "0" fallback.
                extendsMap.put("keyword_level",metaHive.getGameLevel());//游戏角色等级
                extendsMap.put("keyword_location",metaInfo.getCountry());
                extendsMap.put("lang",metaInfo.getLanguage() + "_" + metaInfo.getCountry());
                break;

            case "ad_user_new":
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("platform", platform);
                extendsMap.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));
                extendsMap.put("wifi_mac", metaInfo.getWifiMac());
                extendsMap.put("serial_number", metaInfo.getSerialNumber());
                extendsMap.put("android_id", metaInfo.getUdid());
                extendsMap.put("channel_id",channelId);
                break;

            case "ad_user_active":
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("mac",metaInfo.getMacAddress());
                extendsMap.put("platform", platform);
                extendsMap.put("equipment",metaInfo.getEquipment());
                extendsMap.put("serial_number",metaInfo.getSerialNumber());
                extendsMap.put("android_id",metaInfo.getUdid());
                extendsMap.put("channel_id",channelId);
                break;

            case "ad_overseas":
                extendsMap.put("platform",platform);
                break;

            case "ad_click":
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("serial_number", metaInfo.getSerialNumber());
                extendsMap.put("android_id",metaInfo.getUdid());
                extendsMap.put("channel_id",channelId);
                break;

            case "currency_consume":
            case "currency_obtain":
            case "items_consume":
            case "items_obtain":
                extendsMap.put("lang", metaInfo.getLanguage()+ "_" + metaInfo.getCountry());
                extendsMap.put("platform", platform);
                break;

            case "msg_arrival":
            case "msg_activate":
                extendsMap.put("networktype", NetworkUtils.getNetworkType(app));
                extendsMap.put("platform",platform);
                extendsMap.put("browser",metaInfo.getBrowserUserAgent());
                extendsMap.put("time_zone", String.valueOf(metaInfo.getTimeZone()));
                break;

            case "role_new":
                extendsMap.put("lang",metaInfo.getLanguage() + "_" + metaInfo.getCountry());
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("networktype", NetworkUtils.getNetworkType(app));
                extendsMap.put("serial_number",metaInfo.getSerialNumber());
                extendsMap.put("android_id",metaInfo.getUdid());
                break;

            // Device fields are added only while the local-storage flag is empty. Once set, later
            // calls only log, but the event still goes through validation and queueing with the
            // common fields. The flag is written before validation, so a failed check still counts
            // as sent.
            case "game_install":
                boolean isInstallDcSend = !TextUtils.isEmpty(GspLocalStorage.getStringValueByKey(this.app, GspLocalStorage.KEY.dc_game_install));
                if(!isInstallDcSend){
                    extendsMap.put("install_key", metaInfo.getInstallKey());
                    extendsMap.put("mac", metaInfo.getMacAddress());
                    extendsMap.put("equipment", metaInfo.getEquipment());
                    extendsMap.put("serial_number",metaInfo.getSerialNumber());
                    extendsMap.put("android_id",metaInfo.getUdid());
                    extendsMap.put("simulator", metaInfo.isAndroidEmulator() ? "1":"0");
                    GspLocalStorage.setStringValueByKey(this.app, GspLocalStorage.KEY.dc_game_install, "true");
                }else{
                    Log.d(TAG,"dc game_install has saved,function exit.");
                }
                break;

            case "game_start":
                boolean isStartDcSend = !TextUtils.isEmpty(GspLocalStorage.getStringValueByKey(this.app, GspLocalStorage.KEY.dc_game_start));

                // Category is "11" the first time (flag empty) and "2" on later starts; as with
                // game_install, the flag is stored before the schema check runs.
                String category = "2";
                if(!isStartDcSend){
                    category = "11";
                    GspLocalStorage.setStringValueByKey(this.app, GspLocalStorage.KEY.dc_game_start, "true");
                }

                extendsMap.put("category", category);
                extendsMap.put("install_key", metaInfo.getInstallKey());
                extendsMap.put("mac", metaInfo.getMacAddress());
                extendsMap.put("equipment", metaInfo.getEquipment());
                extendsMap.put("serial_number",metaInfo.getSerialNumber());
                extendsMap.put("android_id",metaInfo.getUdid());
                extendsMap.put("simulator", metaInfo.isAndroidEmulator() ? "1":"0");
                extendsMap.put("channel_id",channelId);
                extendsMap.put("time_zone", String.valueOf(metaInfo.getTimeZone()));
                break;

            case "user_load":
                extendsMap.put("install_key", metaInfo.getInstallKey());
                break;

        }

        Map<String, String> dcMaps = new HashMap<>();
        String check;
        // The SDK maps the caller's action name to the name used for schema lookups, callbacks and
        // the queued record.
        String ac_type = SchemaSdkJava.getNewAcType(oldAcType);
        //params字段转小写，转义，校验是否在schema中
        for(Map.Entry<String, String> entry : extendsMap.entrySet()){
            String key = entry.getKey();
            String newKey = SchemaSdkJava.getNewAttr(key);
                String value = entry.getValue();
                if(SchemaSdkJava.isExistInSchema(ac_type,newKey)){
                    dcMaps.put(newKey,value);
                }else{
                    // When the caller already supplied the original key in dcParamsMap, the
                    // caller's value is kept and the extendsMap value is skipped.
                    if(dcParamsMap.containsKey(entry.getKey())){
                        continue;
                    }
                    dcParamsMap.put(newKey.toLowerCase(),value);
                }

        }

        //校验参数是否合格
        check = checkSchemaDc(ac_type, dcMaps,dcParamsMap);

        // On failure nothing is queued and no callback runs; the error reason goes back to the
        // caller.
        if (CHECK_RESULT.equals(check)) {
            // extractmap is added after the check, so the SDK never sees it as a field; the
            // leftovers travel as one JSON string value.
            dcMaps.put("extractmap", new JSONObject(dcParamsMap).toString());
            sdkDc(ac_type, dcMaps);
            Log.d(TAG,"<<<<<<<<<<<<<<<< dc "+ac_type+" end <<<<<<<<<<<<<<<<");
        }
        return check;
    }

    /**
     * 校验必传参数及schema中字段类型
     * @param dcMap
     * @return
     */
    private String checkSchemaDc(String ac_type,Map<String, String> dcMap,Map<String, String> extractmap){
        String check;
        // The SDK receives both maps; success or errorReason is turned into the string that dc()
        // returns.
        SchemaSdkJava.PackageResponse response = SchemaSdkJava.checkRequest(dcMap,extractmap);
        Log.d(TAG,">>>>>>>>>>>>>>> ac_type "+ac_type+" schema sdk check result " + response.success + " >>>>>>>>>>>>>>>");
        if (response.success) {
            check = CHECK_RESULT;
        } else {
            check = response.errorReason;
            Log.d(TAG,">>>>>>>>>>>>>>> ac_type "+ac_type+" schema sdk check fail msg : " + check + " >>>>>>>>>>>>>>>");
        }

        return  check;
    }

    /**
     * cum_time is in whole seconds; the division in the heartbeat task truncates, so 299999 ms
     * gives 299.
     */
    private void dcHeartbeatFront(long cum_time) {
        Map<String, String> dcParamsMap = new HashMap<>();
        dcParamsMap.put("_ac_type", "heartbeat_front");
        dcParamsMap.put("cum_time", String.valueOf(cum_time));
        this.dc(dcParamsMap, null);
    }

    /**
     * Carries gofront=1 and runs only from onResume, when a game user id is set.
     */
    private void dcUserActive() {
        Map<String, String> dcParamsMap = new HashMap<>();
        dcParamsMap.put("_ac_type", "user_active");
        dcParamsMap.put("gofront", "1");
        this.dc(dcParamsMap, null);
    }

    /**
     * Adds the Google advertising id from GspMetaInfo; dc() then sets category and device fields
     * under game_start.
     */
    private void dcGameStart() {
        Map<String, String> dcParamsMap = new HashMap<>();
        dcParamsMap.put("_ac_type", "game_start");
        dcParamsMap.put("google_aid",GspMetaInfo.getGoogleAid());
        this.dc(dcParamsMap, null);
    }


    /**
     * poll_service_pulse
     */
    public void dcPollServicePulse() {
        // Sent under the user_zombie action with fixed notification fields; pay_type is the
        // literal string "false".
        Map<String, String> dcParamsMap = new HashMap<>();
        dcParamsMap.put("_ac_type", "user_zombie");
        dcParamsMap.put("category", "noti");
        dcParamsMap.put("pay_type","false");
        dcParamsMap.put("sub_category", "noti_enter");
        this.dc(dcParamsMap, null);
    }


    /**
     * ac_type comes from the caller. A non-empty extra goes into the parameter map under "extras",
     * so it reaches the server inside extractmap; a null or empty extra is dropped.
     */
    public void dcNotification(String ac_type,String viral_id,String src,String extra) {
        Map<String, String> dcParams = new HashMap<String,String>();
        dcParams.put("_ac_type", ac_type);
        dcParams.put("category","noti");
        dcParams.put("src", src);
        dcParams.put("sub_category", "noti_enter");
        dcParams.put("type", "notification");
        dcParams.put("viral_id", viral_id);//notification类型scheme

        if (StringUtils.isNullOrEmpty(extra)) {
            this.dc(dcParams, null);
        } else {
            Map<String, String> extraMap = new HashMap<>();
            extraMap.put("extras",extra);
            this.dc(dcParams,extraMap);
        }
    }

    /**
     * Drives the automatic events and timers from application and activity lifecycle callbacks;
     * every task runs on the agent's dcTimer.
     */
    private class AppActivityAdapter implements ApplicationLifeCycle.ActivityEventListener,
            ApplicationLifeCycle.ApplicationEventListener {
        private AppTaskManager heartbeatTaskManager;
        private AppTaskManager queueFlushTaskManager;

        public AppActivityAdapter() {
            // Heartbeat every five minutes, first after five minutes. Tasks come from a factory
            // because java.util.Timer rejects a TimerTask that was already scheduled. Each task
            // measures time since it was created or last ran, so the first report is about 300
            // seconds.
            this.heartbeatTaskManager = new AppTaskManager(GspDcAgent.this.dcTimer, new AppTaskManager.TaskFactory() {
                @Override
                public TimerTask createTask() {
                    return new TimerTask() {
                        private long heartbeatStartTime = SystemClock.elapsedRealtime();

                        @Override
                        public void run() {
                            long timeSpan = SystemClock.elapsedRealtime() - this.heartbeatStartTime;
                            // Goes through getInstance, so the heartbeat is sent by whichever
                            // agent BasicEnvironment returns when the task runs.
                            GspDcAgent.getInstance().dcHeartbeatFront(timeSpan / 1000);
                            // The start time resets after each report, so cum_time is the span
                            // since the previous heartbeat, not a running total.
                            this.heartbeatStartTime = SystemClock.elapsedRealtime();
                        }
                    };
                }
            }, 5 * 60 * 1000L, 5 * 60 * 1000L, true);

            // Writes the in-memory queue to its file every five seconds, starting five seconds
            // after scheduling.
            this.queueFlushTaskManager = new AppTaskManager(GspDcAgent.this.dcTimer, new AppTaskManager.TaskFactory() {
                @Override
                public TimerTask createTask() {
                    return new TimerTask() {
                        @Override
                        public void run() {
                            GspDcAgent.this.queue.flushToFile();
                        }
                    };
                }
            }, 5000L, 5000L, true);

            // Flushing starts as soon as the adapter is built; the heartbeat waits for a launch
            // activity or a resume.
            this.queueFlushTaskManager.schdule();
        }

        @Override
        public void onBackground() {
            this.heartbeatTaskManager.cancel();
            this.queueFlushTaskManager.cancel();
        }

        @Override
        public void onResume() {
            // put user_active
            if(!TextUtils.isEmpty(GspDcAgent.this.metaHive.getGameUserId()) && !"0".equalsIgnoreCase(GspDcAgent.this.metaHive.getGameUserId()))
                GspDcAgent.this.dcUserActive();

            // put heart beat
            this.heartbeatTaskManager.schdule();
            this.queueFlushTaskManager.schdule();
        }

        @Override
        public void onStateChanged(Activity activity, ApplicationLifeCycle.ActivityState state, Bundle savedInstanceState) {
            // Only creation of the launch activity sends game_start; the heartbeat is also
            // scheduled here, so it can run before the first resume.
            if (state == ApplicationLifeCycle.ActivityState.Create && ApplicationLifeCycle.isLaunchActivity(activity)) {
                GspDcAgent.getInstance().dcGameStart();
                this.heartbeatTaskManager.schdule();
                Log.d(TAG, "dcTimer add heartbeatTask ");
            }
        }
    }

    /**
     * Receives the mapped action type and the field map that was queued, extractmap included, once
     * per accepted event.
     */
    public interface DcCallback {
        void dc(String ac, Map<String, String> dcParamsMap);
    }
}
