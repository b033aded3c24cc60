/*
 * Keeps one process-wide AuthConfig behind a lazily created singleton. getConfig builds a default
 * AuthConfig from AuthConfigBuilder on first read, unless setConfig already supplied one.
 */
package app.auth;

import android.content.Context;

public class AuthConfigManager {
    public static volatile AuthConfigManager instance = null;
    public AuthConfig config;
    public AuthConfigManager(Context context){
        if(null != context)
            context.getApplicationContext();
    }
    /**
     * Uses double-checked locking on the volatile field, so only the first call's context reaches
     * the constructor.
     */
    public static AuthConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthConfigManager.class) {
                if (instance == null) {
                    instance = new AuthConfigManager(context);
                }
            }
        }
        return instance;
    }

    public AuthConfig getConfig() {
        if(null == config) {
            config = new AuthConfig.AuthConfigBuilder().build();
        }
        return config;
    }

    public void setConfig(AuthConfig config) {
        this.config = config;
    }

}
