/*
 * Binds the calculator's result items to cards in a RecyclerView. Most card fields are parsed as
 * HTML so that the subscript markup in the formula renders. The charge line is set as plain text
 * and hidden when the charge text is "?". Each holder looks up its seven text views once and is
 * then reused for other positions, so binding must set every view, including the charge view's
 * visibility.
 */
package com.welsavo.molarmasscalculator;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    /**
     * Stored by reference, so the item count and binding follow the list that was passed in.
     */
    private List<ResultItem> items;

    ResultAdapter(List<ResultItem> items) {
        this.items = items;
    }

    @SuppressWarnings("deprecation")
    private static Spanned toSpanned(String text) {
        // fromHtml with flags needs API 24. Legacy mode matches the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            return Html.fromHtml(text);
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder resultViewHolder, int i) {
        // These strings may carry HTML such as the formula's subscript tags, so they go through
        // toSpanned; the charge line below does not.
        ResultItem ri = items.get(i);
        resultViewHolder.titleView.setText(toSpanned(ri.title));
        resultViewHolder.numberView.setText(toSpanned("Atomic Number: " + ri.atomicNumber));
        resultViewHolder.massView.setText(toSpanned(ri.atomicWeight));
        resultViewHolder.moleView.setText(toSpanned(ri.moleCount));
        resultViewHolder.moleMassView.setText(toSpanned(ri.elementMass));
        resultViewHolder.percentageView.setText(toSpanned(ri.percentage));
        // "?" is what the four-argument Element constructor stores when charges are unknown, so
        // those cards show no charge line.
        if (ri.charges.equals("?")) {
            resultViewHolder.chargeView.setVisibility(View.GONE);
        } else {
            // A recycled holder may have had its charge view hidden
            resultViewHolder.chargeView.setVisibility(View.VISIBLE);
            // Splitting on commas counts the listed charges: "2+, 3+" gives 2 and picks the plural
            // label, while "1+" gives 1.
            int chargeCount = ri.charges.split(",").length;
            if (chargeCount > 1) {
                resultViewHolder.chargeView.setText("Most common charges: " + ri.charges);
            } else {
                resultViewHolder.chargeView.setText("Most common charge: " + ri.charges);
            }

        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with attachToRoot false because the RecyclerView adds it itself.
        // The parent is still passed so that the layout parameters apply.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardview, viewGroup, false);
        return new ResultViewHolder(v);
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, numberView, massView, moleView, moleMassView, percentageView, chargeView;
        ResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.etitle);
            numberView = itemView.findViewById(R.id.number);
            massView = itemView.findViewById(R.id.molarmass);
            moleView = itemView.findViewById(R.id.molenumber);
            moleMassView = itemView.findViewById(R.id.molesmass);
            percentageView = itemView.findViewById(R.id.percentage);
            chargeView = itemView.findViewById(R.id.charge);
        }
    }
}
