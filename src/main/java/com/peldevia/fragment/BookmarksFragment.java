/*
 * Shows the bookmarks saved in the "bookmarks" SharedPreferences file as a list, with an
 * empty-state view when there are none. loadData rebuilds the shared list in place and notifies
 * the adapter. It runs when the view is created, on swipe-to-refresh, and after a row's cancel
 * button deletes its entry. Tapping a row hands its URL to the host MainActivity.searchOrLoad.
 */
package com.peldevia.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.R;
import com.peldevia.activity.MainActivity;
import com.peldevia.data.Bookmark;
import com.peldevia.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BookmarksFragment extends Fragment {

    private View nullText;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so loadData, the
     * item decoration and the adapter's click handlers can all use it.
     */
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<Bookmark> bookmarks = new ArrayList<>();
    /**
     * The adapter keeps a reference to this same list, so loadData only has to clear and refill it
     * and then call a notify method.
     */
    private BookmarkAdapter adapter = new BookmarkAdapter(bookmarks);

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        nullText = v.findViewById(R.id.nullText);
        recyclerView = v.findViewById(R.id.recyclerView);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 12dp spacing around items; full spacing at the list edges, half between items
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A view that is being removed can report RecyclerView.NO_POSITION (-1), which
                // falls into the half-space branches below.
                int pos = parent.getChildAdapterPosition(view);
                int count = state.getItemCount();
                int space = (int) AppUtils.pxFromDp(context, 12f);
                outRect.right = space; outRect.left = space;
                outRect.top = pos == 0 ? space : space/2;
                // Pre-decrement turns the count into the last index, and only the local copy
                // changes. With 3 items, position 2 gets the full 12dp bottom offset, while
                // positions 0 and 1 get half of it.
                outRect.bottom = pos == --count ? space : space/2;
            }
        });
        recyclerView.setAdapter(adapter);

        loadData();

        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadData();
        });

        return v;
    }

    private void loadData() {
        bookmarks.clear();
        SharedPreferences prefs = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        // getAll returns every key in the file. Each entry becomes a Bookmark built from its value
        // and then its key, both passed through String.valueOf, and the delete handler removes the
        // entry keyed by getUrl().
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Bookmark bookmark = new Bookmark(String.valueOf(entry.getValue()), String.valueOf(entry.getKey()));
            bookmarks.add(bookmark);
        }
        Collections.reverse(bookmarks);
        adapter.notifyDataSetChanged();
        if(bookmarks.size() == 0) showNull();
        else showRecycler();
        // Stops the refresh spinner. On the first load or after a delete no refresh is running, so
        // this has no visible effect there.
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

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

        private List<Bookmark> bookmarks;

        BookmarkAdapter(List<Bookmark> bookmarks) {
            this.bookmarks = bookmarks;
        }

        @NonNull
        @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_bookmark, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            Bookmark bookmark = bookmarks.get(position);

            holder.name.setText(bookmark.getName());
            holder.url.setText(bookmark.getUrl());

            holder.cancel.setOnClickListener(v -> {
                // commit writes synchronously. loadData then rebuilds the whole list from the file
                // rather than removing one row, so positions and the empty state are recomputed.
                SharedPreferences.Editor edit = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).edit();
                edit.remove(bookmark.getUrl());
                edit.commit();
                loadData();
            });

            holder.view.setOnClickListener(v -> {
                // Assumes the host activity is MainActivity; any other host makes this cast throw
                // ClassCastException.
                MainActivity activity = (MainActivity) context;
                activity.searchOrLoad(bookmark.getUrl());
            });

        }

        @Override public int getItemCount() {
            return bookmarks.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, url;
            View cancel, view;
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                url = itemView.findViewById(R.id.url);
                cancel = itemView.findViewById(R.id.cancel);
                this.view = itemView;
            }
        }
    }
}
