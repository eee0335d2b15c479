package com.selbenor.guquan.appUtil;

/**
 * A callback for network responses. The first argument is the delegate itself, so one handler can
 * tell which request finished.
 */
public interface NetReceiveDelegate {

	/**
	 * 数据接受成功
	 * @param netReceiveDelegate
	 * @param string
	 */
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate , String string);
	
	/**
	 * 数据接受失败
	 * @param netReceiveDelegate
	 */
	public void receiveFail(NetReceiveDelegate netReceiveDelegate , String string);	
}
