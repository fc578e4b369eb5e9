/*
 * Holds a list of MessageMode entries on top of BaseAPPMode's inherited fields; the list stays
 * null until set.
 */
package com.bradavo.mall.model.user;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;

public class MessageInfo extends BaseAPPMode {


	ArrayList<MessageMode> msg_list;
	
	public void setmsg_list(ArrayList<MessageMode> msg_list){
		this.msg_list = msg_list;
	}

	public ArrayList<MessageMode> getmsg_list(){
		return msg_list;
	}
	

}
