package com.misarel.gsp.android;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspException;

/**
 * BasicEnvironment is the main env for GSP launch
 * This class is not thread safe.
 */
public class BasicEnvironment {
    /**
     * Logging tag.
     */
    protected static final String TAG = "Environment";

    /**
     * The singleton instance.
     * This singleton is not thread safe.
     */
    protected static BasicEnvironment instance;

    /**
     * Meta info collection.
     */
    private GspMetaInfo metaInfo;

    /**
     * The Application for this Application.
     */
    private Application application;

    /**
     * Meta Hive.
     */
    private GspMetaHive metaHive;

    /**
     * DC Agent.
     */
    private GspDcAgent dcAgent;

    /**
     * Life cycle target.
     */
    private ApplicationLifeCycle applicationLifeCycle;

    /**
     * initialize the env to create a new Env.
     *
     * @param app           The App
     * @param node          The DC server node
     * @param dcAppId       The DC App Id
     * @param dcChannel     The DC Channel
     * @param dcPlatformVer The DC Platform Version
     * @throws GspException The exception when initialization failed.
     */
    public static BasicEnvironment create(
            Application app, DcServerNode node, final String dcAppId, final String dcChannel,
            final String dcPlatformVer) throws GspException {
        // Passes an empty GSP app id and null zone, server and server name. GspMetaHive stores
        // these as given.
        return create(app, "" /*gspAppId*/, node, dcAppId, dcChannel, dcPlatformVer, null, null, null);
    }

    /**
     * initialize the env to create a new Env.
     *
     * @param app           The App
     * @param gspAppId      The GSP App Id
     * @param node          The DC server node
     * @param dcAppId       The DC App Id
     * @param dcChannel     The DC Channel
     * @param dcPlatformVer The DC Platform Version
     * @param gameZoneId    The game zone id
     * @param gameServerId  The game server id
     * @param gameServerName The game server name
     * @throws GspException The exception when initialization failed.
     */
    public static BasicEnvironment create(
            Application app, final String gspAppId, DcServerNode node, final String dcAppId, final String dcChannel,
            final String dcPlatformVer,
            final String gameZoneId, final String gameServerId, final String gameServerName) throws GspException {
        // Only one environment per process. A second create fails rather than replacing components
        // earlier callers already hold.
        if (instance != null) {
            throw new GspException("Environment has been initialize twice");
        }
        // instance is set before init, so getInstance already succeeds while components are built.
        // Fields not yet assigned read as null during that time.
        instance = new BasicEnvironment();
        instance.init(app, gspAppId, node, dcAppId, dcChannel, dcPlatformVer, gameZoneId, gameServerId, gameServerName);
        return instance;
    }

    /**
     * Get the instance of env.
     *
     * @return The instance of env
     */
    public static BasicEnvironment getInstance() {
        // Throws instead of returning null, so every static getInstance helper fails fast if
        // create has not run.
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        } else {
            return instance;
        }
    }

    /**
     * Get meta hive singleton.
     *
     * @return The instance of meta hive
     */
    public GspMetaHive getMetaHive() {
        return this.metaHive;
    }

    /**
     * Get the instance of meta info.
     *
     * @return The instance of metainfo
     */
    public GspMetaInfo getMetaInfo() {
        return this.metaInfo;
    }

    /**
     * Get DC Agent singleton.
     * @return The singleton.
     */
    public GspDcAgent getDcAgent() {
        return this.dcAgent;
    }

    /**
     * return application life cycle related singlton.
     *
     * @return The singleton instance of app life cycle.
     */
    public ApplicationLifeCycle getApplicationLifeCycle() {
        return this.applicationLifeCycle;
    }

    /**
     * Get the Application this environment.
     * @return The application
     */
    public Application getApplication() {
        return this.application;
    }

    /**
     * Change game user id.
     * Note: this is a sync function. will change game user id to config path. It maybe slow on disk usage.
     *
     * @param gameUserId       Set game user id
     * @param gameZoneId       The game zone id
     * @param gameServerId     The game server id.
     * @param gameServerName   The game server name.
     * @param gameRoleId        The role id.
     * @param gameRoleName      The role name.
     */
    public void changeGameUserId(
            final String gameUserId,
            final String gameZoneId,
            final String gameServerId,
            final String gameServerName,
            final String gameRoleId,
            final String gameRoleName) throws GspException {
        // Null or empty ids raise a checked exception. This overload also stores zone, server and
        // role.
        if (TextUtils.isEmpty(gameUserId)) {
            throw new GspException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        this.metaHive.setGameUserId(gameUserId, gameZoneId, gameServerId, gameServerName, gameRoleId, gameRoleName);
    }

    /**
     * Change game user id.
     * Note: this is a sync function. will change game user id to config path. It maybe slow on disk usage.
     *
     * @param gameUserId       Set game user id
     * @param gameRoleName     The game role name.
     */
    @Deprecated
    public void changeGameUserId(final String gameUserId, final String gameRoleName) {
        // Same check, but unchecked, so callers need no throws clause.
        if (TextUtils.isEmpty(gameUserId)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        this.metaHive.setGameUserId(gameUserId, gameRoleName);
    }


    /**
     * Protected consturct function to avoid new.
     */
    protected BasicEnvironment() {
    }

    /**
     * Perform Init.
     *
     * @param app       The App
     * @param gspAppId  Gsp application ID.
     * @param node      The DC server node.
     * @param dcAppId   The DC App Id
     * @param dcChannel The DC Channel
     * @param dcPlatformVer The DC platformid
     * @param gameZoneId    The game zone id
     * @param gameServerId  The game server id
     * @param gameServerName The game server name
     */
    protected void init(
            Application app, final String gspAppId, DcServerNode node, final String dcAppId, final String dcChannel,
            final String dcPlatformVer,
            final String gameZoneId, final String gameServerId, final String gameServerName) {
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        PerformanceCounter.getInstance().add("GspEnvironment start create");
        // application must be set before the components, because the GspMetaHive constructor reads
        // env.getApplication.
        this.application = app;
        this.metaInfo = new GspMetaInfo(this);
        PerformanceCounter.getInstance().add("GspMetaInfo created");
        // Below API 14 this field stays null, and getApplicationLifeCycle returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.applicationLifeCycle = new ApplicationLifeCycle(this);
        }
        // Zone, server and name from create seed the hive. changeGameUserId may overwrite them
        // later.
        this.metaHive = new GspMetaHive(this, gspAppId);
        this.metaHive.setGameServer(gameZoneId, gameServerId, gameServerName);
        this.dcAgent = new GspDcAgent(this, node, dcAppId, dcChannel, dcPlatformVer);
        PerformanceCounter.getInstance().add("GspDcAgent created");
    }
}
