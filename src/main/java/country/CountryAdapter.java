package country;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The country list: each row shows the name and dialling code; the first row of a section also
 * shows the section title above it. A tap reports the row position.
 */
public final class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final ArrayList list;
    public OnItemClickListener itemClickListener;

    public CountryAdapter(ArrayList list) {
        this.list = list;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView groupView;
        final TextView nameView;
        final TextView codeView;

        Holder(LinearLayout root, TextView groupView, TextView nameView, TextView codeView) {
            super(root);
            this.groupView = groupView;
            this.nameView = nameView;
            this.codeView = codeView;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView groupView = new TextView(context);
        groupView.setPadding(pad, pad / 2, pad, pad / 2);
        groupView.setBackgroundColor(0xFFF2F2F2);
        groupView.setTextColor(Color.GRAY);
        root.addView(groupView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        TextView nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView codeView = new TextView(context);
        codeView.setTextColor(Color.GRAY);
        codeView.setGravity(Gravity.END);
        row.addView(codeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new Holder(root, groupView, nameView, codeView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CountryBean bean = (CountryBean) list.get(position);
        boolean firstOfGroup = position == 0
                || !String.valueOf(bean.group).equals(((CountryBean) list.get(position - 1)).group);
        holder.groupView.setVisibility(firstOfGroup ? android.view.View.VISIBLE : android.view.View.GONE);
        holder.groupView.setText(bean.group);
        holder.nameView.setText(bean.name);
        holder.codeView.setText(bean.code);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
