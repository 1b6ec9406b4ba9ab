/*
 * Merges section adapters into one flat list in which each section takes a header row followed by
 * its own rows, in insertion order. Every positional method walks the sections, subtracting each
 * section's size, its rows plus one, until the position falls inside one. Headers come from a
 * string adapter indexed in the same order, use view type 0 and are disabled. Only the row
 * matching the stored section number and index gets its check image selected.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.albeto.android.hanatalk.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class RingtoneListAdapter extends BaseAdapter {
    public static final int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_BASIC_SECTION = 1;
    public static final int TYPE_SYSTEM_SECTION = 2;

    public Map<String, Adapter> adapterSections = new LinkedHashMap<String, Adapter>();

    public ArrayAdapter<String> mHeaders;
    /**
     * Index of the selected row within its section; mSelectedType is that section's 1-based
     * number, so TYPE_BASIC_SECTION means the first section added.
     */
    public int mSelectedItem;
    public int mSelectedType;

    public RingtoneListAdapter(Context context, int selectedItem, int selectedType) {
        mHeaders = new ArrayAdapter<String>(context, R.layout.settings_ringtone_list_header);
        mSelectedItem = selectedItem;
        mSelectedType = selectedType;
    }

    /**
     * A repeated name replaces the map's adapter in place but adds a second header string, so
     * header indexes stop lining up with sections.
     */
    public void addSection(String section, Adapter adapter) {
        mHeaders.add(section);
        adapterSections.put(section, adapter);
    }

    @Override
    public int getCount() {
        // With sections of 2 and 3 rows the total is 3 + 4 = 7: position 0 is the first header, 1
        // and 2 its rows, 3 the second header and 4 to 6 its rows.
        int total = 0;
        for (Adapter ada : adapterSections.values()) {
            total += 1 + ada.getCount();
        }

        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Object section : adapterSections.keySet()) {
            Adapter adapter = adapterSections.get(section);
            int size = 1 + adapter.getCount();

            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Object section : adapterSections.keySet()) {
            Adapter adapter = adapterSections.get(section);
            int size = 1 + adapter.getCount();

            if (position == 0) {
                return mHeaders.getView(sectionIndex, convertView, parent);
            }
            if (position < size) {
                View view =  adapter.getView(position - 1, convertView, parent);
                ImageView checkbox = (ImageView) view.findViewById(R.id.chat_message_size_checkbox);
                // Selection is only ever set here, so the section adapter must clear it on each
                // bind and its row must contain this image id. With the sections above, position 5
                // gives sectionIndex 1 and inner index 1, matching type 2, item 1.
                if (sectionIndex + 1 == mSelectedType && position - 1 == mSelectedItem) {
                    checkbox.setSelected(true);
                }
                return view;
            }
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int viewTypeCount = 1;
        for (Adapter ada : adapterSections.values()) {
            viewTypeCount += ada.getViewTypeCount();
        }

        return viewTypeCount;
    }

    /**
     * Gives the index inside the section, or -1 for a header; a position past the end returns what
     * is left after all sections are subtracted.
     */
    public int getSectionPosition(int position) {
        for (Object section : adapterSections.keySet()) {
            Adapter adapter = adapterSections.get(section);
            int size = 1 + adapter.getCount();

            if (position < size) {
                return position - 1;
            }
            position -= size;
        }
        return position;
    }

    /**
     * Returns TYPE_SECTION_HEADER for a header, the section's 1-based number for a row, and -1
     * past the end.
     */
    public int getItemGroupType(int position) {
        int sectionIndex = 1;
        for (Object section : adapterSections.keySet()) {
            Adapter adapter = adapterSections.get(section);
            int size = 1 + adapter.getCount();

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return sectionIndex;
            }

            position -= size;
            sectionIndex += 1;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object section : adapterSections.keySet()) {
            Adapter adapter = adapterSections.get(section);
            int size = 1 + adapter.getCount();

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            // Shifts later sections past types already used, so two single-type sections give rows
            // types 1 and 2.
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
