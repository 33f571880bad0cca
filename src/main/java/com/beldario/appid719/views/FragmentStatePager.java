/*
 * Keeps a pager's pages as fragments, holding live fragments only for pages the pager currently
 * has and saving the instance state of each page it drops so it can be rebuilt later.
 * instantiateItem and destroyItem queue adds and removes on one shared transaction, which
 * finishUpdate commits at once. Three lists indexed by page position hold the live fragment, the
 * saved state and the tag it had when removed. saveState and restoreState carry these lists and
 * the live fragments through a Bundle.
 */
package com.beldario.appid719.views;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid719.helper.LogUtils;

import java.util.ArrayList;

public abstract class FragmentStatePager extends PagerAdapter
{
	/**
	 * Created on demand by instantiateItem or destroyItem, committed and reset to null in
	 * finishUpdate.
	 */
	private FragmentTransaction curTransaction = null;

	/**
	 * Parallel to savedStates: destroyItem grows both lists together, so index i in each describes
	 * the same removed page.
	 */
	private ArrayList<String> tags = new ArrayList<>();
	private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
	/**
	 * Live fragment per position; null where a page was destroyed or never created.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private Fragment primaryFragment = null;

	private final FragmentManager fragmentManager;

//--------------------------------------------------------------------------------------------------

	public FragmentStatePager(FragmentManager fm)
	{
		this.fragmentManager = fm;
	}

// Return the Fragment associated with a specified position.
	public abstract Fragment getItem(int position);
	/**
	 * With the default null tag, TextUtils.equals(null, null) is true, so saved state is restored
	 * purely by position.
	 */
	public String getItemTag(int position) {return null;}

	@Override
	public void startUpdate(ViewGroup container)
	{
		// Fragments are added into the container by its id, so a container without an id cannot
		// host them.
		if(container.getId() == View.NO_ID)
		{
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		LogUtils.debug("MyFragmentStatePager", "instantiateItem: " + position);
// If we already have this item instantiated, there is nothing to do.
// This can happen when we are restoring the state of all active items.
		if(fragments.size() > position)
		{
			Fragment fragment = fragments.get(position);
			if(fragment != null) return fragment;
		}

		if(curTransaction == null)
		{
			curTransaction = fragmentManager.beginTransaction();
		}

		Fragment fragment = getItem(position);
		final String newFragmentTag = getItemTag(position);

//--- restore state -------------------------------------------------------------

		if(savedStates.size() > position)
		{
			// State is reused only when the tag matches: if page 2 was removed under tag "a" and
			// getItemTag(2) now gives "b", the new fragment starts fresh.
			if(TextUtils.equals(newFragmentTag, tags.get(position)))
			{
				Fragment.SavedState fss = savedStates.get(position);
				if(fss != null) fragment.setInitialSavedState(fss);
			}
		}

		while(fragments.size() <= position) fragments.add(null);
		// New pages start hidden; only setPrimaryItem turns menu and visibility hint on.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		fragments.set(position, fragment);
		curTransaction.add(container.getId(), fragment, newFragmentTag);

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		LogUtils.debug("MyFragmentStatePager", "destroyItem: " + position);
		Fragment fragment = (Fragment) object;

		if(curTransaction == null) curTransaction = fragmentManager.beginTransaction();

		while(savedStates.size() <= position)
		{
			savedStates.add(null);
			tags.add(null);
		}

		// Only a fragment still added to the manager can have its state saved; otherwise null is
		// stored and the page later starts fresh.
		savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
		tags.set(position, fragment.getTag());
		fragments.set(position, null);

		// The removal waits in the shared transaction until finishUpdate commits it.
		curTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		// Acts only on a change of page: the old primary loses menu and visibility hint, the new
		// one gains them.
		if(fragment != primaryFragment)
		{
			if(primaryFragment != null)
			{
				primaryFragment.setMenuVisibility(false);
				primaryFragment.setUserVisibleHint(false);
			}
			if(fragment != null)
			{
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			primaryFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		if(curTransaction != null)
		{
			// commitNow runs the queued adds and removes synchronously, so fragment views exist
			// before the pager matches views to objects; allowing state loss avoids an exception
			// when the host's state is already saved.
			curTransaction.commitNowAllowingStateLoss();
			curTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {return ((Fragment) object).getView() == view;}

	@Override
	public Parcelable saveState()
	{
		LogUtils.debug("MyFragmentStatePager", "saveState");
		Bundle state = null;
		// The Bundle is created only when there is something to store, so null is returned when no
		// page was ever destroyed and no live fragment is added.
		if(savedStates.size() > 0)
		{
			state = new Bundle();
			Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
			savedStates.toArray(fss);
			state.putStringArrayList("tags", tags);
			state.putParcelableArray("states", fss);
		}
		for(int i = 0; i < fragments.size(); i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f.isAdded())
			{
				if(state == null) state = new Bundle();
				// Key is "f" plus the position, e.g. "f3" for page 3; restoreState parses the
				// number back.
				String key = "f" + i;
				fragmentManager.putFragment(state, key, f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		LogUtils.debug("MyFragmentStatePager", "restoreState");
		if(state != null)
		{
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Parcelable[] fss = bundle.getParcelableArray("states");
			// Replaces the list instead of clearing it, taking whatever list the Bundle returns.
			tags = bundle.getStringArrayList("tags");
			// tags are only saved together with states
			if(tags == null) tags = new ArrayList<>();
			savedStates.clear();
			fragments.clear();
			if(fss != null)
			{
				for(int i = 0, nSize = fss.length; i < nSize; i++)
				{
					savedStates.add((Fragment.SavedState) fss[i]);
				}
			}
			Iterable<String> keys = bundle.keySet();
			for(String key : keys)
			{
				// "tags" and "states" do not start with "f", so only fragment entries pass; "f3"
				// yields index 3.
				if(key.startsWith("f"))
				{
					int index = Integer.parseInt(key.substring(1));
					Fragment f = fragmentManager.getFragment(bundle, key);
					if(f != null)
					{
						while(fragments.size() <= index) fragments.add(null);
						// Restored fragments get their menu hidden until setPrimaryItem picks the
						// current page.
						f.setMenuVisibility(false);
						fragments.set(index, f);
					}
					else
					{
						Log.w("MyFragmentStatePager", "Bad fragment at key " + key);
					}
				}
			}
		}
	}
}
