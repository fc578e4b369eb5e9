package com.teltenor.core.net.observer;

/**
 * 状态变化接口
 */
public interface Observer {
    /**
     * Status values passed to Update, numbered 3000 to 3002.
     */
    int STATUS = 3000;
    int OK_END = 3001;
    int ERROR_END = 3002;
    /**
     * 当状态改变的时候触发响应
     * status : 状态值
     * code : 说明(默认只有在失败后才拥有值)
     */
    void Update(int status, String code);
}
