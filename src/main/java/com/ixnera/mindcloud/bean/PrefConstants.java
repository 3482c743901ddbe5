/*
 * Collects the preference file name and the string names used as keys for its entries, so code
 * that writes a setting and code that reads it can share one spelling. The class is final and
 * holds only static string constants.
 */
package com.ixnera.mindcloud.bean;

public final class PrefConstants {

    public static final String ChannelManufactor = "ChannelManufactor";

    /**异常处理：eventbus 接收不到事件*/
    public static final String Alarm_Key = "Alarm_Key";

    public static final String Banner_Key = "Banner_Key";

    /**
     * The value ends in lowercase key while the constant's name ends in Key. Renaming the constant
     * is harmless, but changing the string would stop it from matching entries already saved under
     * the old string.
     */
    public static final String IsLogin_Key = "IsLogin_key";

    public static final String PREF_FILE_NAME = "pref_free_view";

    // 用户信息
    public static final String EG = "EGK";   //(Enable Get Key)
    // 设备码
    public static final String PREF_IMEI_KEY = "pref_imei_key";

    //最后一次登录的房屋社区Code
    public static final String PREF_TENANT_CODE_KEY = "pref_tenant_code_key";
    // 登录后的用户名
    public static final String PREF_USER_NAME_KEY = "pref_user_name_key";
    // 登录后的用户密码
    public static final String PREF_USER_PASSWORD_KEY = "pref_user_password_key";

    //成功登录的话，会自动加载用户信息
    public static final String PREF_IS_AUTO_LOGIN_KEY = "pref_is_auto_login_key";
    //标记是否网络连接
    public static final String PREF_IS_ONLINE_KEY = "pref_is_online_key";
    // 登录后的用户姓名
    public static final String PREF_FULL_NAME_KEY = "pref_full_name_key";
    //  登录后的用户手机号码
    public static final String PREF_MOBILE_KEY = "pref_mobile_key";

    // 登录后的阿里推送的channelId
    public static final String PREF_CHANNEL_KEY = "pref_channel_id_key";

    //AccessToken
    public static final String PREF_ACCESS_TOKEN_KEY = "pref_access_token_key";

    //身份证号
    public static final String PREF_ID_CARD_KEY = "pref_id_card_key";

    //是否是入驻用户
    public static final String PREF_IS_CHECK_IN_KEY = "pref_is_check_in";


    //点击不再提示入驻
    public static final String PREF_ROOM_STRUCTURE_ID_KEY = "pref_room_structure_id_key";


    //选择钥匙的显示方式
    public static final String PREF_KEYCASE_SHOW_MODE_KEY = "pref_key_show_mode_key";
}
