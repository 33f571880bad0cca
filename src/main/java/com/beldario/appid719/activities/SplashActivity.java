/*
 * Runs the launch flow. onCreate starts the ads SDK and requests a status URL on a background
 * thread with 7-second timeouts. A 2xx answer leads to a consent request that stores the ad and
 * analytics choices before navigating, and any other outcome navigates at once. Navigation reads
 * the sqlite hash, may start configuration work, rates the device, and parses a VIEW intent link
 * through eight regex templates that fill the shared latitude, longitude, zoom and label fields. A
 * parsed point outside the map borders opens the store; otherwise the search screen opens when the
 * offline map and database are ready, and the start screen opens when they are not.
 */
package com.beldario.appid719.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beldario.appid719.binder_module.BindHelper;
import com.beldario.appid719.api.ApiKeyProvider;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.listeners.AnalyticsListener;
import com.beldario.appid719.listeners.KeyValueListener;
import com.beldario.appid719.helper.AllInOne;
import com.beldario.appid719.helper.DimenUtil;
import com.beldario.appid719.helper.FirebaseUtil;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.GDPR;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.notifications.AlarmHelper;
import com.beldario.appid719.notifications.NewMapOrDbService;
import com.beldario.appid719.objects.MyGeoPoint;
import com.beldario.appid719.services.ConfigService;
import com.beldario.appid719.start.StartActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.oscim.core.GeoPoint;

public class SplashActivity extends android.support.v7.app.AppCompatActivity  implements KeyValueListener, AnalyticsListener {

    /**
     * Created only in initAndNavigate, so it is null until that method runs; BindHelper and
     * checkMapReady receive it afterwards.
     */
    MyPreferencesManager preferences;

    private BindHelper mapBinder;

    private FirebaseUtil firebaseUtil;

    /**
     * Point state shared by the link parsers, launchNextActivity and onResult. When no link
     * matches, these defaults (0, 0, zoom 0, empty label) are still put into the search screen
     * extras.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int zoom = 0;
    private String label = "";

    private String appId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this);

        checkServerAndProceed();

    }

    private void checkServerAndProceed() {
        // doInBackground runs on a pool thread and onPostExecute on the main thread, so the
        // consent request and navigation always start on the main thread.
        AsyncTask<String, Void, Boolean> serverCheckTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... urls) {
                return fetchStatus(urls);
            }

            @Override
            protected void onPostExecute(Boolean canProceed) {
                handleResult(canProceed);
            }

            protected Boolean fetchStatus(String... urls) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(7L, TimeUnit.SECONDS)
                        .readTimeout(7L, TimeUnit.SECONDS)
                        .writeTimeout(7L, TimeUnit.SECONDS)
                        .build();

                try {
                    Request request = new Request.Builder()
                            .url(urls[0])
                            .build();
                    // The body is never read. Closing it first frees the connection, and
                    // isSuccessful still works because it tests only the status code, true for 200
                    // to 299.
                    Response response = client.newCall(request).execute();
                    response.close();
                    if (!response.isSuccessful()) {
                        return false;
                    }
                } catch (IOException e) {
                    // A timeout, refused connection or unknown host throws IOException and is
                    // treated like a non-2xx answer, so the app still navigates, only without the
                    // consent step.
                    return false;
                }
                return true;
            }

            protected void handleResult(Boolean status) {
                Log.d("SplashActivity","onPostExecute");
                // Consent is only requested when the URL answered successfully
                if (status){
                    requestConsent();
                }else {
                    initAndNavigate();
                }

            }
        };

        String statusUrl = Settings.getCenterMenuUrl("7");
        // executeOnExecutor lets the check run in parallel with other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        serverCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, statusUrl);

    }

    /**
     * Order matters here. preferences, appId, firebaseUtil and mapBinder must be set before
     * handleLaunch, which logs Firebase events, checks map borders and builds an OfflineMapManager
     * from appId and preferences. finish() comes last, after the next screen or the store has been
     * opened.
     */
    private void initAndNavigate() {

        preferences = new MyPreferencesManager(this);

        appId = new Settings().getAppId(this);

        firebaseUtil = new FirebaseUtil();

        // The hash is stored per app id. An empty value marks a new launch: it starts
        // ConfigService, schedules the next-day alarm and makes checkMapReady return false.
        String sqliteKey = "sqlite_hash_" + appId;
        String sqliteHash = preferences.loadStringPreferences(sqliteKey);

        mapBinder = new BindHelper(preferences);

        // On the consent path Fabric may already have been started in requestConsent; this call
        // starts it again whenever analytics are allowed.
        if (Prefs.isCanSendAnalytics()) {
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        }

        if (sqliteHash.equals("")) {
            startService(new Intent(this, ConfigService.class));
            new AlarmHelper(this).scheduleNextDay();
        }

        configureDevicePower();

        handleLaunch(sqliteHash);

        finish();
    }

