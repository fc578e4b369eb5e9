package com.bradavo.mall.http;

/** 
 * http通用回调方法
 */
public interface OnCallBackListener {

    /** 
     * 回调方法
     *
     * @param jsonString 
     */
    public void result(String jsonString);
}
