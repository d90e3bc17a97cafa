package com.dormezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部tab切换：RadioGroup 的第 i 个按钮显示 fragments 的第 i 个 Fragment（放在 containerId 里）。
 * 已加入的 Fragment 只隐藏/显示，不重建；再次显示时调用它的 onResume() 刷新数据。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private boolean[] added;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.added = new boolean[fragments.size()];

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		added[0] = true;
		currentTab = 0;

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				if (i < fragments.size()) {
					showTab(i);
				}
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(
							radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/** 显示第 idx 个 tab，隐藏其它已加入的 tab */
	private void showTab(int idx) {
		Fragment fragment = fragments.get(idx);
		boolean wasAdded = added[idx];
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		if (!wasAdded) {
			ft.add(fragmentContentId, fragment);
			added[idx] = true;
		}
		for (int i = 0; i < fragments.size(); i++) {
			if (i != idx && added[i]) {
				ft.hide(fragments.get(i));
			}
		}
		ft.show(fragment);
		ft.commit();

		if (idx != currentTab && wasAdded && fragment.isResumed()) {
			fragment.onResume(); // 重新显示时刷新目标 tab
		}
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/** 切换 tab 之后的额外回调 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index);
	}
}
