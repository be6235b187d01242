package com.valmezo.baseservice;

/**
* @ClassName: UserInfo
* @Description: 登录用户信息
 */
class UserInfo
{

    /** phone_number :登录时的手机号 */
    public String phone_number = null;

    /** identify :登录时手机的标识 */
    public String identify = null;

    /** status : 状态 */
    public String status = null;

    /** reason : 原因 */
    public int reason = 0;

}
