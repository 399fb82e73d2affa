package com.jalnovia.sec.common.util;

/**
 * @Describe 存储类中key的定义
 */
public interface SharedPreKeyBase {
   //标识用户是否第一次登陆
   String IS_APP_FIRST_STATR = "is_app_first_start";
   //标识上次进行最新版本检查的
   String LAST_UPDATE_CHECK_DAY_LONG = "last_update_check_day";
   //标识用户的认证token
   String TOKEN = "TOKEN";
   //标识用户的TOKEN过期时间
   String TOKEN_VALID_DATE = "TOKEN_VALID_DATE";
   //标识用户的认证cookie
   String COOKIE = "COOKIE";
   //上次销毁缓存的日期时间毫秒值
   String LAST_DAY_TASK_LONG = "LAST_DAY_TASK_LONG";
   //标识腾讯Bugly的用户ID
   String BUGLY_USER_ID = "BUGLY_USER_ID";

}
