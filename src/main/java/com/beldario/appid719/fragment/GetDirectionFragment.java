/*
 * Drives the directions drawer for a host that must implement MapViewListener. The from and to
 * buttons open the bottom sheet with isFromSelection recording which end is being chosen, and
 * every row choice is passed to the callback with that flag. The addresses, panel colour and
 * history flag are plain fields read only in onCreateView, so their setters must run before the
 * view is built. The chosen route type is kept in Prefs and restored on each view creation.
 * Closing goes through hideSheet, whose animation end tells the host to close directions.
 */
package com.beldario.appid719.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldario.appid719.R;
import com.beldario.appid719.adapter.DirectionsAdapter;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.listeners.MapViewListener;
import com.beldario.appid719.touch.RecyclerItemTouchListener;

/**
 * Directions drawer. It holds from/to buttons, a car/foot toggle and a bottom-sheet list whose
 * rows use my location, open the catalog or pick a favorite. The panel slides in from above once
 * the view exists.
 */
public class GetDirectionFragment extends Fragment implements View.OnClickListener {

    private MapViewListener callback;
    private LinearLayout panel;
    /**
     * Dim overlay shown while the sheet is open; tapping it closes only the sheet, not the drawer.
     */
    private View blackBackground;

    /**
     * With a peek height of 0, the collapsed state hides the list completely.
     */
    private BottomSheetBehavior sheetBehavior;

    /**
     * Applied once in onCreateView; 0 until setPanelBackgroundColor is called.
     */
    private int panelBackgroundColor = 0;
    /**
     * True while the sheet picks the start point, false for the destination; set by showPanel.
     */
    private boolean isFromSelection = false;
    private Button fromButton;
    private Button toButton;
    private Button generateButton;
    /**
     * 190 dp in pixels, computed in onCreateView; showSheet starts the panel this far above its
     * place.
     */
    private int panelHeight = 0;
    private String fromAddress = "";
    private String toAddress = "";
    /**
     * When true, each view creation asks the host for the saved start and end.
     */
    private boolean isLoadHistory = true;
    private ImageView carButton;
    private ImageView walkButton;

