/*
 * Creates and caches the SDK's service clients and binds each one to its remote sub-service. The
 * constructor checks that the services package is installed and reads the app's API key from
 * manifest meta-data into a CallerIdentity shared by all clients. Each getter goes through
 * createIfAbsent, which runs a one-time version check and keeps one client per
 * ProConnectSdkSubService in a concurrent registry. For a new client it starts the daemon service
 * and binds, then returns the client through a BlockingCallback. release unbinds every client and
 * empties the registry.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.BlockingCallback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the ProConnectSdk
 */
public class ProConnectSdk {
    private static final String LOG_TAG = ProConnectSdk.class.getName();
    /**
     * The constructor requires this package to be installed; the meta-data fetched for it is not
     * read.
     */
    private final String PRO_CONNECT_SERVICE_PACKAGE = "com.obsatro.telematics.proconnectsdk.service";
    /**
     * This action is started, not bound, before each new client is bound.
     */
    private final String DAEMON_SERVICE_ACTION = "com.obsatro.business.ttwd.TomTomWorkDaemonService";
    /**
     * Meta-data key in the host app's manifest that holds the API key.
     */
    private final String PRO_CONNECT_API_KEY_META_DATA_KEY = "com.obsatro.telematics.proconnectsdk.apikey";

    private final Context context;
    private final CallerIdentity callerIdentity;
    /**
     * Holds one client per sub-service. Reads skip the lock, but creation and release synchronise
     * on this map, so two threads cannot create and bind the same sub-service twice.
     */
    private final Map<ProConnectSdkSubService, AbstractClientImpl<?>> clientRegistry = new ConcurrentHashMap<ProConnectSdkSubService, AbstractClientImpl<?>>();

    /**
     * Becomes true when the first createIfAbsent call starts the version check. release does not
     * reset it, so the check is not repeated for this instance.
     */
    private volatile Boolean versionChecked = false;

    /**
     * Creates new instance of {@link com.obsatro.telematics.proconnectsdk.api.ProConnectSdk}.
     *
     * @param context Application context (use getApplicationContext() to get it)
     * @throws IllegalStateException if the services component is not installed
     * @throws IllegalArgumentException if API key is not found in AndroidManifest.xml
     */
    public ProConnectSdk(Context context) {
        // Order matters: context is assigned first because the installation check and
        // extractApiKey both read it. The installation check runs before the key lookup, so a
        // missing services package is reported even when the key is also missing.
        this.context = AssertTool.notNull(context);
        checkProConnectSdkServiceInstalled();
        // Every client created by this instance receives this identity of package name and API
        // key.
        this.callerIdentity = new CallerIdentity(context.getPackageName(), extractApiKey());
    }

