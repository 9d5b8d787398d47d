/*
 * Lists recordings by title and duration in records_list rows and carries out file actions on
 * them. Tapping a title plays the recording through RecordingsFragment.playSong. The options view
 * opens a popup whose play, rename, delete and share entries all act on the recording at the bound
 * position. Rename and delete change the file on disk and, when that succeeds, call
 * frag.fetch_records so the fragment reloads the recordings. Share hands the file to other apps
 * through a chooser.
 */
package telsaza.android.com.iradio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.fragments.RecordingsFragment;
import telsaza.android.com.iradio.model.Recordings;
import telsaza.android.com.iradio.utility.RecordingsManager;

public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.ContactViewHolder> {

    /**
     * setAdapter replaces this list as a whole. Every listener and popup action indexes into it
     * with the position captured at bind time.
     */
    ArrayList<Recordings> records = new ArrayList<>();
    RecordingsFragment frag;
    Context context;


    public RecordingsAdapter(Context context, RecordingsFragment frag) {
        this.frag = frag;
        this.context = context;
    }

    public void setAdapter(List<Recordings> data) {
        records.clear();
        records.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int position) {
        // The position is captured by both listeners below. Only the title view starts playback,
        // while the options view opens the action menu.
        Recordings recording = records.get(position);
        contactViewHolder.title.setText(recording.getTitle());
        contactViewHolder.duration.setText(recording.getDuration());

        contactViewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                frag.playSong(position);
            }
        });

        contactViewHolder.options.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showPopup(position,contactViewHolder.options);
            }
        });

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.records_list, viewGroup, false);
        return new ContactViewHolder(v);
    }


    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView duration,options;

        public ContactViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.title);
            duration = (TextView) v.findViewById(R.id.duration);
            options = (TextView) v.findViewById(R.id.options);

        }
    }

    /**
     * The popup menu is anchored to the options view, and pos is the index that was bound. Each
     * menu id matches at most one of the checks, and returning true marks the click as handled
     * whichever item was chosen.
     */
    private void showPopup(final int pos, View v) {
        final PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if(id == R.id.play){
                    frag.playSong(pos);
                }

                if(id == R.id.rename){
                    rename_record(pos);
                }

                if(id == R.id.delete){
                    delete_record(pos);
                }

                if(id == R.id.share){
                    share_record(pos);
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Opens a DialogPlus with an editable name. On submit, the recording's file is renamed inside
     * the recordings folder and keeps the .mp3 extension.
     */
    private void rename_record(final int position) {
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.edit_record_name_layout,null);
        // The field is prefilled with the title minus its last four characters, the length of the
        // ".mp3" that submit adds back. For example, "show.mp3" appears as "show".
        final EditText record_name = (EditText)dialog_view.findViewById(R.id.record_name);
        final TextView submit = (TextView) dialog_view.findViewById(R.id.submit);

        //Settting old title to edittext
        record_name.setText(records.get(position).title
                .substring(0,records.get(position).title.length()-4));

        ViewHolder view = new ViewHolder(dialog_view);
        // The dialog can be cancelled, and cancelling leaves the file untouched because only the
        // submit listener renames it.
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(view)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .create();

        dialog.show();

       submit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String edited_name = record_name.getText().toString().trim();

               // The rename runs only when the trimmed name is non-empty and, with ".mp3" added,
               // differs from the current title ignoring case. For example, entering "SHOW" for
               // "show.mp3" skips straight to dismiss.
               if(!(edited_name + ".mp3").equalsIgnoreCase(records.get(position).title)
                       && !edited_name.equalsIgnoreCase("")){
                   File oldFile = new File(records.get(position).path);

                   // The new path joins the folder and the name with no separator, so
                   // getDestinationFolder must return a path that ends in one.
                   String folder_path = new RecordingsManager(context).getDestinationFolder();

                   File newFile = new File(folder_path+edited_name+".mp3");

                   // If a recording with the target name already exists, the user gets a toast and
                   // the dialog closes without renaming. The IOException is caught at once, so it
                   // only logs a stack trace.
                   if (newFile.exists()){
                       try{
                           Toast.makeText(context,
                                   context.getResources().getString(R.string.record_exists),Toast.LENGTH_SHORT).show();
                           throw new IOException(context.getResources().getString(R.string.record_exists));
                       }catch (IOException e){
                           e.printStackTrace();
                       }
                       // Never overwrite an existing recording
                       dialog.dismiss();
                       return;
                   }

                   // File.renameTo reports failure by returning false, not by throwing. On success
                   // the fragment reloads the recordings so that titles and positions are
                   // refreshed.
                   boolean success = oldFile.renameTo(newFile);
                   if (!success) {
                       Toast.makeText(context,context.getResources().getString(R.string.rename_error),Toast.LENGTH_SHORT).show();
                   }else{
                       frag.fetch_records();
                   }
               }

               // The dialog closes after every outcome, including an unchanged or empty name.
               dialog.dismiss();
           }
       });
    }

    /**
     * Asks for confirmation in an AlertDialog, and only the positive button touches the file.
     */
    private void delete_record(final int position) {
        String header = context.getResources().getString(R.string.delete_record);
        String body = context.getResources().getString(R.string.delete_record_hint);

        new AlertDialog.Builder(context)
                .setTitle(header)
                .setMessage(body)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The path comes from records at the index bound when the popup
                            // opened.
                            File file = new File(records.get(position).path);

                            // File.delete also reports failure by returning false. Success reloads
                            // the list, and failure shows a toast. Any exception thrown here is
                            // caught and only logged, so the list stays as it is.
                            if(file.delete()){
                                frag.fetch_records();
                            }else{
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.delete_record_failed),Toast.LENGTH_SHORT ).show();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Choosing "no" only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void share_record(int position) {
        File audio = new File(records.get(position).path);
        Intent share = new Intent(Intent.ACTION_SEND).setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(audio));
        context.startActivity( Intent.createChooser(share, "Share to"));
    }
}
