/*
 * Plain holder for an area and the Communicaty stores under it. The store list stays null until it
 * is set.
 */
package com.bradavo.mall.model;

import java.util.List;

/**
 * 区域：含该区域下的社区店
 */
public class CommunicatyArea {

	private String id;
	private String name;
	private List<Communicaty> communicatyList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Communicaty> getCommunicatyList() {
		return communicatyList;
	}

	public void setCommunicatyList(List<Communicaty> communicatyList) {
		this.communicatyList = communicatyList;
	}
}
