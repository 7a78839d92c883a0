/*
 * Keeps a TabHost and a ViewPager in step, with the pager's pages as the tabs' real content. The
 * constructor hooks the adapter into both widgets. Each addTab then appends one fragment class and
 * its arguments, so list index i is both tab i and page i. A tab tap moves the pager in
 * onTabChanged, and a swipe sets the tab in onPageSelected. Switching to the group emails tab also
 * reads and changes static state on the main activity and the group details fragment.
 */
package com.lorsatec.groupemail.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.lorsatec.groupemail.GroupDetailsLoaderCursorSupport.GroupDetailsCursorLoaderListFragment;
import com.lorsatec.groupemail.GroupEmailMainActivity;

import java.util.ArrayList;

/**
 * Pages of the ViewPager are the tabs' fragments. Choosing a tab moves the pager and swiping the
 * pager chooses the tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "TabsAdapter";

	private final Context mContext;

	private final TabHost mTabHost;

	private final ViewPager mViewPager;

	/**
	 * One entry per addTab, in tab order; getCount and getItem read it by position.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final Class<?> clss;

		private final Bundle args;

		TabInfo(Class<?> pClass, Bundle pArgs) {
			clss = pClass;
			args = pArgs;
		}
	}

	/**
	 * The pager shows the content, so each tab's own content is an empty view.
	 */
	static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		EmptyTabFactory(Context pContext) {
			mContext = pContext;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	/**
	 * Wires itself into both widgets here; the pager has zero pages until addTab is called.
	 */
	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(mContext));
		mTabs.add(new TabInfo(clss, args));
		mTabHost.addTab(tabSpec);
		// Tells the pager the count grew; getCount already includes the new entry because the list
		// was appended first.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	/**
	 * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
	 * position, so a page restored after recreation is reused rather than built again.
	 */
	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Builds the fragment by class name through its no-argument constructor and hands it the
		// tab's arguments Bundle.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	/**
	 * The group emails tab reloads the group last tapped and shows its name; the other tabs hide
	 * that header.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Helper.writeLog(TAG, "onTabChanged() tabId=" + tabId);
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());

		boolean isGroupDetails = GroupEmailMainActivity.GROUP_DETAILS_TAB_ID.equals(tabId);
		// Null until the main layout's views have been looked up.
		if (GroupEmailMainActivity.mGroupDetailNameLayout != null) {
			GroupEmailMainActivity.mGroupDetailNameLayout.setVisibility(isGroupDetails ? View.VISIBLE : View.GONE);
		}
		if (isGroupDetails) {
			GroupDetailsCursorLoaderListFragment.setGroupName(GroupDetailsCursorLoaderListFragment.getGroupNameArgument());
			GroupDetailsCursorLoaderListFragment fragment = GroupDetailsCursorLoaderListFragment.mGroupDetailsCursorLoaderListFragment;
			// A fragment not resumed yet refreshes in its own onResume.
			if ((fragment != null) && fragment.isResumed()) {
				fragment.onResume();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe lands here; setting the tab calls onTabChanged, which points the pager at the
		// page it already shows.
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
