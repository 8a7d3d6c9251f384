/*
 * Lists finished video downloads and starts new ones through the system DownloadManager.
 * download() inserts a progress-0 row at the top, enqueues the request and waits on a
 * DownloadObserver. On success it records the file name with value 100 in the "downloads"
 * SharedPreferences file and reloads. loadDownloads rebuilds the shared list from that file,
 * keeping only completed entries whose file still exists, newest first. Each row is bound by one
 * of two view types chosen from its progress, and completed rows can be opened, shared or deleted.
 */
package com.peldevia.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peldevia.R;
import com.peldevia.activity.MainActivity;
import com.peldevia.api.DownloadObserver;
import com.peldevia.data.Download;
import com.peldevia.data.NotificationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DownloadsFragment extends Fragment {

    private View nullText;
    /**
     * Set in onAttach before onCreateView runs; the DownloadObserver callback and the click
     * handlers use it too.
     */
    private Context context;
    private RecyclerView recyclerView;

    private List<Download> downloads = new ArrayList<>();
    /**
     * Shares the list instance with the fragment, so inserts in download() and rebuilds in
     * loadDownloads reach the adapter through the notify calls alone.
     */
    private DownloadsAdapter adapter = new DownloadsAdapter(downloads);

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_downloads, container, false);

        nullText = v.findViewById(R.id.nullText);
        recyclerView = v.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        showRecyclerLayout();
        loadDownloads();

        return v;
    }

    private void loadDownloads() {
        downloads.clear();
        SharedPreferences prefs = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
        Map<String, ?> entries = prefs.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String fileName = String.valueOf(entry.getKey());
            // Values are expected to be ints written by putInt. A value that does not parse as an
            // integer throws NumberFormatException here, before the try block.
            int progress = Integer.valueOf(String.valueOf(entry.getValue()));
            try {
                File file = new File(Download.DOWNLOAD_DIRECTORY + File.separator + fileName);
                // A recorded file that no longer exists on disk is skipped, but its preference
                // entry is left in place.
                if(!file.exists()) continue;
                // Only finished entries (100) are listed, so each reload also drops any progress-0
                // rows that download() inserted, including rows for downloads still running.
                if(progress == 100) {
                    Download download = new Download(fileName, progress);
                    downloads.add(download);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorted before notifying so the adapter binds rows in newest-first order.
        Collections.sort(downloads, new DownloadsComparator());
        adapter.notifyDataSetChanged();
        if(downloads.size() == 0) showNullLayout();
        else showRecyclerLayout();
    }

    /**
     * url is passed to DownloadManager as is. fileName becomes both the destination name and the
     * preference key, so two downloads with the same name share one entry.
     */
    public void download(String url, String fileName) {
        Download download = new Download(fileName, 0);
        // The placeholder row goes in before the request is built. If DownloadManager is
        // unavailable, the method returns with that row still shown and nothing enqueued.
        downloads.add(0, download);
        adapter.notifyItemInserted(0);
        showRecyclerLayout();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(getString(R.string.app_name));
        request.setDescription(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The success handler rebuilds the path from Download.DOWNLOAD_DIRECTORY, so that constant
        // has to name this same public Downloads folder for the scan and for loadDownloads to find
        // the file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if(manager == null) return;
        long downloadId = manager.enqueue(request);
        // The callback treats only DownloadObserver.STATUS_SUCCESS as completion; null or any
        // other status counts as failure.
        new DownloadObserver(context, downloadId, status -> {
            if(status != null && status.equals(DownloadObserver.STATUS_SUCCESS)) {
                String filePath = Download.DOWNLOAD_DIRECTORY + File.separator + fileName;
                // Asks the media scanner to index the new file; the MIME type is left null and the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> {});
                SharedPreferences.Editor edit = context.getSharedPreferences("downloads", Context.MODE_PRIVATE).edit();
                // Writing 100 is what makes loadDownloads list the file, and this is the only
                // place in the shown code that adds an entry.
                edit.putInt(fileName, 100);
                edit.commit();
                Toast.makeText(context, fileName + " downloaded", Toast.LENGTH_SHORT).show();
                loadDownloads();
            } else {
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                // With no completed entry for this name, the reload removes the failed download's
                // placeholder row.
                loadDownloads();
            }
        }).execute();
    }

    /**
     * Does nothing below Build.VERSION_CODES.O, where notification channels do not exist. The
     * "downloads" channel id must match the one given to the builder in showNotification, and the
     * channel's sound is turned off.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.setDescription("Channel for download notifications");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts an ongoing notification under notificationId with an indeterminate progress bar (max
     * 100, current 0, indeterminate true). It returns the manager, builder and built notification
     * together, which lets a caller update the same builder and re-post under that id.
     */
    private NotificationHelper showNotification(String fileName, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "downloads")
                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                .setContentTitle("Downloading")
                .setContentText(fileName)
                .setOngoing(true)
                .setProgress(100, 0, true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        return new NotificationHelper(notificationManager, builder, notification);
    }

    private void showNullLayout() {
        nullText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showRecyclerLayout() {
        nullText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_DOWNLOADED    = 2;
        private static final int TYPE_DOWNLOADING   = 1;

        private List<Download> downloads;

        DownloadsAdapter(List<Download> downloads) {
            this.downloads = downloads;
        }

        @Override
        public int getItemViewType(int position) {
            // Progress 100 maps to TYPE_DOWNLOADED; every other value, such as the 0 of a new
            // placeholder, maps to TYPE_DOWNLOADING.
            int progress = downloads.get(position).getProgress();
            return progress == 100 ? TYPE_DOWNLOADED : TYPE_DOWNLOADING;
        }

        @NonNull
        @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == TYPE_DOWNLOADED) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_download, parent, false);
                return new DownloadedViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_downloading, parent, false);
                return new DownloadingViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            Download download = downloads.get(position);

            // Re-derives the view type so the holder cast below matches the class
            // onCreateViewHolder built for this position.
            if(getItemViewType(position) == TYPE_DOWNLOADED) {

                DownloadedViewHolder downloadedHolder = (DownloadedViewHolder) holder;

                // Decodes a mini-kind video frame from the file path synchronously during bind and
                // passes the resulting Bitmap to Glide.
                Glide.with(context).load(ThumbnailUtils.createVideoThumbnail(download.getPath(), MediaStore.Video.Thumbnails.MINI_KIND)).into(downloadedHolder.thumbnail);
                downloadedHolder.name.setText(download.getFileName());

                File file = new File(download.getPath());

                Log.d("todownload", download.getFileName());
                Log.d("todownload", download.getPath());

                downloadedHolder.size.setText(Formatter.formatShortFileSize(context, file.length()));

                Date date = new Date(file.lastModified());
                // The pattern gives a two-digit day, an unpadded month number, a four-digit year
                // and a 12-hour time with an AM/PM marker, in the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-M-yyyy hh:mm a");
                downloadedHolder.time.setText(dateFormat.format(date));

                downloadedHolder.view.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority string has to match a FileProvider declared by the app.
                    // getUriForFile throws IllegalArgumentException for a file outside that
                    // provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(context, "com.peldevia.provider", file);
                    // The type is always video/mp4, whatever the file's extension.
                    intent.setDataAndType(uri, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                });

                downloadedHolder.share.setOnClickListener(v -> {
                    Uri uri = FileProvider.getUriForFile(context, "com.peldevia.provider", file);
                    // The cast requires the host activity to be MainActivity.
                    ShareCompat.IntentBuilder.from((MainActivity) context)
                            .setStream(uri)
                            .setType("video/mp4")
                            .setChooserTitle("Share video via...")
                            .startChooser();
                });

                downloadedHolder.more.setOnClickListener(v -> {
                    new AlertDialog.Builder(context)
                            .setTitle("Delete")
                            .setMessage("Are you sure you want to delete " + download.getFileName() + "?")
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setPositiveButton("Delete", (dialog, which) -> {
                                // If the file exists but delete() fails, the preference entry is
                                // kept and the list is not reloaded. If the file is already gone,
                                // only the entry is removed and the list reloaded, with no toast.
                                if(file.exists()) {
                                    if(file.delete()) {
                                        SharedPreferences.Editor edit = context.getSharedPreferences("downloads", Context.MODE_PRIVATE).edit();
                                        edit.remove(download.getFileName());
                                        edit.commit();
                                        Toast.makeText(context, download.getFileName() + " deleted", Toast.LENGTH_SHORT).show();
                                        loadDownloads();
                                    } else {
                                        Toast.makeText(context, "Couldn't delete " + download.getFileName(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    SharedPreferences.Editor edit = context.getSharedPreferences("downloads", Context.MODE_PRIVATE).edit();
                                    edit.remove(download.getFileName());
                                    edit.commit();
                                    loadDownloads();
                                }
                            })
                            .show();
                });

            } else {

                DownloadingViewHolder downloadingHolder = (DownloadingViewHolder) holder;

                // Rows still downloading show a fixed drawable rather than a frame taken from the
                // file.
                Glide.with(context).load(R.drawable.video_player).into(downloadingHolder.thumbnail);
                downloadingHolder.name.setText(download.getFileName());

            }
        }

        @Override public int getItemCount() {
            return downloads.size();
        }

        class DownloadedViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView name, size, time;
            View share, more, view;
            DownloadedViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                name = itemView.findViewById(R.id.name);
                size = itemView.findViewById(R.id.size);
                time = itemView.findViewById(R.id.time);
                share = itemView.findViewById(R.id.share);
                more = itemView.findViewById(R.id.more);
                this.view = itemView;
            }
        }

        class DownloadingViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView name;
            ProgressBar progressBar;
            View cancel;
            public DownloadingViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                name = itemView.findViewById(R.id.name);
                progressBar = itemView.findViewById(R.id.progressBar);
                cancel = itemView.findViewById(R.id.cancel);
            }
        }
    }

    // Newest files first
    class DownloadsComparator implements Comparator<Download> {
        @Override
        public int compare(Download download1, Download download2) {
            // File.lastModified returns 0 for a missing file, so such entries sort last.
            File file1 = new File(download1.getPath());
            File file2 = new File(download2.getPath());
            // The arguments are swapped to give descending order. If file2 was modified at 2000 ms
            // and file1 at 1000 ms, the result is positive and download2 sorts first.
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    }
}
