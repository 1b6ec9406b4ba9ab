/*
 * Progress dialog that, once created, hides the numeric progress text of ProgressDialog by finding
 * its private mProgressNumber field through reflection.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;

public class NProgressDialog extends ProgressDialog
{
   public NProgressDialog(Context context, int theme)
   {
      super(context, theme);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      try
      {
         // 진행 숫자 표시(mProgressNumber)를 숨긴다.
         Class<?> superClass = this.getClass().getSuperclass();
         // The name match ignores case. Any failure, such as a missing field or a null view, is
         // caught and logged, and the dialog is left as it is.
         Field[] fields = superClass.getDeclaredFields();
         for (Field f : fields)
         {
            if (f.getName().equalsIgnoreCase("mProgressNumber"))
            {
               f.setAccessible(true);
               ((TextView) f.get(this)).setVisibility(TextView.GONE);
            }
            
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
