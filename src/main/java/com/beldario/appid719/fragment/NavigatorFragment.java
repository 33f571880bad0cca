/*
 * Drives turn-by-turn guidance for a route held by the host, which must implement
 * GuidanceListener. The fragment starts in a prepare panel showing the total distance. The go
 * button, or a saved "isStarted" flag, switches to the hints panel and feeds the host's current
 * location into updateLocation. Each update finds the nearby route instruction and shows its turn
 * text, icon and distances. It speaks the instruction once when closer than 75 m and once as a
 * warning between 250 and 350 m, tracked in two sets that applyArguments clears. The host can
 * reject a location, which brings up a reload panel, and the finish instruction closes the
 * navigator.
 */
package com.beldario.appid719.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.util.Instruction;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.PointList;
import com.beldario.appid719.R;
import com.beldario.appid719.helper.DirectionsLang;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.holder.NavigatorViews;
import com.beldario.appid719.listeners.GuidanceListener;

import java.util.HashSet;
import java.util.Locale;

public class NavigatorFragment extends Fragment implements View.OnClickListener {
    private GuidanceListener listener;

    /**
     * True once guidance has begun. It is saved as "isStarted" and read back in applyArguments,
     * and updateLocation changes nothing on screen while it is false.
     */
    private boolean started = false;

    private NavigatorViews views;

    /**
     * Instructions already spoken at close range; repeated updates near the same turn speak it
     * only once.
     */
    private HashSet<Instruction> spokenInstructions = new HashSet<>();
    /**
     * Instructions already given the early warning, kept apart from spokenInstructions so each
     * instruction can be announced at both stages.
     */
    private HashSet<Instruction> warnedInstructions = new HashSet<>();

    /**
     * Recorded even before navigation starts; the reload button acts only when it is non-null.
     */
    private Location lastLocation;

