/*
 * Wraps an ExtendMode payload under data, on top of BaseMode's inherited fields.
 */
package com.bradavo.mall.model.user;

import com.bradavo.mall.model.base.BaseMode;

public class ExtendInfo extends BaseMode{

	private ExtendMode data;

	public void setData(ExtendMode data){
		this.data = data;
	}

	public ExtendMode getData(){
		return data;
	}


}
