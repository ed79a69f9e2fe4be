/*
 * Stand-in for the StartApp ad SDK's splash settings, which can't be had here: it keeps nothing,
 * each setter returning this so that MainActivity's calls chain.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme { DEEP_BLUE }

    public enum Orientation { PORTRAIT }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
