/*
 * Holds the SDK's configuration flags with their defaults: landscape screen, Facebook and Google
 * login on, VK login off, no logo, debug off and payment version V3. The fields are
 * package-private, so code in this package, such as ApiConstants.getBaseUrl and PaymentActivity,
 * reads them directly; isDebug has no setter in this class. enableDebugLogging is static and
 * changes the global Logger level rather than anything in this object.
 */
package com.g.root;

import com.g.root.util.Logger;

/**
 * The present class is designed for configuring different properties
 */
public class SDKSettings {
	boolean isShowLogo = false;
	/**
	 * Besides fixing the activity orientation, this flag also selects the /wide payment page path
	 * in PaymentActivity.
	 */
	boolean isScreenLandscape = true;
	boolean isDebug = false;
	boolean fbEnable = true;
	boolean vkEnable = false;
	boolean googleEnable = true;
	/**
	 * PaymentActivity inserts this value's toString output into page URLs, so changing the enum's
	 * string form changes those paths.
	 */
	PaymentVersion paymentVersion = PaymentVersion.V3;
	boolean debugToast = false;

	public static void enableDebugLogging(boolean enableDebug) {
		Logger.logLevel = enableDebug ? Logger.DEBUG_LEVEL : Logger.RELEASE_LEVEL;
	}

	/**
	 * Use this function to show or hide the logo
	 * 
	 * @param isShow
	 *            Default false
	 */
	public void setLogoShow(boolean isShow) {
		this.isShowLogo = isShow;
	}

	/**
	 * Use this function to enable or disable Facebook login type.
	 * 
	 * @param enable
	 *            Default true
	 */
	public void setFBEnable(boolean enable) {
		this.fbEnable = enable;
	}

	/**
	 * Use this function to enable or disable VKontakte(VK) login type.
	 * 
	 * @param enable
	 *            Default false
	 */
	public void setVKEnable(boolean enable) {
		this.vkEnable = enable;
	}

	/**
	 * Use this function to enable or disable Google login type.
	 * 
	 * @param enable
	 *            Default true
	 */
	public void setGoogleEnable(boolean enable) {
		this.googleEnable = enable;
	}

	/**
	 * Use this function to change the orientation of the screen. Default is
	 * landscape.
	 * 
	 * @param isScreenLandscape
	 */
	public void setScreenLandscape(boolean isScreenLandscape) {
		this.isScreenLandscape = isScreenLandscape;
	}

	/**
	 * Use this function to change the UI of payment page. Default is
	 * {@link PaymentVersion#V3}
	 * 
	 * @param paymentVersion
	 */
	public void setPaymentVersion(PaymentVersion paymentVersion) {
		this.paymentVersion = paymentVersion;
	}

	public boolean isShowLogo() {
		return isShowLogo;
	}

	public boolean isScreenLandscape() {
		return isScreenLandscape;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public boolean isFbEnable() {
		return fbEnable;
	}

	public boolean isVkEnable() {
		return vkEnable;
	}

	public boolean isGoogleEnable() {
		return googleEnable;
	}

	public boolean isDebugToast() {
		return debugToast;
	}

	public void setDebugToast(boolean enable) {
		debugToast = enable;
	}

	public PaymentVersion getPaymentVersion() {
		return paymentVersion;
	}

}
