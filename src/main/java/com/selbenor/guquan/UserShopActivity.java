/*
 * Activity that registers as a network reply delegate but defines no layout or behaviour; both
 * reply callbacks ignore their input.
 */
package com.selbenor.guquan;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.base.BaseActivity;

/**
 *  暂时不做
 * 
 */
public class UserShopActivity extends BaseActivity implements NetReceiveDelegate
{

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message)
	{
	}
}
