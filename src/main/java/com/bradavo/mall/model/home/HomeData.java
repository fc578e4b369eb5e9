/*
 * Response model for the home screen, adding five lists to BaseAPPMode. The banner, tj and news
 * lists all use HomeBannerProject, goods_list uses HomeGoodsProject, and ht_list holds plain
 * string maps.
 */
package com.bradavo.mall.model.home;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 首页数据
 */
public class HomeData extends BaseAPPMode{
	
	private ArrayList<HomeBannerProject> banner_list;
	private ArrayList<HomeBannerProject> tj_list;
	private ArrayList<HomeGoodsProject> goods_list;
	private ArrayList<HomeBannerProject> news_list;
	/**
	 * Each entry is a LinkedHashMap, so iterating its keys returns them in insertion order.
	 */
	private ArrayList<LinkedHashMap<String,String>> ht_list;

	/**
	 * The news_list accessors are named getnews_list and setnews_list with a lowercase n, unlike
	 * the other accessors, so callers must use these exact names.
	 */
	public ArrayList<HomeBannerProject> getnews_list() {
		return news_list;
	}

	public void setnews_list(ArrayList<HomeBannerProject> news_list) {
		this.news_list = news_list;
	}
	
	public ArrayList<LinkedHashMap<String, String>> getHt_list() {
		return ht_list;
	}

	public void setHt_list(ArrayList<LinkedHashMap<String, String>> ht_list) {
		this.ht_list = ht_list;
	}


	public ArrayList<HomeBannerProject> getBanner_list() {
		return banner_list;
	}

	public void setBanner_list(ArrayList<HomeBannerProject> banner_list) {
		this.banner_list = banner_list;
	}
	

	public ArrayList<HomeBannerProject> getTj_list() {
		return tj_list;
	}

	public void setTj_list(ArrayList<HomeBannerProject> tj_list) {
		this.tj_list = tj_list;
	}

	public ArrayList<HomeGoodsProject> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<HomeGoodsProject> goods_list) {
		this.goods_list = goods_list;
	}
}
