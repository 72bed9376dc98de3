package com.dalnenex.inkworks;

import com.dalnenex.inkworks.enums.Server;

/**
 * The build's configuration, as Android's build would generate it: the server the app talks to.
 */
public final class BuildConfig {
    public static final Server SERVER = Server.INKWRX_LIVE;
}
