package com.bradavo.mall.model.base;

/**
 * 商城接口外层:resultcode:返回码 <br>
 * info:返回信息 <br>
 */
public class BaseResult extends BaseData {

}