    /**
     * A manifest with no meta-data, and one whose meta-data lacks the key, both give
     * IllegalArgumentException. NameNotFoundException for the app's own package is rethrown as
     * IllegalStateException.
     */
    private String extractApiKey() {
        try {
            PackageManager packageManager = context.getPackageManager();
            int flags = PackageManager.GET_META_DATA;
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
            Bundle bundle = packageInfo.applicationInfo.metaData;
            if (bundle != null) {
                String apiKey = bundle.getString(PRO_CONNECT_API_KEY_META_DATA_KEY);
                if (apiKey != null) {
                    return apiKey;
                } else {
                    throw new IllegalArgumentException("API key missing in meta-data of AndroidManifest.xml.");
                }
            } else {
                throw new IllegalArgumentException("API key missing in meta-data of AndroidManifest.xml.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * Executes given task.
     *
     * @param task Task to execute
     */
    public void executeTask(ProConnectTask<?> task) {
        // AsyncTask.execute starts the task with this SDK as its single parameter. Android
        // requires the call on the UI thread and lets each task instance run only once.
        task.execute(this);
    }

    /**
     * @return an implementation of the {@link VersionClient}
     */
    public VersionClient getVersionClient() {
        // Each getter passes a ClientCreator, so the implementation is built only when the
        // registry has no client for that sub-service; the cast matches what that creator builds.
        return (VersionClient) createIfAbsent(ProConnectSdkSubService.VERSION, new ClientCreator() {
            @Override
            public AbstractClientImpl<?> create() {
                return new VersionClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return an implementation of the {@link OrderClient}
     */
    public OrderClient getOrderClient() {
        return (OrderClient) createIfAbsent(ProConnectSdkSubService.ORDER, new ClientCreator() {
            @Override
            public AbstractClientImpl<?> create() {
                return new OrderClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return an implementation of the {@link TextMessageClient}
     */
    public TextMessageClient getTextMessageClient() {
        return (TextMessageClient) createIfAbsent(ProConnectSdkSubService.TEXT_MESSAGE, new ClientCreator() {
            @Override
            public AbstractClientImpl<?> create() {
                return new TextMessageClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return an implementation of the {@link CustomBinaryDataClient}
     */
    public CustomBinaryDataClient getCustomBinaryDataClient() {
        return (CustomBinaryDataClient) createIfAbsent(ProConnectSdkSubService.CUSTOM_BINARY_DATA, new ClientCreator() {
            @Override
            public AbstractClientImpl<?> create() {
                return new CustomBinaryDataClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return an implementation of the {@link AuthenticationClient}
     */
    public AuthenticationClient getAuthenticationClient() {
        return (AuthenticationClient) createIfAbsent(ProConnectSdkSubService.AUTHENTICATION, new ClientCreator() {
            @Override
            public AbstractClientImpl<?> create() {
                return new AuthenticationClientImpl(callerIdentity);
            }
        });
    }

    private void checkProConnectSdkServiceInstalled() {
        try {
            // Only whether the package exists matters; the returned PackageInfo is discarded.
            this.context.getPackageManager().getPackageInfo(PRO_CONNECT_SERVICE_PACKAGE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "PRO.connect Services not installed.", e);
            throw new IllegalStateException("Services component of PRO.connect SDK not installed.");
        }
    }

    /**
     * The returned client comes from the BlockingCallback's waitForResult, not directly from the
     * registry, so every path must install that callback on the client.
     */
    private <C extends InitializableClient> C createIfAbsent(ProConnectSdkSubService subService, ClientCreator clientCreator) {
        if(!versionChecked) {
            synchronized (versionChecked) {
                if(!versionChecked) {
                    // The flag is set before getVersionClient runs because that getter re-enters
                    // createIfAbsent; with the flag still false it would enter this block again
                    // and recurse. The version value itself is discarded.
                    versionChecked = true;
                    this.getVersionClient().getVersion();
                }
            }
        }
        // Lock-free fast path. A null result is checked again under the registry lock, because
        // another thread may have created the client in between.
        AbstractClientImpl clientImpl = clientRegistry.get(subService);
        BlockingCallback<C> blockingCallback = BlockingCallback.<C>create();
        if (clientImpl == null) {
            synchronized (clientRegistry) {
                clientImpl = clientRegistry.get(subService);
                boolean created = false;
                if (clientImpl == null) {
                    clientImpl = clientCreator.create();
                    clientRegistry.put(subService, clientImpl);
                    created = true;
                }
                // The callback is installed before binding so a new client's connection event is
                // not missed. A client found on the recheck was already bound by another thread,
                // so it is asked to fire instead.
                clientImpl.setOnClientConnected(blockingCallback);
                if (created) {
                    createAndBind(subService, clientImpl);
                } else {
                    clientImpl.fireOnClientConnected();
                }
            }
        } else {
            // An existing client gets a fresh BlockingCallback from each caller and is asked to
            // fire it again.
            clientImpl.setOnClientConnected(blockingCallback);
            clientImpl.fireOnClientConnected();
        }
        return blockingCallback.waitForResult();
    }

    private void createAndBind(ProConnectSdkSubService subService, AbstractClientImpl<?> clientImpl) {
        // The daemon is started before each bind, using the same explicit-intent resolution as the
        // bind itself.
        context.startService(explicitIntent(DAEMON_SERVICE_ACTION));
        Log.i(LOG_TAG, "Binding client '" + clientImpl.getClass().getSimpleName() + "_"+ Version.CURRENT +"' to sub-service '" + subService
                + "'.");
        Intent intent = explicitIntent(subService.intentAction);
        // The client itself serves as the ServiceConnection; BIND_AUTO_CREATE creates the
        // sub-service if it is not running.
        context.bindService(intent, clientImpl, Context.BIND_AUTO_CREATE);
    }

    private Intent explicitIntent(String action) {
        Intent intent = new Intent(action);
        // If the action resolves to a service, its component is set so the intent is explicit; if
        // nothing resolves, the action-only intent is returned unchanged.
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
        if (resolveInfo != null && resolveInfo.serviceInfo != null) {
            intent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
        }
        return intent;
    }

    /**
     * Unbinds all clients from ProConnectServices. Should be called as a last step.
     */
    public void release() {
        // Holding the registry lock keeps createIfAbsent from adding clients while the map is
        // being emptied.
        synchronized (clientRegistry) {
            for (AbstractClientImpl<?> client : clientRegistry.values()) {
                // Each client is invalidated before unbinding. An exception from unbindService is
                // only logged, so the remaining clients are still released.
                client.invalidate();
                try {
                    context.unbindService(client);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failure during unbinding client '" + client.getClass().getSimpleName() + "', continuing...", e);
                }
            }
            // After clearing, a later getter creates and binds a new client, but the version check
            // does not run again.
            clientRegistry.clear();
        }
    }

    /**
     * Defers construction so a client object is built only inside the locked section, after the
     * second registry lookup finds nothing.
     */
    private interface ClientCreator {
        AbstractClientImpl<?> create();
    }


}
