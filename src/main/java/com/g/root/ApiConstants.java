/*
 * Holds the endpoint hosts, request paths and parameter names that the SDK's network code shares.
 * getBaseUrl picks the development host or the index host from the debug flag of the current
 * settings, and callers append a path to it, sometimes after a payment version segment, to form a
 * full URL. The ParamKeys names serve both as query parameter names and as keys of the payInfo
 * Bundle that PaymentActivity reads, so changing one value changes both the wire format and what
 * callers must put in that Bundle.
 */
package com.g.root;

/**
 * Base urls, request paths and parameter keys of the web service.
 */
public class ApiConstants {

	public static final String INDEX_BASE_URL = "https://index.nimbus.example";
	public static final String DEV_BASE_URL = "https://devsdk.nimbus.example";
	public static final String AD_BASE_URL = "https://ad.nimbus.example";
	public static final String PB_BASE_URL = "https://pb.nimbus.example";

	/**
	 * Reads the settings field directly rather than through isDebug(). The choice is made on every
	 * call, so toggling debug affects every URL built afterwards. PaymentActivity appends the
	 * payment version and a path starting with a slash to this result.
	 */
	public static String getBaseUrl() {
		return GumpSDK.getSettings().isDebug ? DEV_BASE_URL: INDEX_BASE_URL;
	}

	/**
	 * Unlike the paths below, it has no leading slash and already carries its own query string.
	 * PushService uses it against the PB host.
	 */
	public static final String PING_PATH = "ping?app=sdk&stream=sce";

	public static final int DEFAULT_ZERO = 0;

	/**
	 * These fields are plain static Strings, not final constants. Any code can reassign them at
	 * runtime, and every later request parameter and Bundle lookup would then use the new name.
	 */
	public static class ParamKeys {
		public static String orderIdKey = "orderId";
		public static String codeKey = "code";
		public static String messageKey = "msg";
		public static String appIdKey = "appId";
		public static String appKeyParam = "appKey";
		public static String fromKey = "from";
		public static String userIdKey = "userId";
		public static String serialNoKey = "serialNo";
		public static String pinNoKey = "pinNo";
		public static String channelIdKey = "channelId";
		public static String subPayGateIdKey = "subPayGateId";
		public static String oidKey = "oid";
		public static String serviceIdKey = "serviceId";
		public static String sessionKeyParam = "sessionKey";
		public static String payInfoKey = "payInfo";
		public static String paymentKey = "payment";
		public static String amountKey = "amount";
		public static String productKey = "product";
		public static String roleIdKey = "roleId";
		public static String serverIdKey = "serverId";
		public static String extraInfoKey = "extraInfo";
		public static String urlKey = "url";
		public static String urlQueryKey = "url_query";
		public static String gpKeyParam = "gp_key";
		public static String gpSkuIdKey = "gp_skuId";
		public static String emailKey = "email";
		public static String passwdKey = "passwd";
		public static String deviceIdKey = "deviceId";
		public static String oldPwdKey = "oldPwd";
		public static String newPwdKey = "newPwd";
	}

	/**
	 * These paths begin with a slash and the hosts above have no trailing slash, so plain
	 * concatenation gives exactly one separator.
	 */
	public static final String RECORD_ACTIVE_PATH = "/v1/record_active.do";
	/**
	 * Using for quick registration
	 */
	public static final String QUICK_REG_PATH = "/quick/reg.do";
	/**
	 * Using for quick login
	 */
	public static final String QUICK_LOGIN_PATH = "/quick/login.do";
	/**
	 * Using for email registration
	 */
	public static final String EMAIL_REG_PATH = "/gump/reg.do";
	/**
	 * Using for email login
	 */
	public static final String EMAIL_LOGIN_PATH = "/gump/login.do";
	/**
	 * Using for facebook login
	 */
	public static final String FACEBOOK_LOGIN_PATH = "/facebook/loginsdk.do";
	/**
	 * Using for VK login
	 */
	public static final String VK_LOGIN_PATH = "/v1/sdk/vk_login.do";
	/**
	 * Using for fetching Facebook parameters
	 */
	public static final String FACEBOOK_PARAM_PATH = "/v1/facebookparam.do";
	/**
	 * Using for changing passwd
	 */
	public static final String MOD_PASSWD_PATH = "/v1/user/mod_passwd.do";
	/**
	 * Using for resetting passwd
	 */
	public static final String RESET_PASSWD_PATH = "/v1/user/reset_passwd.do";
	/**
	 * Using for facebook2 login
	 */
	public static final String FACEBOOK2_LOGIN_PATH = "/facebook2/login.do";
	/**
	 * Using for facebook check login
	 */
	public static final String FACEBOOK2_CHECK_LOGIN_PATH = "/facebook2/checklogin.do";
	/**
	 * Using for Google login
	 */
	public static final String GOOGLE_LOGIN_PATH = "/google/login.do";
	/**
	 * Using for Google client check login
	 */
	public static final String GOOGLE_CLIENT_CHECK_LOGIN_PATH = "/google/clientChecklogin.do";
	/**
	 * Used to fetch the Google Play public key
	 */
	public static final String INIT_GOOGLE_PATH = "/v1/init_google.do";
	/**
	 * Used to generate order ids
	 */
	public static final String ORDER_GENERATE_PATH = "/v1/order/generate.do";
	/**
	 * Used to fetch payment base data
	 */
	public static final String BASE_DATA_PATH = "/v2/pay/baseData.do";
	/**
	 * Used to purchase in-app item from Google play
	 */
	public static final String GP_PAY_PATH = "/v1/pay/gp.do";
	/**
	 * Using for app exchange
	 */
	public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";
	/**
	 * MyCard billing info
	 */
	public static final String MYCARD_BILLING_INFO_PATH = "/v1/pay/mycard_billing_info.do";
	/**
	 * Web page url path
	 */
	public static final String PAY_PATH = "/p/pay.do";

}