    private void requestConsent() {

        final ConsentInformation consentInfo = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // Both callbacks end in initAndNavigate, so a failed consent update still reaches the next
        // screen, only without updating the tailored-ads or analytics settings.
        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.d("SplashActivity", "consentStatus: "+consentStatus);

                boolean tailorAds;

                // The two branches default differently. When consentInfo.isRequestLocationInEeaOrUnknown() is true, only
                // PERSONALIZED gives true, so UNKNOWN gives false. Otherwise only NON_PERSONALIZED
                // gives false, so UNKNOWN gives true.
                if (consentInfo.isRequestLocationInEeaOrUnknown()){
                    //If user from EU
                    Log.d("SplashActivity", "User from EU");
                    if (consentStatus == ConsentStatus.PERSONALIZED){
                        tailorAds = true;
                    }else {
                        tailorAds = false;
                    }
                }else {
                    Log.d("SplashActivity", "User NOT from EU");
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED){
                        tailorAds = false;
                    }else {
                        tailorAds = true;
                    }
                }

                Prefs.setTailorAds(tailorAds);

                GDPR.saveIsUseAnalyticsStatus();

                // Flurry, Firebase collection and Crashlytics are switched on here only when
                // Prefs.isCanSendAnalytics() is true after the GDPR status has been saved.
                if (Prefs.isCanSendAnalytics()){
                    FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder()
                            .withLogEnabled(true)
                            .withCaptureUncaughtExceptions(true)
                            .withContinueSessionMillis(10L)
                            .withLogLevel(Log.VERBOSE);

                    String flurryApiKey = new ApiKeyProvider().getApiKey();
                    flurryBuilder.build(SplashActivity.this, flurryApiKey);
                    FirebaseAnalytics.getInstance(SplashActivity.this).setAnalyticsCollectionEnabled(true);
                    io.fabric.sdk.android.Fabric.with(SplashActivity.this, new Crashlytics());
                }

