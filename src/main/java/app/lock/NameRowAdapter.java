/*
 * Base for one-line lists: a subclass supplies the count, the name at a position, the tap action
 * and, if it wants, the picked state. This class inflates row_name, fills txt_name and sets each
 * row's activated state from isPicked, which the row's background can use to show picks.
 */
package app.lock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.R;

/**
 * Rows that show a name; a tap calls onRowClick with the row's position.
 */
public abstract class NameRowAdapter extends RecyclerView.Adapter<NameRowAdapter.RowHolder> {

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public RowHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
        }
    }

    /**
     * Called on each bind, so it must work for every position below getItemCount.
     */
    protected abstract String nameAt(int position);

    protected abstract void onRowClick(int position);

    /** Whether the row is shown as picked. */
    protected boolean isPicked(int position) {
        return false;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.name.setText(nameAt(position));
        // Set on every bind because holders are reused; otherwise a recycled row could keep
        // another row's picked look.
        holder.itemView.setActivated(isPicked(position));
        // The position is read when the row is tapped, not when it was bound, so a row that moved
        // after inserts reports its current place.
        holder.itemView.setOnClickListener(v -> onRowClick(holder.getAdapterPosition()));
    }
}
