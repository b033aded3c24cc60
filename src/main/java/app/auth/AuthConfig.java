/*
 * Holds no settings; its builder only returns a new empty instance.
 */
package app.auth;

/**
 * 一键登录配置（目前没有可配项）
 */
public class AuthConfig {

    public static class AuthConfigBuilder {
        public AuthConfig build() {
            return new AuthConfig();
        }
    }
}
