package com.belroren.spacepar.bean;

import java.io.Serializable;

/**
 * 用户信息的 model 类
 */
@SuppressWarnings("serial")
public class UserInfoModel implements Serializable {

}
