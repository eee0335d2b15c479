/*
 * Inflates the user screen layout and finds its content frame and the two tab buttons for info and
 * state. initView checks which of the two buttons is selected and, for the info tab, builds a
 * UserInfoFragment; the network callbacks have empty bodies.
 */
package com.selbenor.guquan.fragement;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.bean.User;

public class UserFragment extends BaseFragement implements NetReceiveDelegate
{

	/**
	 * Static, so one value is shared by all instances of this fragment.
	 */
	public static Uri tempUri;
	private static final int TO_USER_INFO = 100;
	private boolean isLoading = false;
	private int attentionCount = 0;
	private int fansCount = 0;
	private int friendsCount = 0;
	private int page = 1;
	private int totalCount = 0;
	private View view;
	private RelativeLayout coverLayout;
	private Button infoButton;
	private Button statusButton;
	private FrameLayout frameLayout;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.activity_user_info_show, null);
		frameLayout = (FrameLayout) view.findViewById(R.id.fl_content);
		initView();
		return view;
	}

	private void initView()
	{
		infoButton = (Button) view.findViewById(R.id.btn_my_info);
		statusButton = (Button) view.findViewById(R.id.btn_my_state);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction();
		// Each branch needs exactly one of the two buttons selected; if both or neither are
		// selected, nothing happens.
		if (infoButton.isSelected() && !statusButton.isSelected())
		{
			UserInfoFragment userInfo = new UserInfoFragment();
		}
		else if (!infoButton.isSelected() && statusButton.isSelected())
		{

		}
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
