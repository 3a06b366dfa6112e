/*
 * Reuses another package's splash screen unchanged under this package's name.
 */
package com.gartedor.qiqu.splash;

public class SplashActivity extends com.gartedor.free2017.ui.splash.SplashActivity {
}
