/*
 * Holds a list of IFruitProject entries in news_list, on top of what BaseAPPMode provides, with
 * plain get and set access.
 */
package com.bradavo.mall.model.ifruit;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;

/**
 * @描述  i果数据实体类
 */
public class IFruitData extends BaseAPPMode {

    public ArrayList<IFruitProject> getNews_list() {
        return news_list;
    }

    public void setNews_list(ArrayList<IFruitProject> news_list) {
        this.news_list = news_list;
    }

    private ArrayList<IFruitProject> news_list;


}
