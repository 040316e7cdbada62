/*
 * Fills a list with one row per backup from a cursor, showing each backup's name and how long ago
 * it was last accessed, and marking the backup whose _id matches the current line. newView
 * inflates a row and stores its views in a ViewHolder set as the view's tag; bindView reads that
 * tag back and fills it from the cursor's current position. The current line is read from
 * Preferences only once, in the constructor, so a later change is shown only by a new adapter.
 */
package es.cynotix.twolines.android.core.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import es.cynotix.twolines.android.core.Preferences;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.data.DbAdapter;
import es.cynotix.twolines.core.android.utils.CursorUtils;

import java.util.Calendar;

public class BackupsCursorAdapter extends CursorAdapter {

    /**
     * Id of the current line taken from Preferences at construction; the row whose _id equals it
     * is shown as active.
     */
    private int activeLine;
    private LayoutInflater inflater;

    public BackupsCursorAdapter(Context context, Cursor cursor){
        // No flags: the adapter neither requeries nor observes the cursor; the list is refreshed
        // when LoadBackupsTask hands it a new cursor.
        super(context, cursor, 0);
        this.inflater = LayoutInflater.from(context);
        Preferences preferences = Preferences.getInstance(context);
        this.activeLine = preferences.getCurrentLine();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        String name = getName(cursor);

        long lastAccessDate = getLastAccessDateMillis(cursor);

        // Throws IllegalArgumentException when the stored last access is below zero, so every row
        // needs a non-negative value in that column or binding fails.
        String formatedLastAccessDate = getRelativeTimeFormattedDate(lastAccessDate);

        holder.modified.setText(context.getString(R.string.modified_line, formatedLastAccessDate));

        int backupId = getBackupId(cursor);
        view.setId(backupId);
        // Both branches call setActivated, so a recycled row view that was active for another
        // backup loses its activated state and its name is reset.
        if (backupId == activeLine) {
            holder.setActivated(true, name);
        } else {
            holder.setActivated(false, name);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        final View view = inflater.inflate(R.layout.row_backup, viewGroup, false);

        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.backup_name);
        holder.modified = (TextView) view.findViewById(R.id.backup_modified);
        holder.lastAccess = (TextView) view.findViewById(R.id.backup_last_access);
        holder.container = view;
        // The row view takes the backup _id as its view id; bindView sets it again when the view
        // is rebound to another row.
        int id = getBackupId(cursor);
        view.setId(id);
        view.setTag(holder);

        // Apply the list layout animation to the parent view
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context,
                R.anim.layout_anim);
        // Replaces the parent's layout animation each time a new row is inflated.
        viewGroup.setLayoutAnimation(controller);

        return view;

    }

    private String getRelativeTimeFormattedDate(long lastAccessDate) {
        long now = Calendar.getInstance().getTimeInMillis();
        if (lastAccessDate > -1) {

            // A minimum resolution of zero lets the span go down to seconds, and FORMAT_ABBREV_ALL
            // shortens the unit words.
            return (String) DateUtils.getRelativeTimeSpanString(lastAccessDate, now,
                    0L, DateUtils.FORMAT_ABBREV_ALL);
        } else {
            throw new IllegalArgumentException("Invalid input date: " + lastAccessDate + " ms.");
        }

    }

    private String getName(Cursor cursor) {
        return CursorUtils.getString(cursor, DbAdapter.Columns.Items.NAME);
    }

    private long getLastAccessDateMillis(Cursor cursor) {
        return CursorUtils.getLong(cursor, DbAdapter.Columns.Items.LAST_ACCESS);
    }


    static class ViewHolder{
        TextView modified;
        TextView name;
        TextView lastAccess;

        View container;

        @SuppressLint("NewApi")
        private void setActivated(boolean active, String name){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                container.setActivated(active);
            }else{
                if(active){
                    name = this.name.getContext().getString(R.string.current_active_line, name);
                }
            }
            this.name.setText(name);
        }
    }

    private int getBackupId(Cursor cursor) {
        // Reads the _id column, which also becomes the row's view id.
        return CursorUtils.getInt(cursor, DbAdapter.Columns.ID);
    }
}
