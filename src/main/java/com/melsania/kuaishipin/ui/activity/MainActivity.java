/*
 * Hosts the two bottom tabs in one container and switches between them by showing one fragment and
 * hiding the other. initViewAndEvents creates both fragments once, adds them to the container with
 * the first tab visible, and hooks the radio group to switchFrag. switchFrag relies on the
 * fragmentManager field set there, so the listener only works after initViewAndEvents has run.
 * initData then starts the update check, and onKeyDown turns the back key into a two-press exit.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.ui.fragment.FirstPageFrag;
import com.melsania.kuaishipin.ui.fragment.MyPageFrag;
import com.melsania.kuaishipin.update.UpdateHelper;
import com.melsania.kuaishipin.utils.T;

public class MainActivity extends BaseActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}

	private RadioGroup radioGroup;
	private FirstPageFrag firstPageFrag;
	private MyPageFrag myPageFrag;
	private FragmentManager fragmentManager;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.act_main;
	}

	@Override
	protected void initId() {
		radioGroup = findViewById(R.id.radio_group);
	}

	@Override
	protected void initViewAndEvents() {
		// Both tabs are built up front and kept alive, so changing tabs only flips visibility and
		// each tab keeps its state.
		firstPageFrag = new FirstPageFrag();
		myPageFrag = new MyPageFrag();

		fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Tabs restored after a recreation are removed, so they do not lie under the new ones.
		for (Fragment fragment : fragmentManager.getFragments()) {
			transaction.remove(fragment);
		}
		// Both fragments share R.id.container, so the show/hide pair decides which one is seen;
		// the first page is the one visible on launch.
		transaction.add(R.id.container, firstPageFrag);
		transaction.add(R.id.container, myPageFrag);
		transaction.show(firstPageFrag);
		transaction.hide(myPageFrag);
		transaction.commit();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.frag_first_page:
					// The fields are already set before the listener is registered, so these null
					// checks only matter if a field is cleared later.
					if (firstPageFrag == null) {
						firstPageFrag = new FirstPageFrag();
					}
					switchFrag(firstPageFrag);
					break;
				case R.id.frag_my_page:
					if (myPageFrag == null) {
						myPageFrag = new MyPageFrag();
					}
					switchFrag(myPageFrag);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		UpdateHelper.checkUpdate(this);
	}

	/**
	 * Chooses by runtime type: the passed fragment is shown and the other tab is hidden in the
	 * same transaction, so both are never visible at once.
	 */
	private void switchFrag(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment instanceof FirstPageFrag) {
			transaction.show(fragment);
			transaction.hide(myPageFrag);
		}
		if (fragment instanceof MyPageFrag) {
			transaction.show(fragment);
			transaction.hide(firstPageFrag);
		}
		transaction.commit();
	}

	/**
	 * Time of the last back press that showed the hint; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long exitTime;

	//捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at t shows the hint and stores t; a second press at t+1500 exits,
			// while one at t+2500 shows the hint again and restarts the 2000 ms window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				T.showT(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			// Returning true consumes the back key, so the default back handling never finishes
			// this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
