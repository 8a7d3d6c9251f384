/*
 * Lists saved links from the "histories" shared preferences and lets the user delete one, or pick
 * one to return to the caller. The activity and its adapter hold the same list object, so loadData
 * clears and refills that list in place and then notifies the adapter. loadData runs on create, on
 * swipe-to-refresh and after each deletion. Tapping a row puts its URL into the result and
 * finishes.
 */
package com.peldevia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.R;
import com.peldevia.data.History;
import com.peldevia.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View nullText;

    /**
     * Shared by reference with the adapter below; assigning a new list here instead of changing
     * this one would leave the adapter showing stale rows.
     */
    private List<History> histories = new ArrayList<>();
    private HistoriesAdapter adapter = new HistoriesAdapter(histories);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        nullText = findViewById(R.id.nullText);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                // With a single item, position 0 is also the last position, so that item gets full
                // spacing at both top and bottom.
                int lastPosition = state.getItemCount() - 1;

                // Full spacing at the list edges, half spacing between items
                int space = (int) AppUtils.pxFromDp(HistoryActivity.this, 12);
                outRect.right = space;
                outRect.left = space;
                // If pxFromDp gives 24 px, the first item gets 24 above it, two neighbours share
                // 12 + 12 = 24 between them, and the last item gets 24 below it, so every gap
                // matches the edge spacing.
                outRect.top = position == 0 ? space : space / 2;
                outRect.bottom = position == lastPosition ? space : space / 2;
            }
        });
        recyclerView.setAdapter(adapter);

        loadData();
        swipeRefreshLayout.setOnRefreshListener(this::loadData);
    }

    private void loadData() {
        histories.clear();

        // getAll returns every key in the file, and each entry becomes one History built from its
        // value and key; String.valueOf turns non-string values into text too.
        Map<String, ?> data = getSharedPreferences("histories", MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            History history = new History(String.valueOf(entry.getValue()), String.valueOf(entry.getKey()));
            histories.add(history);
        }

        Collections.reverse(histories);
        adapter.notifyDataSetChanged();

        // Empty preferences swap the list for the placeholder text instead of showing a blank
        // RecyclerView.
        if (histories.size() == 0) {
            showNull();
        } else {
            showRecycler();
        }

        // Stops the swipe spinner; on the first call from onCreate nothing is refreshing, so it
        // has no visible effect.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showNull() {
        nullText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showRecycler() {
        nullText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    class HistoriesAdapter extends RecyclerView.Adapter<HistoriesAdapter.ViewHolder> {
        private List<History> histories;

        HistoriesAdapter(List<History> histories) {
            this.histories = histories;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_bookmark, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            History history = histories.get(position);

            holder.name.setText(history.getName());
            holder.url.setText(history.getUrl());

            // Deletes by history.getUrl(), so that value must equal the preference key the entry
            // was read from. commit writes synchronously, so the loadData right after it already
            // sees the entry gone.
            holder.cancel.setOnClickListener(view -> {
                SharedPreferences.Editor editor = getSharedPreferences("histories", MODE_PRIVATE).edit();
                editor.remove(history.getUrl());
                editor.commit();

                loadData();
            });
            // Picking a row returns its URL under "url" with RESULT_OK and closes the history
            // screen.
            holder.view.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("url", history.getUrl());

                setResult(RESULT_OK, intent);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView url;
            View cancel;
            View view;

            ViewHolder(@NonNull View itemView) {
                super(itemView);

                name = itemView.findViewById(R.id.name);
                url = itemView.findViewById(R.id.url);
                cancel = itemView.findViewById(R.id.cancel);

                view = itemView;
            }
        }
    }
}
