/*
 * Hosts the pro offer: a title, a four-page ViewPager of PremiumFragment pages, a buy button
 * labelled with the stored price and a cancel button, all reporting to the PremiumListener host.
 * The "position" argument from newInstance picks the page shown on every resume and is also the
 * step passed to setStep on buy. ProPagerAdapter builds the pages and saves no page state of its
 * own.
 */
package com.beldario.appid719.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.listeners.PremiumListener;

/**
 * Premium offer screen with a four-page feature pager and buy and cancel buttons. The host must
 * implement PremiumListener.
 */
public class ProFragment extends Fragment implements View.OnClickListener {

    private PremiumListener listener;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private ViewPager pager;

    public ProFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ProFragment newInstance(int position) {
        ProFragment f = new ProFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        LogUtils.debug("ProFragment", "onAttach");
        super.onAttach(context);
        try {
            // A host that does not implement PremiumListener fails here at attach time.
            listener = (PremiumListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PremiumListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        LogUtils.debug("ProFragment", "onCreateView");
        View root = inflater.inflate(R.layout.premium, container, false);
        TextView titleTv = root.findViewById(R.id.premium_title);
        titleTv.setText(String.format("%s PRO", getString(R.string.app_name)));
        // On phones in landscape the title is hidden; on tablets it always shows.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (!isPortrait()) {
                titleTv.setVisibility(View.GONE);
            }
        }

        pager = root.findViewById(R.id.premium_view_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        ProPagerAdapter pagerAdapter = new ProPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        Button buyButton = root.findViewById(R.id.premium_buy);
        // The label reads the buy string followed by the price in parentheses.
        buyButton.setText(String.format("%s (%s)", getString(R.string.buy), Prefs.getPrice()));
        buyButton.setOnClickListener(this);

        Button cancelButton = root.findViewById(R.id.premium_cancel);
        cancelButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the pager returns to the argument's page each time, whatever
        // page was showing before.
        int position = getArguments().getInt("position");
        LogUtils.debug("ProFragment", "position: " + position);
        pager.setCurrentItem(position);
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.premium_buy) {
            if (listener != null) {
                // The step sent is the newInstance position, not the page the user is viewing.
                int position = getArguments().getInt("position");
                LogUtils.debug("ProFragment", "buy position: " + position);
                listener.setStep(position);
            }
        } else if (v.getId() == R.id.premium_cancel) {
            if (listener != null) {
                listener.closeProOffer();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the CompositeDisposable when the fragment is destroyed.
        disposables.dispose();
    }

    /**
     * Creates a new PremiumFragment for each page, with the page index as its "position" argument.
     */
    private class ProPagerAdapter extends FragmentStatePagerAdapter {

        public ProPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PremiumFragment premiumFragment = new PremiumFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            premiumFragment.setArguments(args);
            return premiumFragment;
        }

        @Override
        public Parcelable saveState() {
            // The empty bundle means no page state is saved, and restoreState ignores what it
            // receives, so pages are always rebuilt through getItem.
            return new Bundle();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            // Matches the four positions, 0 to 3, that PremiumFragment handles.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
