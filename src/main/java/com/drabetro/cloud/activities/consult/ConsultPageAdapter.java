/*
 * Backs a fragment pager with one page per non-null MenuChildEntity, picking the fragment type
 * from the entity's list type, and serves titles from the same filtered entities. setMenuEntities
 * rebuilds every fragment eagerly and then notifies the pager. getItemPosition returns
 * POSITION_NONE so the pager discards old pages after each rebuild.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.fragments.NewsSpecialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Consultation Page Adapter
 */
public class ConsultPageAdapter extends FragmentStatePagerAdapter{
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private List<MenuChildEntity> menuEntities;
	private List<MenuChildEntity> pageEntities = new ArrayList<MenuChildEntity>();
	private ConsultStartDataEntity startData;


	/**
	 * startData is stored for later use; building a type-2 page reads getForce_id from it, so it
	 * must be non-null by then.
	 */
	public ConsultPageAdapter(FragmentManager fm, ConsultStartDataEntity startDataEntity) {
		super(fm);
		this.startData = startDataEntity;
	}
	
	public void setMenuEntities(List<MenuChildEntity> menuEntity) {
		this.menuEntities = menuEntity;
		rebuildFragments();
		notifyDataSetChanged();
	}
	
	private void rebuildFragments() {
		fragments.clear();
		pageEntities.clear();
		if (menuEntities != null) {
			for (MenuChildEntity menuChildEntity : menuEntities) {
				// Null entries are skipped here, and pageEntities keeps the entities that were
				// given a page, so titles line up with fragments.
				if (menuChildEntity == null)
					continue;
				fragments.add(createFragment(menuChildEntity));
				pageEntities.add(menuChildEntity);
			}
		}
		
	}
	
	/**
	 * Type 3 gives a rank fragment with startData, type 2 a special fragment built from the force
	 * id, and any other type a list fragment with the entity under "menuItem", the key
	 * ConsultListFragment reads.
	 */
	private BaseFragment createFragment(MenuChildEntity menuItem) {
		BaseFragment baseFragment = null;
		Bundle bundle = null;
		if (menuItem != null) {
			/**
			 * 咨询不同列表类型对应不同的Fragment
			 */
			if (menuItem.getList_type() == 3) {
				bundle = new Bundle();
				baseFragment = new ConsultRankFragment();
				bundle.putSerializable("startData",startData);
			}else if (menuItem.getList_type() == 2) {
				bundle = new Bundle();
				baseFragment = new NewsSpecialFragment();
				NewItem newItem = new NewItem();
				newItem.setContentid(startData.getForce_id() + "");
				bundle.putSerializable("entity", newItem);
			}else {
				bundle = new Bundle();
				baseFragment = new ConsultListFragment();
				bundle.putSerializable("menuItem", menuItem);
			}

		}
		
		// The fragment is null only for a null entity, which rebuildFragments already skips.
		if (baseFragment != null) {
			baseFragment.setArguments(bundle);
		}
		return baseFragment;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexes the same filtered entities as the fragments.
		return pageEntities.get(position).getName();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager recreate pages from the rebuilt list rather
		// than keep stale ones.
		return POSITION_NONE;
	}
}
