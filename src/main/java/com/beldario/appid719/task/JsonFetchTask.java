package com.beldario.appid719.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the JSON at the given URL. onSuccess gets the parsed answer on the main thread;
 * onFailure is called for network errors, failed statuses and text that is not JSON.
 */
public abstract class JsonFetchTask extends AsyncTask<String, Void, JsonElement> {

    public abstract void onSuccess(JsonElement result);

    public abstract void onFailure();

    @Override
    protected JsonElement doInBackground(String... urls) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(urls[0]).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return JsonParser.parseString(response.body().string());
        } catch (Exception e) {
            Log.d("JsonFetchTask", "fetch failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonElement result) {
        if (result == null) {
            onFailure();
        } else {
            onSuccess(result);
        }
    }
}