    public NavigatorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static NavigatorFragment newInstance(double distance, int titleColor, int statusBarHeight) {
        NavigatorFragment f = new NavigatorFragment();
        Bundle args = new Bundle();
        args.putDouble("distance", distance);
        args.putInt("titleColor", titleColor);
        args.putInt("statusBarHeight", statusBarHeight);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        Log.d("NavigatorFragment", "onAttach");
        super.onAttach(context);
        try {
            // A host that does not implement GuidanceListener fails here at attach time, with a
            // message naming it.
            listener = (GuidanceListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GuidanceListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.navigator, container, false);

        Button goButton = root.findViewById(R.id.navigator_go);
        goButton.setOnClickListener(this);

        Button cancelButton = root.findViewById(R.id.navigator_cancel);
        cancelButton.setOnClickListener(this);

        LinearLayout prepareRoot = root.findViewById(R.id.navigator_prepare_root);
        FrameLayout hintsRoot = root.findViewById(R.id.navigator_hints_root);

        TextView totalDistanceView = root.findViewById(R.id.navigator_total_distance);

        TextView nextDistanceView = root.findViewById(R.id.navigator_next_hint_dist);
        TextView nextHintTextView = root.findViewById(R.id.navigator_next_hint_text);

        ProgressBar nextHintLoader = root.findViewById(R.id.navigator_next_hint_loader);

        ImageButton closeButton = root.findViewById(R.id.navigator_close);
        closeButton.setOnClickListener(this);

        root.findViewById(R.id.navigator_reload).setOnClickListener(this);

        LinearLayout reloadRoot = root.findViewById(R.id.navigator_reload_root);
        LinearLayout mainRoot = root.findViewById(R.id.navigator_root);

        ImageView hintIconView = root.findViewById(R.id.navigator_hint_iv);

        TextView infoDistanceView = root.findViewById(R.id.navigator_info_distance);

        views = new NavigatorViews(goButton, cancelButton, prepareRoot, hintsRoot, totalDistanceView,
                nextDistanceView, nextHintTextView, nextHintLoader, mainRoot, reloadRoot, hintIconView,
                infoDistanceView);
        // Runs after views is built, because applyArguments writes into those views.
        applyArguments(savedInstanceState);

        return root;
    }

    public void updateLocation(Location location) {
        // Stored before any checks, so a location that arrives before the go button is pressed is
        // still recorded.
        lastLocation = location;
        InstructionList instructions = listener.getInstructions();
        if (started && instructions != null && !instructions.isEmpty() && location != null) {
            // 3000 is passed to find as its distance limit; when no instruction is found, the
            // screen is left as it was.
            Instruction found = instructions.find(location.getLatitude(), location.getLongitude(), 3000);
            if (found != null) {

                double distanceToInstruction = distanceToInstruction(found, location);
                double totalDistance = computeRemainingDistance(found, instructions, (float) distanceToInstruction);

                LogUtils.debug("NavigatorFragment", "instruction: " + found.toString());
                LogUtils.debug("NavigatorFragment", "sign: " + found.getSign());

                // A rejected location shows the reload panel and keeps the old hint; an accepted
                // one hides the panel and refreshes the hint.
                if (!listener.acceptLocation(location)) {
                    views.reloadRoot.setVisibility(View.VISIBLE);
                } else {
                    views.reloadRoot.setVisibility(View.GONE);
                    String turnDescription = found.getTurnDescription(new DirectionsLang(getContext()));
                    showInstruction(turnDescription, distanceToInstruction, found, totalDistance);
                }
            }
        }
    }

    /**
     * Adds distToFirst to the distance of the matched instruction and of every instruction after
     * it; once the match is seen, add stays true. Example: distToFirst 120 m, matched instruction
     * 500 m and one later instruction 300 m give 920 m. If first is not in the list, only
     * distToFirst is returned.
     */
    private double computeRemainingDistance(Instruction first, InstructionList instructions, float distToFirst) {
        double total = distToFirst;
        boolean add = false;
        for (Instruction instruction : instructions) {
            if (instruction.equals(first)) {
                add = true;
            }
            if (add) {
                total += instruction.getDistance();
            }
        }
        return total;
    }

    /**
     * Straight-line distance in metres from the location to the instruction's first point, via
     * Location.distanceTo; an instruction with no points gives -1.
     */
    private float distanceToInstruction(Instruction instruction, Location location) {
        PointList points = instruction.getPoints();
        if (points.size() > 0) {
            Location toLocation = new Location("toLocation");
            toLocation.setLatitude(points.getLatitude(0));
            toLocation.setLongitude(points.getLongitude(0));
            return toLocation.distanceTo(location);
        }
        return -1;
    }

    private void showInstruction(String hint, double distanceToInstruction, Instruction instruction, double totalDist) {
        views.nextHintLoader.setVisibility(View.GONE);
        views.nextHintTextView.setText(hint);

        views.nextDistanceView.setVisibility(View.VISIBLE);
        views.nextDistanceView.setText(formatDistance(distanceToInstruction));
        views.infoDistanceView.setText(formatDistance(totalDist));

        // A sign with no mapped drawable gives null, which clears the icon.
        Drawable signDrawable = getSignDrawable(instruction.getSign());
        views.hintIconView.setImageDrawable(signDrawable);

        // Each instruction is spoken once at close range; a finish instruction also closes the
        // navigator right after being spoken.
        if (distanceToInstruction < 75 && !spokenInstructions.contains(instruction)) {
            spokenInstructions.add(instruction);
            listener.speak(hint);
            if (instruction.getSign() == Instruction.FINISH) {
                listener.closeNavigator();
            }
        }
        // Both bounds are exclusive, giving a 100 m window around 300 m. Under a Russian default
        // locale the hint is prefixed with a phrase announcing 300 metres; other locales hear the
        // hint alone.
        if (distanceToInstruction > 250 && distanceToInstruction < 350 && !warnedInstructions.contains(instruction)) {
            warnedInstructions.add(instruction);
            if (Locale.getDefault().getLanguage().equals("ru")) {
                listener.speak("Через 300 метров " + hint);
            } else {
                listener.speak(hint);
            }
        }
    }

    /**
     * Maps the seven turn and continue signs to arrow drawables; any other sign, finish included,
     * returns null.
     */
    private Drawable getSignDrawable(int sign) {
        switch (sign) {
            case Instruction.TURN_SHARP_LEFT:
                return getResources().getDrawable(R.drawable.sharp_left);
            case Instruction.TURN_LEFT:
                return getResources().getDrawable(R.drawable.left);
            case Instruction.TURN_SLIGHT_LEFT:
                return getResources().getDrawable(R.drawable.slight_left);
            case Instruction.CONTINUE_ON_STREET:
                return getResources().getDrawable(R.drawable.ahead);
            case Instruction.TURN_SLIGHT_RIGHT:
                return getResources().getDrawable(R.drawable.slight_right);
            case Instruction.TURN_RIGHT:
                return getResources().getDrawable(R.drawable.right);
            case Instruction.TURN_SHARP_RIGHT:
                return getResources().getDrawable(R.drawable.sharp_right);
        }
        return null;
    }

    /**
     * Values above 1000 m show as kilometres with two decimals, anything else as whole metres. For
     * example, 1534 gives "1.53" with the km abbreviation, while exactly 1000 gives "1000" with
     * the m abbreviation.
     */
    private String formatDistance(double distance) {
        if (distance > 1000) {
            return String.format(Locale.getDefault(), "%.2f %s", distance / 1000, getString(R.string.km_abbr));
        } else {
            return String.format(Locale.getDefault(), "%.0f %s", distance, getString(R.string.m_abbr));
        }
    }

    /**
     * Resets both announcement sets, applies the newInstance arguments to the views and restores
     * the started state; views must already be built.
     */
    public void applyArguments(Bundle state) {
        spokenInstructions.clear();
        warnedInstructions.clear();

        Bundle arguments = getArguments();
        if (arguments != null) {
            double distance = arguments.getDouble("distance");
            int titleColor = arguments.getInt("titleColor");
            int statusBarHeight = arguments.getInt("statusBarHeight");
            LogUtils.debug("NavigatorFragment", "statusBarHeight: " + statusBarHeight);
            // The distance argument is printed as is, with the km abbreviation, so 3.456 shows as
            // "3.46".
            views.totalDistanceView.setText(String.format(Locale.getDefault(), "%.2f %s", distance, getString(R.string.km_abbr)));

            // From KitKat on, the main panel is pushed down by the status bar height; the cast
            // requires its layout params to be CoordinatorLayout ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) views.mainRoot.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                views.mainRoot.setLayoutParams(params);
            }

            views.hintsRoot.setBackgroundColor(titleColor);
        }

        if (state != null) {
            // Restoring a started session reopens the hints and refreshes them at once from the
            // host's current location.
            started = state.getBoolean("isStarted");
            if (started) {
                startNavigation();
            }
        }
    }

    private void showHints() {
        views.prepareRoot.setVisibility(View.GONE);
        views.hintsRoot.setVisibility(View.VISIBLE);
    }

    private void startNavigation() {
        showHints();
        // Pulls the location from the host instead of waiting for the next update, so hints appear
        // as soon as navigation starts.
        updateLocation(listener.getLocation());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navigator_go) {
            started = true;
            startNavigation();
        } else if (id == R.id.navigator_close || id == R.id.navigator_cancel) {
            // Cancel and close both delete the route and then close the navigator.
            listener.deleteRoute(false);
            listener.closeNavigator();
        } else if (id == R.id.navigator_reload) {
            if (lastLocation != null) {
                // Reload closes the navigator, has the host use the device location, then calls
                // isReady, in that order.
                listener.closeNavigator();
                listener.useMyLocation(true);
                listener.isReady();
            } else {
                Toast.makeText(getContext(), "Error. Location is empty.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.debug("NavigatorFragment", "onSaveInstanceState");
        // Written under the key that applyArguments reads when the fragment is recreated.
        outState.putBoolean("isStarted", started);
    }
}
