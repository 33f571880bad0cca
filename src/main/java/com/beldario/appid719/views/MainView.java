/*
 * Lays out and styles the overlay controls of a map screen held in a LayoutHolder, shows and hides
 * groups of them, and adds or removes the catalog and pro fragments over the map container.
 * layoutAll is called once the views exist: it sets up the buttons, then pushes each region down
 * by the status bar height, plus a banner offset when ads are shown, plus the toolbar height for
 * regions below the toolbar. Fragment methods first look the fragment up by tag, so repeated calls
 * update one instance instead of stacking new ones. Dialogs are built on the activity passed in.
 */
package com.beldario.appid719.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.beldario.appid719.R;
import com.beldario.appid719.fragment.CatalogFragment;
import com.beldario.appid719.fragment.ProFragment;
import com.beldario.appid719.ads.AppPromoHelper;
import com.beldario.appid719.helper.AdmobUtil;
import com.beldario.appid719.helper.DimenUtil;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.layout.LayoutHolder;
import com.beldario.appid719.preferences.SettingsActivity;

@SuppressWarnings("deprecation")
public class MainView
{
	private AppCompatActivity activity;
	private LayoutHolder views;
	private boolean topCirclesVisible = false;

	private int accentColor = 0;
	/**
	 * Set by setCatalogTab and read back through isCatalogStartSelected.
	 */
	private boolean catalogStartSelected = false;


	public MainView (AppCompatActivity mapActivity, LayoutHolder layoutHolder, int accent)
	{
		views = layoutHolder;
		accentColor = accent;
		activity = mapActivity;
	}

	/**
	 * positionFooter adds to the footer's current top margin, so calling this twice moves the
	 * footer down by the status bar height a second time; the other steps assign fixed margins.
	 */
	public void layoutAll()
	{
		layoutTopBar();
		initMyLocationButton();
		initAddButton();
		initRemoveButton();
		initCompassButton();
		initThreeDButton();
		initDirectionsButton();

		positionFooter();
		positionFirstTopCircles();
		positionSecondTopCircles();
		positionContentBelowToolbar();
		positionAdContainer();
		positionBelowAdLayout();
		positionFirstPanel();
		positionSecondPanel();

	}

	/**
	 * Goes into adContainer, which positionAdContainer places just below the status bar; the 50dp
	 * returned by getAdBannerOffset matches the standard banner height.
	 */
	public void addAdBanner()
	{
		AdView adBanner = new AdView(activity);
		adBanner.setAdUnitId(Prefs.getAdmobBanner());
		adBanner.setAdSize(AdSize.BANNER);

		CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
				CoordinatorLayout.LayoutParams.MATCH_PARENT,
				CoordinatorLayout.LayoutParams.WRAP_CONTENT);

