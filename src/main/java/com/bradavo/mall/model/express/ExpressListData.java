package com.bradavo.mall.model.express;

import com.bradavo.mall.model.base.BaseData2;

/**
 * 
 * 文件名：ExpressListData.java
 *
 * 功    能：快递列表数据
 */
public class ExpressListData extends BaseData2<ExpressListObject>{}
