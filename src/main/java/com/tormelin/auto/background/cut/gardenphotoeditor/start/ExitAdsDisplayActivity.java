/*
 * Exit screen showing a three-column grid of apps read from the JSON at Utils.appsServerUrl, with
 * buttons to end the whole task or go back. OkHttp sends the request asynchronously. Its callback
 * parses the "Apps" array into DeveloperModel entries appended to apps, then posts setItems to the
 * UI thread, because the adapter must change on the main thread. onExitYes uses finishAffinity to
 * end this activity and those below it in the task, while onExitNo finishes only this screen.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitAdsDisplayActivity extends AppCompatActivity {

    private OkHttpClient httpClient = new OkHttpClient();


    private DeveloperAdapter adapter;
    private RecyclerView recyclerView ;

    /**
     * Filled on an OkHttp worker thread; the UI thread reads it only through the copy made by
     * setItems.
     */
    private List<DeveloperModel> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_exit);

        recyclerView = findViewById(R.id.rvMoreApp);
        // Keeps the grid from handling nested scrolling itself.
        recyclerView.setNestedScrollingEnabled(false);


        adapter = new DeveloperAdapter(this, apps);
        // The grid shows three apps per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        //This method is used to load the apps from server
        loadApps(Utils.appsServerUrl);

    }

    //Loads the app list from the server and parses it
    private void loadApps(String url) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    final String myResponse = response.body().string();

                    if (myResponse != null) {
                        try {

                            JSONObject object = new JSONObject(myResponse);

                            // A missing "Apps" key or a missing field throws JSONException and
                            // abandons the parse; entries already appended stay in apps, but
                            // setItems is never posted.
                            JSONArray appsArray = object.getJSONArray("Apps");

                            for (int i = 0; i < appsArray.length(); i++) {

                                JSONObject obj = appsArray.getJSONObject(i);

                                String app_name = obj.getString("app_name");
                                String app_logo = obj.getString("app_logo");
                                String app_link = obj.getString("app_link");

                                apps.add(new DeveloperModel(app_name, app_logo, app_link));
                            }

                            ExitAdsDisplayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Guards against the adapter field being null when the
                                    // callback runs.
                                    if (adapter != null) {
                                        adapter.setItems(apps);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Closing the unsuccessful response releases its connection.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed, and the grid stays empty.
                System.out.println("fail");
            }
        });
    }

    // Back is disabled on the exit screen
    @Override
    public void onBackPressed() {
    }

    public void onExitYes(View view) {

        // Finishes this activity and every activity below it in the same task.
        finishAffinity();

    }

    public void onExitNo(View view) {
        // Closes only the exit screen and returns to the previous activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
