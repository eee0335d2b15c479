/*
 * Fragment with no-op network callbacks; it adds no state and does not override view creation.
 */
package com.selbenor.guquan.fragement;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;

public class UserInfoFragment extends BaseFragement implements NetReceiveDelegate
{

	public UserInfoFragment()
	{
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate argNetUtil, String argResult)
	{

	}

	@Override
	public void receiveFail(NetReceiveDelegate argNetUtil, String argResult)
	{

	}

}
