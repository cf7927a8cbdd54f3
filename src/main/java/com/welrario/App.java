/*
 * Application subclass that lazily builds one HttpProxyCacheServer on first request and hands the
 * same instance to every caller of getProxy.
 */
package com.welrario;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.danikula.videocache.HttpProxyCacheServer;

public class App extends MultiDexApplication {
    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        // Created on the first call only; the cast requires the manifest to declare App as the
        // application class.
        if (app.proxy == null) {
            app.proxy = app.newProxy();
        }
        return app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }
}
