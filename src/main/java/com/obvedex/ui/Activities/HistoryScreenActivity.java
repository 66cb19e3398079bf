/*
 * Shows the responses saved in the local database as a list, or a placeholder when there are none,
 * and lets the user delete them all from the menu. onCreate inflates this screen into the drawer
 * base's content frame and attaches an adapter to dataList, then getTasks reads every row on a
 * background task and fills that same list on the main thread. deleteallTasks empties the table in
 * the background, then clears dataList and shows the placeholder. Both tasks touch views only in
 * onPostExecute, which runs on the main thread.
 */
package com.obvedex.ui.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.Adapters.HistoryResultAdapter;
import com.obvedex.CustomViews.BaseNavDrawerActivity;
import com.obvedex.Database.DatabaseClient;
import com.obvedex.Database.ResponseData;
import com.obvedex.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryScreenActivity extends BaseNavDrawerActivity {

    /**
     * The placeholder shown instead of the list when there is no saved response.
     */
    public RelativeLayout nodataLayout;
    /**
     * The adapter keeps a reference to this list, so it is filled and cleared in place and then
     * notified; assigning a new list would leave the adapter showing the old one.
     */
    List<ResponseData> dataList = new ArrayList<>();

    HistoryResultAdapter historyListAdapter;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base drawer activity's layout supplies content_frame, and this screen's layout is
        // inflated into it instead of calling setContentView, so the drawer stays in place.
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_history_screen, contentFrameLayout);
        recyclerView = findViewById(R.id.historyList);
        nodataLayout = findViewById(R.id.nodataLayout);

        historyListAdapter = new HistoryResultAdapter(dataList,this,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyListAdapter);


        // Runs after the adapter is attached, because onPostExecute notifies that adapter.
        getTasks();

    }

    private void getTasks() {
        class GetTasks extends AsyncTask<Void, Void, List<ResponseData>> {

            @Override
            protected List<ResponseData> doInBackground(Void... voids) {
                // doInBackground runs on a worker thread, so the database read does not block the
                // UI.
                List<ResponseData> taskList = DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .taskDao()
                        .getAll();
                return taskList;
            }

            @Override
            protected void onPostExecute(List<ResponseData> tasks) {
                super.onPostExecute(tasks);

                if(tasks.size()>0){

                    // Appends without clearing first; the list is empty here because getTasks runs
                    // only from onCreate.
                    dataList.addAll(tasks);
                    historyListAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    nodataLayout.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    nodataLayout.setVisibility(View.VISIBLE);
                }

            }
        }

        GetTasks gt = new GetTasks();
        gt.execute();
    }


    public void deleteallTasks() {
        class DeleteTasks extends AsyncTask<Void, Void, List<ResponseData>> {
            @Override
            protected List<ResponseData> doInBackground(Void... voids) {
                DatabaseClient.getInstance(getApplicationContext())
                        .getAppDatabase()
                        .taskDao()
                        .deleteall();
                // The task needs no result, and onPostExecute ignores the null it receives.
                return null;
            }

            @Override
            protected void onPostExecute(List<ResponseData> tasks) {
                super.onPostExecute(tasks);
                // Cleared in place for the same reason it is filled in place: the adapter holds
                // this list.
                dataList.clear();
                historyListAdapter.notifyDataSetChanged();
                nodataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        DeleteTasks gt = new DeleteTasks();
        gt.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_deleteall:
                // When nothing is listed, no delete task is started.
                if (dataList.size() > 0) {
                    deleteallTasks();
                }
                return true;

                // The toolbar's Up button behaves like Back.
                case android.R.id.home:
                    onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