    @Override
    public void onAttach(Context context) {
        Log.d("GetDirectionFragment", "onAttach");
        super.onAttach(context);
        try {
            callback = (MapViewListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement MapViewListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so panelHeight is already set when showSheet uses it.
        showSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_directions_fragment, container, false);

        view.findViewById(R.id.get_directions_drawer_close).setOnClickListener(this);

        blackBackground = view.findViewById(R.id.get_directions_drawer_black_fon);
        blackBackground.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.get_directions_drawer_rv);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows 0, 1 and 2 map to my location, catalog and favorites. Any other row only
                // closes the sheet.
                if (position == 0) {
                    callback.useMyLocation(isFromSelection);
                }
                if (position == 1) {
                    callback.openCatalog(isFromSelection);
                }
                if (position == 2) {
                    callback.pickFavorite(isFromSelection);
                }
                hidePanel();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        recyclerView.setAdapter(new DirectionsAdapter(getContext()));

        sheetBehavior = BottomSheetBehavior.from(recyclerView);
        sheetBehavior.setPeekHeight(0);

        panel = view.findViewById(R.id.get_directions_drawer_ll);
        panel.setBackgroundColor(panelBackgroundColor);
        // Stays GONE until showSheet makes it visible and slides it in.
        panel.setVisibility(View.GONE);

        walkButton = view.findViewById(R.id.get_directions_drawer_walk);
        carButton = view.findViewById(R.id.get_directions_drawer_car);

        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCarRoute();
            }
        });

        walkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFootRoute();
            }
        });

        fromButton = view.findViewById(R.id.get_directions_drawer_from);
        // An empty address keeps the button's layout text.
        if (!fromAddress.isEmpty()) {
            fromButton.setText(fromAddress);
        }

        toButton = view.findViewById(R.id.get_directions_drawer_to);
        if (!toAddress.isEmpty()) {
            toButton.setText(toAddress);
        }

        generateButton = view.findViewById(R.id.get_directions_drawer_generate);

        ImageView changeButton = view.findViewById(R.id.get_directions_drawer_change);
        if (changeButton != null) {
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.swapDirections();
                }
            });
        }

        // Both buttons are found above, so binding them here cannot hit a null view.
        bindFromButton();
        bindToButton();

        generateButton.setOnClickListener(this);

        Log.d("GetDirectionFragment", "isLoadHistory: " + isLoadHistory);
        // When enabled, loadSavedStart and then loadSavedEnd run back to back on every view creation.
        if (isLoadHistory) {
            callback.loadSavedStart();
            callback.loadSavedEnd();
        }

        // Restores the saved route type; each select method also writes it back to Prefs.
        if (Prefs.isRouteTypeFoot()) {
            selectFootRoute();
        } else {
            selectCarRoute();
        }

        // Example: with density 3.0, 3.0 × 190 gives 570 pixels.
        panelHeight = (int) (getContext().getResources().getDisplayMetrics().density * 190);

        return view;
    }

    private void selectCarRoute() {
        // ImageView alpha runs 0 to 255: the chosen mode is fully opaque and the other is dimmed
        // to 130.
        carButton.setAlpha(255);
        walkButton.setAlpha(130);
        Prefs.setRouteType(false);
    }

    private void selectFootRoute() {
        carButton.setAlpha(130);
        walkButton.setAlpha(255);
        Log.d("GetDirectionFragment", "foot");
        Prefs.setRouteType(true);
    }

    /**
     * The flag is stored before the sheet expands, so every row tap reports the side that opened
     * it.
     */
    public void showPanel(boolean isFromSelected) {
        this.isFromSelection = isFromSelected;
        this.blackBackground.setVisibility(View.VISIBLE);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Besides collapsing the sheet, this calls hideKeyboard and hides the dim background.
     */
    public void hidePanel() {
        callback.hideKeyboard();
        blackBackground.setVisibility(View.GONE);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Before the view exists the text is dropped; setToAddress stores a value for the next view
     * instead.
     */
    public void setToText(String text) {
        if (toButton != null) {
            toButton.setText(text);
        }
    }

    public void setFromText(String text) {
        if (fromButton != null) {
            fromButton.setText(text);
        }
    }

    private void bindToButton() {
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(false);
            }
        });
    }

    private void bindFromButton() {
        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(true);
            }
        });
    }

    public void hideSheet() {
        // Slides the panel up by its own height over 250 ms and calls closeDirections only when the
        // animation ends. The listener belongs to the view's shared animator, and showSheet
        // replaces it with an empty one.
        panel.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.closeDirections();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).translationY(-panel.getHeight());
    }

    public void showSheet() {
        // Starts the panel panelHeight pixels above its place, then animates it down to 0 over 250
        // ms.
        panel.setTranslationY(-panelHeight);
        panel.setVisibility(View.VISIBLE);
        panel.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).translationY(0);
    }

    public void setPanelBackgroundColor(int color) {
        this.panelBackgroundColor = color;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_directions_drawer_black_fon) {
            hidePanel();
        }
        if (v.getId() == R.id.get_directions_drawer_close) {
            hideSheet();
        }
        if (v.getId() == R.id.get_directions_drawer_generate) {
            // The generate button closes the drawer only when isReady returns false; when it
            // returns true nothing happens here.
            if (!callback.isReady()) {
                hideSheet();
            }
        }
    }

    /**
     * Read only in onCreateView, so it affects the next view and not a button already shown.
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    /**
     * Forgets the addresses set so far, so the next view shows the saved route ends.
     */
    public void resetFields() {
        fromAddress = "";
        toAddress = "";
    }

    /**
     * Set to false before the view is created to skip loadSavedStart and loadSavedEnd.
     */
    public void setLoadHistory(boolean loadHistory) {
        isLoadHistory = loadHistory;
    }
}
