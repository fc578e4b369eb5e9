package com.bradavo.mall.model.express;

/**
 * 快递列表项
 */
public class ExpressListObject {

}
