/*
 * Groups the map screen's views into public final fields, set once by the constructor, so other
 * code reads them without repeated lookups. Some fields are named differently from their
 * arguments: mapContainer is kept as layoutBelowAd, searchResults as firstPanelBelowToolbar and
 * noSearchResult as secondPanelBelowToolbar.
 */
package com.beldario.appid719.layout;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid719.views.BigCircleView;
import com.beldario.appid719.views.SmallCircleView;

/**
 * The views of the map screen's layout that MainView places and styles.
 */
public class LayoutHolder {

    /**
     * The four big and two small circle buttons are custom views; this class only holds references
     * to them and never styles them.
     */
    public final BigCircleView zoomInButton;
    public final BigCircleView zoomOutButton;
    public final BigCircleView directionsButton;
    public final BigCircleView myLocationButton;
    public final SmallCircleView compassButton;
    public final SmallCircleView threeDButton;
    /**
     * The column of big circles at the bottom.
     */
    public final LinearLayout footer;
    /**
     * The map.
     */
    public final FrameLayout layoutBelowAd;
    public final FrameLayout topCirclesFirst;
    public final FrameLayout topCirclesSecond;
    public final Toolbar toolbarLayout;
    public final CoordinatorLayout statusBarContainer;
    /**
     * Where fragments open over the map.
     */
    public final FrameLayout contentBelowToolbar;
    /**
     * Search results, and the text shown when there are none.
     */
    public final ListView firstPanelBelowToolbar;
    public final TextView secondPanelBelowToolbar;
    /**
     * This is kept separate from layoutBelowAd, which is the map's container.
     */
    public final FrameLayout adContainer;

    /**
     * The relations card, its back button and the attribution are laid out by the layout alone.
     */
    public LayoutHolder(BigCircleView zoomInButton, BigCircleView zoomOutButton, BigCircleView directionsButton,
                        BigCircleView myLocationButton, SmallCircleView compassButton, SmallCircleView threeDButton,
                        CardView relationsCard, Button relationsBackButton, LinearLayout footer, TextView attribution,
                        FrameLayout mapContainer, FrameLayout topCirclesFirst, FrameLayout topCirclesSecond,
                        Toolbar toolbarLayout, CoordinatorLayout statusBarContainer, FrameLayout contentBelowToolbar,
                        ListView searchResults, TextView noSearchResult, FrameLayout adContainer) {
        // Arguments of one type sit side by side (four BigCircleViews, two SmallCircleViews, five
        // FrameLayouts), so swapping two in the caller compiles but wires the wrong view.
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.directionsButton = directionsButton;
        this.myLocationButton = myLocationButton;
        this.compassButton = compassButton;
        this.threeDButton = threeDButton;
        this.footer = footer;
        // The map container is stored under the name layoutBelowAd, so code that needs it must
        // read that field.
        this.layoutBelowAd = mapContainer;
        this.topCirclesFirst = topCirclesFirst;
        this.topCirclesSecond = topCirclesSecond;
        this.toolbarLayout = toolbarLayout;
        this.statusBarContainer = statusBarContainer;
        this.contentBelowToolbar = contentBelowToolbar;
        // The search list and its empty-result text are stored as the first and second panels
        // below the toolbar.
        this.firstPanelBelowToolbar = searchResults;
        this.secondPanelBelowToolbar = noSearchResult;
        this.adContainer = adContainer;
    }
}