		views.adContainer.addView(adBanner, lp);
		adBanner.loadAd(AdmobUtil.getRequest());
	}

	private void positionSecondPanel()
	{
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) views.secondPanelBelowToolbar.getLayoutParams();
		// E.g. status bar 72px, ad offset 150px and toolbar 168px give a top margin of 390px;
		// without ads it would be 240px.
		layoutParams.topMargin = getStatusBarHeight() + getAdBannerOffset() + DimenUtil.getToolbarHeightPx(activity);
	}

	private void positionFirstPanel()
	{
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) views.firstPanelBelowToolbar.getLayoutParams();
		layoutParams.topMargin = getStatusBarHeight() + getAdBannerOffset() + DimenUtil.getToolbarHeightPx(activity);
	}

	private void positionBelowAdLayout()
	{
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) views.layoutBelowAd.getLayoutParams();
		// Clears the status bar and banner but not the toolbar.
		layoutParams.topMargin = getStatusBarHeight() + getAdBannerOffset();
	}

	private void positionAdContainer()
	{
		CoordinatorLayout.LayoutParams statusBarOffsetLayoutParams = (CoordinatorLayout.LayoutParams) views.adContainer.getLayoutParams();
		statusBarOffsetLayoutParams.topMargin = getStatusBarHeight();
	}

	private void layoutTopBar()
	{
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) views.toolbarLayout.getLayoutParams();
		int statusBarHeight = getStatusBarHeight();
		// The toolbar sits below the status bar and, with ads, below the banner; the status bar
		// area above it is filled by the view added next.
		int top = statusBarHeight + getAdBannerOffset();
		lp.setMargins(0, top, 0, 0);

		// добавляем заливку цвета строки состояния
		View statusBarFill = new View(activity);
		// Premium users get the accent color behind the status bar, everyone else black.
		if(Prefs.isPremium()) statusBarFill.setBackgroundColor(accentColor);
		else statusBarFill.setBackgroundColor(Color.BLACK);

		CoordinatorLayout.LayoutParams fillParams = new CoordinatorLayout.LayoutParams(
				CoordinatorLayout.LayoutParams.MATCH_PARENT,
				statusBarHeight);
		views.statusBarContainer.addView(statusBarFill, fillParams);
	}

	private void positionFirstTopCircles()
	{
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) views.topCirclesFirst.getLayoutParams();
		// getDimension returns pixels as a float, truncated by the cast; the status bar height is
		// not added here, only the banner offset.
		int height = (int) activity.getResources().getDimension(R.dimen.top_circles_margin) + getAdBannerOffset();
		lp.topMargin = height;
	}

	private void positionSecondTopCircles()
	{
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) views.topCirclesSecond.getLayoutParams();
		int height = (int) activity.getResources().getDimension(R.dimen.top_circles_margin) + getAdBannerOffset();
		lp.topMargin = height;
	}

	private void positionContentBelowToolbar()
	{
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) views.contentBelowToolbar.getLayoutParams();
		int height = DimenUtil.getToolbarHeightPx(activity) + getStatusBarHeight() + getAdBannerOffset();
		lp.topMargin = height;
		// Reassigning the params asks the view for a new layout pass with the changed margin.
		views.contentBelowToolbar.setLayoutParams(lp);
	}

	// extra top offset that leaves room for the ad banner when ads are shown
	private int getAdBannerOffset()
	{
		// Asked afresh on each call, so the margins reflect whether ads are shown at the moment
		// layoutAll runs.
		boolean isShowAds = new AppPromoHelper().shouldShowAds(activity);
		boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
		// With ads the offset is 50dp converted to whole pixels, otherwise 0.
		return (!isShowAds ? 0 : DimenUtil.roundedDpToPx(50.0F));
	}

	public void rotateCompass(float degrees)
	{
		// Animates to an absolute angle, so passing the same bearing twice leaves the button
		// still.
		views.compassButton.animate().rotation(degrees);
	}

	private void positionFooter()
	{
		// Some layouts have no footer.
		if(views.footer != null)
		{
			int statusBarHeight = getStatusBarHeight();
			CoordinatorLayout.LayoutParams footerParams = (CoordinatorLayout.LayoutParams) views.footer.getLayoutParams();
			// Adds to the margin from the layout, e.g. 16px plus a 72px status bar gives 88px.
			footerParams.setMargins(0, footerParams.topMargin + statusBarHeight, 0, 0);
			views.footer.setLayoutParams(footerParams);
		}
	}

	public boolean isPortrait()
	{
		// Landscape and undefined both return false.
		return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public void showOutdatedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.routing_map_outdated));
		// The dialog can only be closed with OK, which opens SettingsActivity; its result comes
		// back to the activity under request code 242.
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.default_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(activity, SettingsActivity.class);
				activity.startActivityForResult(intent, 242);
			}
		});
		builder.show();
	}

	public void showMessage(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		// The empty listener gives a button that only dismisses the dialog.
		builder.setPositiveButton(activity.getString(R.string.default_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	public int getStatusBarHeight()
	{
		int result = 0;
		// Looks up the platform's status bar dimension by name; if it is not found the height is 0
		// and nothing is offset for it.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) result = activity.getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	public void setOverlayState(boolean state)
	{
		// Both buttons are hidden whatever value is passed; only the flag takes the argument.
		topCirclesVisible = state;
		hideThreeDButton();
		hideCompassButton();
	}

	private void initMyLocationButton()
	{
		views.myLocationButton.setPressedBackground(Color.WHITE);
		views.myLocationButton.setImageResource(R.drawable.ic_my_location_black_24dp);
	}



	public void showFooter()
	{
		if(views.footer != null)
			views.footer.setVisibility(View.VISIBLE);

	}

	public void hideFooter()
	{
		if(views.footer != null)
			views.footer.setVisibility(View.GONE);
	}

	public void hideZoomButtons()
	{
		views.zoomInButton.setVisibility(View.GONE);
		views.zoomOutButton.setVisibility(View.GONE);
	}

	public void hideRouteButtons()
	{
		views.myLocationButton.setVisibility(View.GONE);
		views.directionsButton.setVisibility(View.GONE);
	}

	public void initDirectionsButton()
	{
		views.directionsButton.setImageResource(R.drawable.ic_directions_white_24dp);
		// Unlike the white buttons, this one uses the accent color when pressed.
		views.directionsButton.setPressedBackground(accentColor);
	}

	private void hideThreeDButton()
	{
		views.threeDButton.setVisibility(View.GONE);
	}

	public void setThreeDIcon(int iconRes)
	{
		views.threeDButton.setImageResource(iconRes);
	}
	private void initThreeDButton()
	{
		views.threeDButton.setPressedBackground(Color.WHITE);
		setThreeDIcon(R.drawable.ic_3d);
	}

	private void hideCompassButton()
	{
		views.compassButton.setVisibility(View.GONE);
	}

	private void initCompassButton()
	{
		views.compassButton.setPressedBackground(Color.WHITE);
		views.compassButton.setImageResource(R.drawable.ic_compass);
	}

	private void initRemoveButton()
	{
		views.zoomOutButton.setPressedBackground(Color.WHITE);
		views.zoomOutButton.setImageResource(R.drawable.ic_remove_black_24dp);
	}

	private void initAddButton()
	{
		views.zoomInButton.setPressedBackground(Color.WHITE);
		views.zoomInButton.setImageResource(R.drawable.ic_add_black_24dp);
	}

	public void showCatalog(boolean showRoute)
	{
		// Only updates a catalog already in the manager; nothing is added when it is absent.
		CatalogFragment catalogFragment = findCatalogFragment();
		if(catalogFragment != null)
		{
			catalogFragment.setUseCoordinates(true);
			catalogFragment.setShowRoute(showRoute);
		}
	}

	public void removeCatalogFragment()
	{
		if(findCatalogFragment() != null)
		{
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// The tag is looked up again, giving the same fragment that passed the check above.
			transaction.remove(findCatalogFragment());
			transaction.commit();
		}
	}

	public void addCatalogFragment(boolean showRoute)
	{
		CatalogFragment catalogFragment = findCatalogFragment();
		// A catalog already registered under its tag is reused, so its flags are updated in place.
		if(catalogFragment == null)
		{
			catalogFragment = CatalogFragment.newInstance();
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		catalogFragment.setUseCoordinates(showRoute);
		catalogFragment.setShowRoute(showRoute);

		// Adding is skipped when it is already showing, so repeated calls only change the flags.
		if(!catalogFragment.isAdded())
		{
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// Added under the tag findCatalogFragment searches for; the back stack entry lets Back
			// remove it, and allowing state loss avoids an exception after the activity has saved
			// its state.
			transaction.add(R.id.map_frame_container, catalogFragment, "catalog_fragment");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Opens the catalog's history for picking a route end; startSelected tells which end.
	 */
	public void setCatalogTab(boolean startSelected)
	{
		catalogStartSelected = startSelected;
		// Always asks the catalog for route mode; which end is being picked is kept in
		// catalogStartSelected.
		addCatalogFragment(true);
	}

	public boolean isCatalogStartSelected()
	{
		return catalogStartSelected;
	}

	/**
	 * True while the map controls show, so nothing covers the map.
	 */
	public boolean isReady()
	{
		return views.zoomInButton.getVisibility() == View.VISIBLE;
	}

	private CatalogFragment findCatalogFragment()
	{
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("catalog_fragment");
		// A fragment of another type under this tag would throw ClassCastException here.
		return  (fragment == null ? null : (CatalogFragment) fragment);
	}

	public void addProFragment(int position)
	{
		LogUtils.debug("MainView", "addBuyFragment");

		ProFragment fragment = findProFragment();
		if(fragment == null)
		{
			fragment = ProFragment.newInstance(position);
		}

		if(!fragment.isAdded())
		{
			LogUtils.debug("MainView", "position: " +  position);
			// The position is written into the arguments even for a reused fragment, so
			// getArguments must not return null here.
			fragment.getArguments().putInt("position", position);
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// The same slide in and out animations play on adding and on popping back.
			transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			transaction.add(R.id.map_frame_container, fragment, "pro_fragment");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = activity.getCurrentFocus();
		// When nothing has focus, a new unattached View supplies the window token instead.
		if (view == null)
		{
			view = new View(activity);
		}

		if (imm != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	public void removeProFragment()
	{
		LogUtils.debug("MainView", "removeBuyFragment 1");
		// popBackStack removes the top back stack entry, which is the pro fragment only when it
		// was the last one added.
		if(findProFragment() != null)
		{
			LogUtils.debug("MainView", "removeBuyFragment 2");
			// The offer was added to the back stack, so popping it leaves no empty entry for Back.
			activity.getSupportFragmentManager().popBackStack();
		}
		else
		{
			Toast.makeText(activity, "Error. Pro fragment is null.", Toast.LENGTH_LONG).show();
		}
	}

	private ProFragment findProFragment()
	{
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("pro_fragment");
		return  (fragment == null ? null : (ProFragment) fragment);
	}

	public void showAllControls()
	{
		// Shows the 3D and compass buttons while setting the flag to false.
		showTopCircles(false);
		showRouteButtons();
		showZoomButtons();
	}

	public void hideAllControls()
	{
		// Hides the 3D and compass buttons through setOverlayState, then the zoom and route
		// buttons.
		setOverlayState(false);
		hideZoomButtons();
		hideRouteButtons();
	}

	public void showTopCircles(boolean force)
	{
		LogUtils.debug("MainView", "showTopCircles");
		topCirclesVisible = force;

		showThreeDButton();
		showCompassButton();
	}

	public void showZoomButtons()
	{
		views.zoomInButton.setVisibility(View.VISIBLE);
		views.zoomOutButton.setVisibility(View.VISIBLE);
	}

	public void showRouteButtons()
	{
		views.myLocationButton.setVisibility(View.VISIBLE);
		views.directionsButton.setVisibility(View.VISIBLE);
	}

	private void showThreeDButton()
	{
		// These null checks let layouts without these buttons still show the rest.
		if(views.threeDButton != null)
			views.threeDButton.setVisibility(View.VISIBLE);
	}

	private void showCompassButton()
	{
		if(views.compassButton != null)
			views.compassButton.setVisibility(View.VISIBLE);
	}

}
