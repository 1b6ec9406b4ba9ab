package com.albeto.android.hanatalk.common.ui;

import android.widget.BaseAdapter;

import com.albeto.android.hanatalk.common.data.EmployeeSearchItem;
import com.albeto.android.hanatalk.note.data.NoteOrganizationItem;

import java.util.ArrayList;

/*
 *
 * The adapter for List of organization & employee.
 *
 *
 */
public abstract class EmployeeOrganizationListAdapter extends BaseAdapter {
    /*
     * Set items in each list.
     *
     * @param currentListType type of current List.
     * @param currentListCount the count of current list. 
     * @param orgItems organization items. 
     * @param myGroupName name of my group. 
     * @param employeeSearchItems employee items. 
     */
    public abstract void setItems(int currentListType ,int currentListCount, ArrayList<NoteOrganizationItem> orgItems, 
            String myGroupName, ArrayList<EmployeeSearchItem> employeeSearchItems);
    
    /**
     * The base adapter supports no selection. These defaults report zero selected and nothing
     * selected, and do nothing otherwise. Subclasses override only the selection features they
     * offer.
     */
    public int getSelectCount() {
        return 0;
    }
    public boolean isUserSelected(String userId) {
        return false;
    }
    public void saveSelectedMap() {
    }
    public void removeSelectedItem() {
    }

    public void releaseSelectCount() {
    }
    public void setAllEmployeeChecked(){
    }
    public void setAllEmployeeRelease(){
    }
    /**
     * By default a group cannot be checked, so callers should not offer group selection unless a
     * subclass overrides this.
     */
    public boolean isGroupCheckable() {
        return false;
    }
    public void setChecked(int position) {
    }
}
