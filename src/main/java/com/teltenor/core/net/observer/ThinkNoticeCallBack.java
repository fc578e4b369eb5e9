package com.teltenor.core.net.observer;

/**
 * 发生/接受消息(业务层使用)
 *
 */
public interface ThinkNoticeCallBack {
    /**
     * @param param 消息(动作)
     *
     */
    void call(String param);
}
