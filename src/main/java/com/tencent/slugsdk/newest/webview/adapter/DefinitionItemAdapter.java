/*
 * Backs a list of definition names. getView reuses a TextView when it can and colours the row at
 * selectedItem with COLOR_SELECTED and all other rows white. setSelectedItem stores the index,
 * redraws the list, and passes the chosen name to the listener only when the index is in range.
 */
package com.tencent.slugsdk.newest.webview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugUtil;

import java.util.List;

/**
 * The video's definitions, one line each; the selected one is drawn highlighted.
 */
public class DefinitionItemAdapter extends BaseAdapter {
    private static final int COLOR_SELECTED = 0xFF2E9D32;
    private Context context;
    /**
     * Index into definitions. The constructor's value is drawn but never reported to the listener.
     */
    private int selectedItem;
    private List<String> definitions;
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(String curDefine);
    }

    public DefinitionItemAdapter(Context context, int selectedItem, List<String> definitions) {
        this.context = context;
        this.selectedItem = selectedItem;
        this.definitions = definitions;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the list and tells the listener the selected definition; -1 selects none.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
        // Out-of-range values such as -1 or size still redraw, but the listener is skipped and no
        // row draws as selected.
        if (listener != null && selectedItem >= 0 && selectedItem < definitions.size()) {
            listener.onSelect(definitions.get(selectedItem));
        }
    }

    @Override
    public int getCount() {
        return definitions.size();
    }

    @Override
    public Object getItem(int position) {
        return definitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reset fully below, so it never keeps another row's text or colour.
        TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = SlugUtil.dp2px(context, 12);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setText(definitions.get(position));
        item.setTextColor(position == selectedItem ? COLOR_SELECTED : Color.WHITE);
        return item;
    }
}
