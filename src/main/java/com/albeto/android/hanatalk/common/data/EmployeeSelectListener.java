/*
 * Callbacks receiving the string list of a selection, on confirm or cancel.
 */
package com.albeto.android.hanatalk.common.data;

import java.util.ArrayList;

public interface EmployeeSelectListener {
	public void onListener(ArrayList<String> select_list);
	public void onCancelListener(ArrayList<String> select_list);
}
