/*
 * Holds the JSON property names used in analytics payloads. Each private constant is exposed
 * through a read-only getter. EventLogger and SensorsLogUtils put these names into event params
 * and super properties.
 */
package com.example.config.log.umeng.log

object LogKeys {
    private const val APP_VERSION_NAME = "app_version_name"
    val appVersionName: String
        get() = APP_VERSION_NAME

    private const val APP_VERSION_CODE = "app_version_code"
    val appVersionCode: String
        get() = APP_VERSION_CODE

    private const val PRODUCT = "p_product"
    val product: String
        get() = PRODUCT

    /**
     * Filled by SensorsLogUtils from CommonConfig.isChatEnabled when super properties are
     * registered.
     */
    private const val PAY_USER = "pay_user"
    val payUser: String
        get() = PAY_USER

    /**
     * Set to DeviceId.deviceId, the same value passed to identify.
     */
    private const val ACCOUNT_ID = "account_id"
    val accountId: String
        get() = ACCOUNT_ID

    private const val LAUNCH_SOURCE = "launch_source"
    val launchSource: String
        get() = LAUNCH_SOURCE

    /**
     * Carries 1 on the first recorded launch and 0 otherwise.
     */
    private const val IS_START_NEW = "is_start_new"
    val isStartNew: String
        get() = IS_START_NEW

    /**
     * Key of the object PageShowRunnable builds when it is given only a URL.
     */
    private const val PAGE_URL = "page_url"
    val pageUrl: String
        get() = PAGE_URL

    private const val PAGE_URL_PARAMETER = "page_url_parameter"
    val pageUrlParameter: String
        get() = PAGE_URL_PARAMETER

    private const val CLICK_NAME = "click_name"
    val clickName: String
        get() = CLICK_NAME

    private const val CLICK_ACTION = "click_action"
    val clickAction: String
        get() = CLICK_ACTION

    private const val CLICK_ELEMENT = "click_element"
    val clickElement: String
        get() = CLICK_ELEMENT

    private const val CARD_TYPE = "card_type"
    val cardType: String
        get() = CARD_TYPE

    /**
     * Written into each task payload by TaskRunnable, replacing any value already there.
     */
    private const val TASK_NAME = "task_name"
    val taskName: String
        get() = TASK_NAME

    private const val TASK_ACTION = "task_action"
    val taskAction: String
        get() = TASK_ACTION

    private const val TASK_RESULT = "task_result"
    val taskResult: String
        get() = TASK_RESULT

    private const val AUTHOR_ID_STR = "author_id_str"
    val authorIdStr: String
        get() = AUTHOR_ID_STR

    private const val AREA = "area"
    val area: String
        get() = AREA

    private const val LIBRARY = "library"
    val library: String
        get() = LIBRARY

    private const val CALLER = "caller"
    val caller: String
        get() = CALLER
    /**
     * Only added when the stored referrer is neither null nor blank.
     */
    private const val INSTALL_REFERRER = "install_referrer"
    val installReferrer: String
        get() = INSTALL_REFERRER

}
