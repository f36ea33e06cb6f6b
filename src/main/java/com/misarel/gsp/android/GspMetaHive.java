package com.misarel.gsp.android;

import android.app.Application;
import android.util.Log;

import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.notification.GspNotificationAgent;

/**
 * MetaHive
 * This class is not thread safe.
 */
public class GspMetaHive {

    // context
    private Application context = null;

    // gsp appId
    private String gspAppId;

    // game userId
    private String gameUserId;

    // game server
    private String gameZoneId;
    private String gameServerId;
    private String gameServerName;

    // game role
    private String gameRoleId;
    private String gameRoleName;

    // game level
    private String gameLevel;

    /**
     * constructor.
     * @param env   Enviroment
     * @param gspAppId  The gsp App Id
     */
    public GspMetaHive(BasicEnvironment env, final String gspAppId) {
        // The environment must already have its application set, or context stays null and storage
        // calls fail.
        context = env.getApplication();
        this.gspAppId = gspAppId;
    }

    /**
     * get instance of mata hive from env.
     * @return  The singleton.
     */
    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }

    /**
     * Get GspAppId.
     * @return  gspAppId
     */
    public String getGspAppId() {
        return gspAppId;
    }

    /**
     * set game user id
     * @param gameUserId   The game user id
     * @param gameRoleName  The game role name
     */
    public void setGameUserId(final String gameUserId, final String gameRoleName) {
        // The user id is kept in memory and persisted; the role name is kept only in memory.
        this.gameUserId = gameUserId;
        this.gameRoleName = gameRoleName;

        GspLocalStorage.setStringValueByKey(context,
                GspLocalStorage.KEY.metahive_game_userid, gameUserId);

        // 在gsp里绑定userId和token
        String token = GspLocalStorage.getStringValueByKey(context,
                GspLocalStorage.KEY.gcm_notification_token, null);
        if(token != null) {
            Log.i("GcmNotification", "token is get from localstorage");
            String gspAppId = GspResConfig.getGspAppId(context);
            String gcmKey = GspResConfig.getNotificationKey(context);
            String bindUrl = GspResConfig.getNotificationPushUrl(context);
            // Binding uses the app id from resource config, not the gspAppId given to the
            // constructor.
            GspNotificationAgent.getInstance().registerGsp(bindUrl, gspAppId, gameUserId, token, gcmKey);
        }
    }

    /**
     * Get game user id
     * @return The game user id
     */
    public String getGameUserId() {
        return this.gameUserId;
    }

    /**
     * Get user id from local storage if stored. default will be null.
     * @return  The stored user id.
     */
    public String getGameUserIdInStorage() {
        // The in-memory id wins. Storage is read only when none was set in this process, and gives
        // null if never saved.
        if(this.gameUserId != null) {
            return this.gameUserId;
        }

        return GspLocalStorage.getStringValueByKey(context, GspLocalStorage.KEY.metahive_game_userid,
                null);
    }
    /**
     * set game user id
     * @param gameUserId   The game user id
     * @param gameZoneId    The game zone id
     * @param gameServerId  The game server id
     * @param gameServerName    The game server name.
     * @param gameRoleId        The game role Id
     * @param gameRoleName      The game role name
     */
    public void setGameUserId(final String gameUserId, final String gameZoneId,
                              final String gameServerId, final String gameServerName,
                              final String gameRoleId, final String gameRoleName) {
        // The two-argument overload runs first, so persistence and token binding happen before the
        // zone, server and role fields change.
        setGameUserId(gameUserId, gameRoleName);
        this.gameZoneId = gameZoneId;
        this.gameServerId = gameServerId;
        this.gameServerName = gameServerName;
        this.gameRoleId = gameRoleId;
        this.gameRoleName = gameRoleName;
    }

    /**
     * Set Game Server
     * @param gameZoneId    The zone
     * @param gameServerId  The server id
     * @param gameServerName    The server name.
     */
    public void setGameServer(final String gameZoneId, final String gameServerId, final String gameServerName) {
        // These are kept only in memory; unlike user id and level they are not persisted.
        this.gameServerName = gameServerName;
        this.gameServerId = gameServerId;
        this.gameZoneId = gameZoneId;
    }

    /**
     * Get game zone id.
     * @return  The game zone id.
     */
    public String getGameZoneId() {
        return this.gameZoneId;
    }

    /**
     * Get game server id.
     * @return      The game server id.
     */
    public String getGameServerId() {
        return this.gameServerId;
    }
    /**
     * get game server name
     * @return  The game server name
     */
    public String getGameServerName() {
        return this.gameServerName;
    }
    /**
     * Get game role id.
     * @return The game role id.
     */
    public String getGameRoleId() {
        return this.gameRoleId;
    }

    /**
     * Get game role name.
     * @return  The game role name
     */
    public String getGameRoleName() {
        return this.gameRoleName;
    }

    /**
     * set game level
     * @param gameLevel The game level
     */
    public void setGameLevel(String gameLevel) {
        // Persisted before the field is set. A null level removes the stored key.
        GspLocalStorage.setStringValueByKey(context,
                GspLocalStorage.KEY.metahive_game_level, gameLevel);
        this.gameLevel = gameLevel;
    }

    /**
     * get game level
     *
     * @return The game level
     */
    public String getGameLevel() {
        return this.gameLevel;
    }

    /**
     * get game level in the store
     *
     * @return The game level
     */
    public String getGameLevelInStorage() {

        // The in-memory level wins. It falls back to storage, which gives null if never saved.
        if(this.gameLevel != null) {
            return this.gameLevel;
        }

        return GspLocalStorage.getStringValueByKey(context,
                GspLocalStorage.KEY.metahive_game_level, null);
    }
}
