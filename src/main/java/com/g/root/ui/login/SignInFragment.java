/*
 * Shows one button per sign-in way: guest and email always, Facebook, Google and VK as the SDK
 * settings enable them, and the logo as set. Each button's tag holds its account type, and a click
 * passes that type to the host activity, which must be a ContainerActivity.
 */
package com.g.root.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.g.root.ContainerActivity;
import com.g.root.GumpPreference;
import com.g.root.GumpSDK;
import com.g.root.SDKSettings;
import com.g.root.util.ResourceUtil;

/**
 * The sign-in screen: a button for each way to sign in, as the settings allow.
 */
public class SignInFragment extends Fragment implements View.OnClickListener {
	/**
	 * BUTTONS, TYPES and the shown array are matched by index, so all three must keep the same
	 * order and length.
	 */
	private static final String[] BUTTONS = { "sign_guest", "sign_email", "sign_fb", "sign_google", "sign_vk" };
	private static final int[] TYPES = { GumpPreference.ACCOUNT_TYPE_QUICK_REG, GumpPreference.ACCOUNT_TYPE_REG,
			GumpPreference.ACCOUNT_TYPE_FB_WEB, GumpPreference.ACCOUNT_TYPE_GOOGLE, GumpPreference.ACCOUNT_TYPE_VK };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutByName(getActivity(), "sign_in"), container, false);
		SDKSettings settings = GumpSDK.getSettings();
		boolean[] shown = { true, true, settings.isFbEnable(), settings.isGoogleEnable(), settings.isVkEnable() };
		for (int i = 0; i < BUTTONS.length; i++) {
			View button = view.findViewById(ResourceUtil.getIdByName(getActivity(), BUTTONS[i]));
			// Stores an autoboxed Integer, which onClick casts back.
			button.setTag(TYPES[i]);
			button.setOnClickListener(this);
			button.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
		}
		view.findViewById(ResourceUtil.getIdByName(getActivity(), "sign_logo"))
				.setVisibility(settings.isShowLogo() ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onClick(View v) {
		((ContainerActivity) getActivity()).showLoginForAction((Integer) v.getTag());
	}
}