                initAndNavigate();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e("SplashActivity", "errorDescription: "+errorDescription);
                initAndNavigate();
            }
        });
    }

    private void handleLaunch(String sqliteHash) {

        // handleViewIntent fills latitude, longitude, zoom and label as a side effect, so it must
        // run before the border check and launchNextActivity read them.
        boolean isHaveScheme = handleViewIntent();

        Log.d("SplashActivity", "isHaveScheme: "+isHaveScheme);

        // There are three outcomes. A parsed link inside the borders goes to launchNextActivity,
        // as does a launch with no link or an unmatched one. A parsed link outside the borders
        // opens the store instead. finish() follows in every case.
        if (isHaveScheme && mapBinder.isWithinBorders(latitude, longitude)){
            Log.d("SplashActivity", "isHaveScheme && isPointOnMap");
            launchNextActivity(sqliteHash);
        }else if (isHaveScheme && !mapBinder.isWithinBorders(latitude, longitude)){
            openAppStore();
        }else {
            launchNextActivity(sqliteHash);
        }

    }

    private void configureDevicePower(){

        int numCpus = com.facebook.device.yearclass.DeviceInfo.getNumberOfCPUCores();
        long maxFreq = com.facebook.device.yearclass.DeviceInfo.getCPUMaxFreqKHz();

        LogUtils.debug("SplashActivity", "density: "+ this.getResources().getDisplayMetrics().density);

        // getCPUMaxFreqKHz reports kHz, so 2.62144e6 means 2,621,440 kHz. Example: 8 cores at
        // 2,803,200 kHz on a 1080 x 1920 px screen gives false, because 1920 > 1900 makes it a
        // large screen.
        if (!isLargeScreen() && numCpus >= 4 && maxFreq > 2.62144e6) {
            Prefs.setDevicePower(true);
        }else {
            Prefs.setDevicePower(false);
        }

    }

    private boolean isLargeScreen(){
        // Despite their names, these hold pixel counts from DimenUtil; a screen counts as large
        // when either side exceeds 1900 px.
        int dpHeight = DimenUtil.getDisplayHeightPx();
        int dpWidth = DimenUtil.getDisplayWidthPx();

        return dpHeight > 1900 || dpWidth > 1900;
    }

    private void openAppStore(){

        AllInOne.openInAppStore("splash");

    }

    private void launchNextActivity(String sqliteHash){

        // Only the ready branch deletes the old database file and starts NewMapOrDbService with
        // notifications off. The search screen receives the parsed zoom, label and coordinates as
        // extras.
        if (checkMapReady(sqliteHash)) {
            Log.d("SplashActivity", "All resources inside");
            removeOldDatabase();
            Intent start = new Intent(this, NewMapOrDbService.class);
            start.putExtra("show_notifications", false);
            startService(start);
            Intent searchGlIntent = new Intent(this, SearchGlActivity.class);
            searchGlIntent.putExtra("is_need_start_activity", true);
            searchGlIntent.putExtra("map_trigger", "offline_map");

            searchGlIntent.putExtra("zoom", zoom);
            searchGlIntent.putExtra("label", label);
            searchGlIntent.putExtra("latitude", latitude);
            searchGlIntent.putExtra("longitude", longitude);

            startActivity(searchGlIntent);
        }else {
            Intent startIntent = new Intent(this, StartActivity.class);
            startIntent.putExtra("is_need_easymap_activity", true);
            startActivity(startIntent);
        }

    }

    private boolean handleViewIntent() {
        Intent intent = getIntent();
        // Any other action, such as a plain launcher start, returns false without logging scheme
        // events.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            Log.d("SplashActivity", "uri.getSchemeSpecificPart(): "+uri.getSchemeSpecificPart());

            if (uri.getSchemeSpecificPart() != null) {

                String link = uri.getSchemeSpecificPart();

                sendFirebaseEvent("scheme_1");

                // Host prefixes are stripped so the templates below see only the coordinate part;
                // for example "//maps.google.com/55.75,37.61" becomes "55.75,37.61".
                if (link.contains("mapsvendor.example")){
                    link = link.replace("//www.mapsvendor.example?","");
                    link = link.replace("//mapsvendor.example?","");
                }

                if (link.contains("maps.google.com")){
                    link = link.replace("//www.maps.google.com/","");
                    link = link.replace("//maps.google.com/","");
                }

                //Delete \s and spaces
                link = link.replaceAll("[\\s|\\u00A0]+", "");

                //Template 0
                Log.d("SplashActivity", "Template 0");
                // The whitespace step also removes '|' characters, because the character class
                // lists '|' literally. Templates 0 to 7 are tried in order and the first non-null
                // point wins, so a link that fits several templates is read by the earliest one.
                GeoPoint point0 = parseCoordinatePlain(link);

                if (point0 != null){

                    applyPoint(point0);
                    return true;

                }

                //Template 1
                Log.d("SplashActivity", "Template 1");
                GeoPoint point1 = parseQueryWithZoom(link);

                if (point1 != null){

                    applyPoint(point1);
                    return true;

                }

                //Template 2
                Log.d("SplashActivity", "Template 2");
                GeoPoint point2 = parseZoomCoordinate(link);

                if (point2 != null){

                    applyPoint(point2);
                    return true;

                }

                //Template 3
                Log.d("SplashActivity", "Template 3");
                GeoPoint point3 = parseZeroQueryCoordinate(link);

                if (point3 != null){

                    applyPoint(point3);
                    return true;

                }

                //Template 4
                Log.d("SplashActivity", "Template 4");
                GeoPoint point4 = parseQueryZoomOnly(link);

                if (point4 != null){

                    applyPoint(point4);
                    return true;

                }

                //Template 5
                Log.d("SplashActivity", "Template 5");
                GeoPoint point5 = parseQueryWithLabelAndZoom(link);

                if (point5 != null){

                    applyPoint(point5);
                    return true;

                }

                //Template 6
                Log.d("SplashActivity", "Template 6");
                GeoPoint point6 = parseZoomFirstTemplate(link);

                if (point6 != null){

                    applyPoint(point6);
                    return true;

                }

                //Template 7
                Log.d("SplashActivity", "Template 7");
                GeoPoint point7 = parseZeroQueryLabel(link);

                if (point7 != null){

                    applyPoint(point7);
                    return true;

                }

                // No template matched. The cleaned link goes to Flurry and Firebase, and returning
                // false makes handleLaunch treat it as a launch without a link.
                sendEvent("scheme", "error", link);
                Log.d("SplashActivity", "Template error: "+link);

                Bundle params = new Bundle();
                params.putString("value", link);
                logFirebaseEvent("scheme_error", params);

            }
        }

        return false;
    }

    private void removeOldDatabase() {

        try {

            // The directory comes from the path of user_db.sqlite and the file name from Settings.
            // Any exception is reported to Flurry and not rethrown, so a failed delete does not
            // stop navigation.
            String pathToDb = this.getDatabasePath("user_db.sqlite").getParent();
            String dbFileName = new Settings().getDbFileNameIfDbNotExisting(this);
            File dbFile = new File(pathToDb  + "/" + dbFileName);

            if (dbFile.exists()) {
                boolean isDeleted = dbFile.delete();
                if (isDeleted) {
                    Log.d("SplashActivity", "Old db deleted");
                }else {
                    Log.d("SplashActivity", "Error while deleting old db");
                }
            }

        } catch (Exception e) {
            FlurryUtil.onError("SplashActivity", "removeOldDatabase", e);
        }

    }

    private GeoPoint parseCoordinatePlain(String link){

        // Both parts need a decimal point, so "55.75,37.61" matches, but "55,37" or a pair with
        // anything after it does not.
        Pattern p = Pattern.compile("^-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+$");
        Matcher m = p.matcher(link);
        if (m.find()) {
            String coordinates = link.substring(m.start(), m.end());
            return parseGeoPoint(coordinates);
        }

        return null;

    }

    private GeoPoint parseQueryWithZoom(String link){

        //Template 1
        Pattern p = Pattern.compile("^-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+\\?q=-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+\\(.+\\)&z=[0-9]+$");

        Matcher m = p.matcher(link);
        while (m.find()) {

            // Example "55.75,37.61?q=55.70,37.60(Cafe)&z=15". [?q=] is a single character, here
            // the first '?', and the match runs to the last '('. +3 skips "?q=" and -1 drops '(',
            // giving "55.70,37.60". The q= pair is used, not the leading one, zoom becomes 15 and
            // label "Cafe".
            Pattern coordinatesPattern = Pattern.compile("[?q=].+[.].+[,].+[.].+[(]");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractZoom(link);
                extractLabel(link);
                String coordinates = link.substring(coordinatesMatcher.start() + 3, coordinatesMatcher.end() - 1);

                return parseGeoPoint(coordinates);
            }

        }

        return null;

    }

    private GeoPoint parseZoomCoordinate(String link){

        Pattern p = Pattern.compile("^-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+\\?z=[0-9]+$");
        Matcher m = p.matcher(link);
        if (m.find()){

            // Template 2, for example "55.75,37.61?z=15". The match ends at the last '?' or 'z',
            // here the 'z' at index 12, so end is 13 and end - 2 cuts off "?z", giving
            // "55.75,37.61"; zoom becomes 15.
            Pattern coordinatesPattern = Pattern.compile("^.+[.].+[,].+[.].+[?z]");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractZoom(link);
                String coordinates = link.substring(coordinatesMatcher.start(), coordinatesMatcher.end() - 2);

                return parseGeoPoint(coordinates);

            }
        }

        return null;

    }

    private GeoPoint parseZeroQueryLabel(String link){
        //Template 7
        Log.d("SplashActivity", "Part 1: "+link);
        Pattern p = Pattern.compile("^0,0\\?q=-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+\\(.+\\)$");
        Matcher m = p.matcher(link);
        if (m.find()) {
            String matched = link.substring(m.start(), m.end());
            Log.d("SplashActivity", "Part 2: "+matched);

            // Template 7, for example "0,0?q=55.70,37.60(Cafe)". The match runs from the first '='
            // to the last '(', and +1 and -1 drop those two characters, giving "55.70,37.60". The
            // label becomes "Cafe" while zoom keeps its earlier value.
            Pattern coordinatesPattern = Pattern.compile("[=].+[.].+[,].+[.].+[(]");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractLabel(link);

                String coordinates = link.substring(coordinatesMatcher.start() + 1, coordinatesMatcher.end()-1);
                return parseGeoPoint(coordinates);

            }

        }

        return null;

    }

    private GeoPoint parseZeroQueryCoordinate(String link){
        //Template 3
        Log.d("SplashActivity", "Part 1: "+link);
        Pattern p = Pattern.compile("^0,0\\?q=-?[0-9]+\\.[0-9]+,-?[0-9]+\\.[0-9]+$");
        Matcher m = p.matcher(link);
        if (m.find()) {
            String matched = link.substring(m.start(), m.end());
            Log.d("SplashActivity", "Part 2: "+matched);

            // Template 3, for example "0,0?q=55.70,37.60". The match starts at the '=' at index 5,
            // and +1 skips it, giving "55.70,37.60".
            Pattern coordinatesPattern = Pattern.compile("[=].+[.].+[,].+[.].+");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractLabel(link);

                // The match runs to the end of the coordinates, so nothing trails it
                String coordinates = link.substring(coordinatesMatcher.start() + 1, coordinatesMatcher.end());
                return parseGeoPoint(coordinates);

            }

        }

        return null;

    }

    private GeoPoint parseQueryZoomOnly(String link){
        //Template 4
        Pattern p = Pattern.compile("^\\?q=-?[0-9]+\\.[0-9]+[,]-?[0-9]+\\.[0-9]+\\?z=[0-9]+$");
        Matcher m = p.matcher(link);
        if (m.find()) {

            // Template 4, for example "?q=55.70,37.60?z=15". The match runs from the first '='
            // (the one after q, not after z) to the last '?', so +1 and -1 leave "55.70,37.60",
            // and zoom becomes 15.
            Pattern coordinatesPattern = Pattern.compile("[=].+[.].+[,].+[.].+[?]");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractZoom(link);
                String coordinates = link.substring(coordinatesMatcher.start() + 1, coordinatesMatcher.end()-1);
                return parseGeoPoint(coordinates);

            }

        }

        return null;

    }

    private GeoPoint parseQueryWithLabelAndZoom(String link){
        //Template 5
        Pattern p = Pattern.compile("^-?[0-9]+\\.[0-9]+[,]-?[0-9]+\\.[0-9]+\\?q=-?[0-9]+\\.[0-9]+[,]-?[0-9]+\\.[0-9]+\\(.+\\)&z=[0-9]+$");
        Matcher m = p.matcher(link);
        if (m.find()) {

            // Template 5, for example "55.75,37.61?q=55.70,37.60(Cafe)&z=15". The first '=' is the
            // one after q, so the q= pair "55.70,37.60" is used, with zoom 15 and label "Cafe".
            Pattern coordinatesPattern = Pattern.compile("[=].+[.].+[,].+[.].+[(]");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractZoom(link);
                extractLabel(link);
                String coordinates = link.substring(coordinatesMatcher.start() + 1, coordinatesMatcher.end()-1);
                return parseGeoPoint(coordinates);

            }

        }

        return null;

    }

    private GeoPoint parseZoomFirstTemplate(String link){
        //Template 6
        Pattern p = Pattern.compile("^-?[0-9]+\\.[0-9]+[,]-?[0-9]+\\.[0-9]+\\?z=[0-9]+&q=-?[0-9]+\\.[0-9]+[,]-?[0-9]+\\.[0-9]+$");
        Matcher m = p.matcher(link);
        if (m.find()) {

            // Template 6, for example "55.75,37.61?z=15&q=55.70,37.60". The greedy match runs from
            // the start to the only '?', so end - 1 leaves the leading pair "55.75,37.61" rather
            // than the q= pair.
            Pattern coordinatesPattern = Pattern.compile("^.+\\..+,.+\\..+\\?");
            Matcher coordinatesMatcher = coordinatesPattern.matcher(link);
            if (coordinatesMatcher.find()){

                extractZoom(link);
                extractLabel(link);
                String coordinates = link.substring(coordinatesMatcher.start(), coordinatesMatcher.end() - 1);
                return parseGeoPoint(coordinates);

            }

        }

        return null;

    }

    private void extractLabel(String link){

        // The pattern is greedy, so one match spans the first '(' to the last ')': "(Cafe)" gives
        // "Cafe", and "(a)(b)" gives "a)(b". The text "null" becomes an empty label, and a link
        // without parentheses leaves the label at its earlier value.
        Pattern labelPat = Pattern.compile("[(].+[)]");
        Matcher labelMatch = labelPat.matcher(link);
        while (labelMatch.find()){
            label = link.substring(labelMatch.start()+1, labelMatch.end()-1);
            if (label.equals("null")){
                label = "";
            }
        }

    }

    private void applyPoint(GeoPoint point){

        // Only the coordinates are set here. zoom and label come from extractZoom and
        // extractLabel, which the parsers call before returning the point.
        latitude = point.getLatitude();
        longitude = point.getLongitude();

        sendFirebaseEvent("scheme_2");

    }

    private void extractZoom(String link){

        String zoomStr = "";
        // The pattern is anchored to the end, so only a trailing "z=15" counts, yielding 15. A
        // value too large for int, such as z=99999999999, becomes 0, and no match leaves zoom
        // unchanged.
        Pattern zoomPattern = Pattern.compile("z=[0-9]+$");
        Matcher matcher = zoomPattern.matcher(link);
        while (matcher.find()) {
            zoomStr = link.substring(matcher.start(), matcher.end());
            Log.d("SplashActivity", "zoomString = " + zoomStr);

        }

        if (!zoomStr.isEmpty()) {
            try {
                zoom = Integer.parseInt(zoomStr.replace("z=", ""));
            } catch (NumberFormatException e){
                zoom = 0;
            }
            Log.d("SplashActivity", "zoom = " + zoom);
        }

    }

    private GeoPoint parseGeoPoint(String fullCoordinate){

        double lat = 0;
        double lon = 0;

        // Exactly two comma-separated parts are required, with spaces allowed around the comma:
        // "55.70, 37.60" gives (55.70, 37.60), while "1,2,3" gives (0, 0). Each part that fails to
        // parse becomes 0 on its own.
        List<String> stringList = Arrays.asList(fullCoordinate.split("\\s*,\\s*"));

        if (stringList.size() == 2){
            try {
                lat = Double.parseDouble(stringList.get(0));
            } catch (NumberFormatException e){
                lat = 0;
            }
            try {
                lon = Double.parseDouble(stringList.get(1));
            } catch (NumberFormatException e){
                lon = 0;
            }
        }

        return new GeoPoint(lat, lon);

    }

    private boolean checkMapReady(String sqliteHash){

        // The manager is used here only for its checks, so its status callback is left empty.
        OfflineMapManager offlineMapManager = new OfflineMapManager(this, appId, preferences ) {
            @Override
            public void updateZipStatus(String status) {

            }

        };

        // All three checks run even when an earlier one fails, so each result gets logged.
        // Readiness needs a non-empty hash, an existing map, a database at version 9 or higher,
        // and valid map files.
        boolean mapInside = offlineMapManager.checkIsMapExists();
        boolean dbInside = offlineMapManager.isDbExistAndVersionAtLeast(9);
        boolean mapZipValid = offlineMapManager.checkIsMapFilesValid();

        if (!mapInside){
            Log.d("SplashActivity", "No map inside");
        }

        if (!dbInside){
            Log.d("SplashActivity", "No db or db is old");
        }

        if (mapZipValid){
            Log.d("SplashActivity", "Map is valid");
        }else {
            Log.d("SplashActivity", "Map is NOT valid");
        }

        if (sqliteHash.isEmpty()){
            Log.d("SplashActivity", "New launch");
        }

        return !sqliteHash.equals("") && mapInside && dbInside && mapZipValid;

    }

    public void logFirebaseEvent(String key, Bundle params){

        // firebaseUtil is assigned in initAndNavigate; handleViewIntent logs through here only
        // after that, by way of handleLaunch.
        firebaseUtil.logEvent(key, params);

    }

    @Override
    public void sendFirebaseEvent(String key) {

        logFirebaseEvent(key, new Bundle());

    }

    /**
     * Builds the point from the fields left by link parsing. Before initAndNavigate has run,
     * mapBinder is null and the result is ignored.
     */
    @Override
    public void onResult(String mapName, String mapAppId) {

        Log.d("SplashActivity","onFound. Name: "+mapName+", appId: "+mapAppId);

        if (mapBinder != null){
            MyGeoPoint point = new MyGeoPoint(latitude, longitude, zoom, label);
            mapBinder.openRegion(this, this, mapAppId, mapName, point, BindHelper.ClickSource.Scheme);
        }

    }

    @Override
    public void sendEvent(final String title, final String action, String label) {
        // A null or empty label becomes "load". The event carries one entry keyed by action and is
        // posted to the UI thread.
        if (label == null || label.isEmpty()){
            label = "load";
        }
        final Map<String, String> params = new HashMap<>();
        params.put(action, label);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryUtil.logEvent(title, params);
            }
        });
    }

}
