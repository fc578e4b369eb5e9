/*
 * Wraps a UserMode payload under data, on top of BaseMode; autoLogin parses its login response
 * into this type.
 */
package com.bradavo.mall.model.user;

import com.bradavo.mall.model.base.BaseMode;

public class UserInfo extends BaseMode {
	
	private UserMode data;

	public void setData(UserMode data){
		this.data = data;
	}

	public UserMode getData(){
		return data;
	}


}
