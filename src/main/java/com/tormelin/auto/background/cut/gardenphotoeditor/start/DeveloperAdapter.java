/*
 * Shows rows of a logo loaded with Glide and an app name; tapping a row opens its link with
 * ACTION_VIEW, or shows a toast when no app can handle it. Rows come only from setItems, which
 * replaces the internal list and redraws; the constructor keeps just the context.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormelin.auto.background.cut.gardenphotoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class DeveloperAdapter extends RecyclerView.Adapter<DeveloperAdapter.ServiceViewHolder> {

    /**
     * setItems copies into this list, so changes to the caller's list show only after the next
     * setItems call.
     */
    private List<DeveloperModel> items = new ArrayList<>();
    Context context;

    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView nameView;


        public ServiceViewHolder(final View itemView) {

            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imgLogo);

            nameView = (TextView) itemView.findViewById(R.id.name);


            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The link is taken from the row at index getAdapterPosition().
                    String link = items.get(getAdapterPosition()).getAppLink();

                    try {

                        // ActivityNotFoundException is thrown when no installed app handles the
                        // parsed link.
                        itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

                    } catch (ActivityNotFoundException anfe) {

                        Toast.makeText(itemView.getContext(), "No app can open this link", Toast.LENGTH_SHORT).show();

                    }
                }
            });

        }
    }

    public DeveloperAdapter(Context context, List<DeveloperModel> items) {

        this.context = context;
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder serviceViewHolder, int position) {

        // Glide loads the logo asynchronously into the recycled ImageView, replacing any earlier
        // request on that view.
        Glide.with(context).load(items.get(position).getAppLogo()).into(serviceViewHolder.imageView);
        serviceViewHolder.nameView.setText(items.get(position).getAppName());
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_developer_ads, viewGroup, false);
        return new ServiceViewHolder(view);
    }

    /**
     * Clears and then copies, so the adapter never shares the caller's list; notifyDataSetChanged
     * redraws every row.
     */
    public void setItems(List<DeveloperModel> items) {

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {

        // Returns the list size, which is 0 before the first setItems call.
        if (items.size() > 0) {

            return items.size();

        } else {

            return 0;

        }

    }

}
