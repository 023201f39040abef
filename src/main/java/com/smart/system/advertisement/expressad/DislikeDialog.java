/*
 * Builds a custom dislike dialog on the ad SDK's abstract dialog. The constructor flattens the
 * given filter words into a single-level list, and onCreate binds that list to the layout's
 * dislike list view through an inner adapter. A tap dismisses the dialog and then hands the chosen
 * word to the listener set through setItemClickListener. Without a listener, a tap only dismisses.
 */
package com.smart.system.advertisement.expressad;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.smart.system.advertisement.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Receives the tapped word, which is null if the adapter lookup threw.
     */
    public interface DislikeListener {
        void onWordSelected(FilterWord filterWord);
    }

    private DislikeListener itemClickListener;
    /**
     * Holds only leaf words. It is never null, because flattenWords always returns a list.
     */
    final List<FilterWord> filterWords;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    /**
     * Replaces each word that has second options with its options, recursively, and drops the
     * parent. For example, [A, B{B1, B2}, C] becomes [A, B1, B2, C]. A null input yields an empty
     * list.
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        List<FilterWord> list = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    list.addAll(flattenWords(word.getOptions()));
                } else {
                    list.add(word);
                }
            }
        }
        return list;
    }

    public void setItemClickListener(DislikeListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // This id must match the list view that onCreate looks up and fills.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public int[] getPersonalizationPromptIds() {
        // The empty array means there are no personalization prompt views in this layout.
        return new int[]{};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new DislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before checking for a listener, so every tap closes the dialog.
                DislikeDialog.this.dismiss();
                if (itemClickListener != null) {
                    FilterWord filterWord = null;
                    try {
                        // If the lookup fails, filterWord stays null and the listener is still
                        // called with null.
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {
                        //ignore
                    }

                    itemClickListener.onWordSelected(filterWord);
                }
            }
        });
    }

    class DislikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Gives one row per flattened leaf word.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // Builds a fresh centered, black, padded TextView for every row; convertView is not
            // reused.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(0xFF000000);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }
}
