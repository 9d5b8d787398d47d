/*
 * Shows a list of radio stations as rows of the radio_list layout, each with the upper-cased
 * title, the description, a round photo and a heart toggle. setAdapter copies the given stations
 * into the adapter's own list and redraws every row, and onBindViewHolder then reads each station
 * by its position. A tap on a row sends the bound index to QueueFragment.clicked. A tap on the
 * heart flips the station's favorite flag, first in MyApplication.db and then on the station in
 * memory, and update_favorite restyles the heart to match.
 */
package telsaza.android.com.iradio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telsaza.android.com.iradio.MyApplication;
import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.fragments.QueueFragment;
import telsaza.android.com.iradio.model.RadioStations;
import telsaza.android.com.iradio.utility.network.ImageUtil;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list: setAdapter clears and refills it rather than keeping the
     * caller's list, so later changes to that list show only after another setAdapter call.
     */
    List<RadioStations> items = new ArrayList<>();
    QueueFragment frag;
    /**
     * This is the only view type getItemViewType returns, so every row is inflated from
     * radio_list.
     */
    private final int VIEW_TYPE_RADIO = 1;
    ContactViewHolder holder;
    Context context;


    public QueueAdapter(Context context,QueueFragment frag) {
        this.frag = frag;
        this.context = context;
    }

    /**
     * Replaces every row at once. An empty list leaves the view with no rows.
     */
    public void setAdapter(List<RadioStations> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_RADIO;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
        final ContactViewHolder contactViewHolder = (ContactViewHolder) rawHolder;
        // This position is the index at bind time, and both listeners below capture it, so they
        // act on whichever station sat in this slot when the row was bound.
        RadioStations station = items.get(position);
        contactViewHolder.title.setText(station.getTitle().toUpperCase());
        contactViewHolder.description.setText(station.getDescription());

        update_favorite(position,contactViewHolder);

        //Setting image radio_image
        ImageUtil.displayRoundImage(contactViewHolder.channel_image,station.getPhoto(),null);

        contactViewHolder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag.clicked(position);
            }
        });

        contactViewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than 1 is treated as not favourite and becomes 1. The database
                // write comes before the in-memory change, so a later rebind shows the stored
                // state.
                if(items.get(position).favorite==1){
                    MyApplication.db.updateFavorite(items.get(position).getChannelId(),0);
                    items.get(position).favorite= 0;
                }else{
                    MyApplication.db.updateFavorite(items.get(position).getChannelId(),1);
                    items.get(position).favorite = 1;
                }
                // Restyles the heart at once, and notifyItemChanged then rebinds the row from the
                // updated station.
                update_favorite(position,contactViewHolder);
                notifyItemChanged(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.radio_list, viewGroup, false);
        return new ContactViewHolder(itemView);
    }


    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout holder;
        public TextView title;
        public TextView description, favorite;
        public ImageView channel_image;

        public ContactViewHolder(View v) {
            super(v);

            holder = (LinearLayout) v.findViewById(R.id.itm_holder);
            title = (TextView) v.findViewById(R.id.channel_name);
            favorite = (TextView) v.findViewById(R.id.favorite);
            description = (TextView) v.findViewById(R.id.category);
            channel_image = (ImageView) v.findViewById(R.id.channel_image);

        }
    }

    /**
     * A favorite of 1 gives icon_iheart in material_orange_700, and any other value gives
     * icon_heart in material_grey_200. Both branches set the text and the colour because a
     * recycled holder may still carry the other style.
     */
    private void update_favorite(int currPos,ContactViewHolder holder){
        if(items.get(currPos).getFavorite()==1){
            holder.favorite.setText(context.getResources().getString(R.string.icon_iheart));
            holder.favorite
                    .setTextColor(context.getResources().getColor(R.color.material_orange_700));
        }else{
            holder.favorite
                    .setText(context.getResources().getString(R.string.icon_heart));
            holder.favorite
                    .setTextColor(context.getResources().getColor(R.color.material_grey_200));
        }
    }

    public QueueAdapter.ContactViewHolder get_current_item(){
        return holder;
    }
}
