/*
 * Backs a list of attachment rows, where each row shows the file name with a human-readable size
 * and an action label. Tapping the label either starts a download through the shared
 * AttachmentDownloadManager singleton or opens the already downloaded file in an external viewer.
 * Before wiring the click handler, getView writes the lowercased file name, URL, mSedRcvSeq and
 * size back into each AttachmentItem. Because of that, the download manager, the notification id
 * and the file lookup all see the same values.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.albeto.android.common.util.FileUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.common.util.FileSizeFormatUtils;
import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;

import java.io.File;
import java.util.ArrayList;

public class AttachmentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Row data, filled from outside. getCount and getItem tolerate null, but getView indexes it
	 * directly, so it must hold an item for every position shown.
	 */
	public ArrayList<AttachmentItem> mMessageReadAttachmentItem;
	/**
	 * Never assigned in this class. It is copied into each item and paired with the file name to
	 * find and rename the downloaded file, so it must be set before rows are drawn.
	 */
	public String mSedRcvSeq;
	
	public AttachmentListAdapter( Context context ){
		mContext = context;

		mMessageReadAttachmentItem = new ArrayList<AttachmentItem>();
	}
	
	@Override
	public int getCount() {
		if( mMessageReadAttachmentItem == null){
			return 0;
		}else{
			return mMessageReadAttachmentItem.size();

		}
		
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; any other out-of-range position still throws from
		// ArrayList.get.
		if( mMessageReadAttachmentItem == null || mMessageReadAttachmentItem.size() == 0 ){
			return null;
		}else{
			return mMessageReadAttachmentItem.get( position );
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Download folder under the external storage root; the click handler creates it if missing
		// and opens files from it.
		final String directory = Environment.getExternalStorageDirectory().toString() + "/HanaTalk/download";
		final String fileName = mMessageReadAttachmentItem.get(position).getFileName().toLowerCase();
		final String sedRcvSeq = mSedRcvSeq;
		final String sUrl = mMessageReadAttachmentItem.get(position).getDownloadUrl();
		
		LayoutInflater inflator = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// A new row is inflated on every call, so no view state carries over between calls for a
		// position.
		View convertViewXML = inflator.inflate(R.layout.attachment_list_item, null);
		
		final AttachmentItem item = (AttachmentItem)getItem(position);
		
		if( item != null ){
			long fileSize;
			if( item != null ){
				// The size is stored as a numeric string; a non-numeric value makes parseLong
				// throw and the row fails to draw.
				fileSize = Long.parseLong(item.getFileSize());
			}else{
				fileSize = Long.parseLong("0");
			}
			
			// Normalizes the item in place, e.g. Report.PDF becomes report.pdf, which is also the
			// name the label at the end then shows.
			item.setFileName( fileName );
			item.setDownloadUrl( sUrl );
			item.setSedRcvSeq( sedRcvSeq );
			item.setFileSize( String.valueOf(fileSize) );
		}

		TextView txt_attachment_name_and_size = (TextView)convertViewXML.findViewById(R.id.attachment_name_and_size);
		
		final TextView txt_attachment_open = (TextView)convertViewXML.findViewById(R.id.attachment_open);
		
		// Not downloaded gives note_attachment_open. Downloaded with no active download gives
		// note_attachment_open_execute. Downloaded while this same item is the current download
		// gives note_attachment_open.
		if( FileUtils.isExistsHanaTalkDownloadedFile(fileName,sedRcvSeq) ){
			
			if (AttachmentDownloadManager.getInstance().getCurrentDownloadItem() != null && item != null) {
				// Items are matched with the download manager's current item by hashCode, here and
				// in the click handler.
				if (item.hashCode() == AttachmentDownloadManager.getInstance().getCurrentDownloadItem().hashCode()) {
					txt_attachment_open.setText( mContext.getResources().getString( R.string.note_attachment_open ));
				}
			} else {
				txt_attachment_open.setText( mContext.getResources().getString( R.string.note_attachment_open_execute ));
			}
		}else{
			txt_attachment_open.setText( mContext.getResources().getString( R.string.note_attachment_open ));
		}
		
		txt_attachment_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File dir = new File( directory );
				if (!dir.isDirectory()) {
					dir.mkdirs();
				}
				
				// A tap on the item that is currently downloading only shows a dialog and queues
				// nothing.
				if (AttachmentDownloadManager.getInstance().getCurrentDownloadItem() != null && item.hashCode() == AttachmentDownloadManager.getInstance().getCurrentDownloadItem().hashCode()) {
					DialogCreator.createAlreadyDownloadingDialog(mContext, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				} else {
					
					if( !FileUtils.isExistsHanaTalkDownloadedFile(fileName,sedRcvSeq) ){
						// Free space is checked first, then whether the item is already queued,
						// and only then is it handed to the download manager with the application
						// context, which outlives this adapter's context.
						if (!AttachmentDownloadManager.getInstance().isEnoughSpaceExternalStorage(item)) {
							DialogCreator.createNoMoreMemorySpaceDialog(mContext, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
							return;
						}else if (AttachmentDownloadManager.getInstance().isAttachmentItemInQueue(item)) {
							DialogCreator.createAlreadyDownloadFileInQueueDialog(mContext, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} else {
							Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.note_attachment_download_starting), Toast.LENGTH_SHORT).show();
							
							AttachmentDownloadManager.getInstance().addAttachmentDownloadItem(mContext.getApplicationContext(), item);
						}
					}else{
						// MimeTypeMap returns null for an unknown extension, and the intent then
						// carries no type.
						String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(fileName));
						
						String renamedFileName = FileUtils.getFileRenameWithNoteSeq(fileName, sedRcvSeq);
						final File hwpX = new File(directory,renamedFileName);
						
						try{
							NotificationManager mNotificationManager = (NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
							// Clears any notification whose id equals the item's hashCode before
							// opening the file.
							mNotificationManager.cancel(item.hashCode());
							
							Intent intent = new Intent();
							
							Uri uri = null;
							
							if (Build.VERSION.SDK_INT >= 24) {
								uri = FileProvider.getUriForFile(mContext , "com.albeto.android.hanatalk.provider", hwpX);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							} else {
								uri = Uri.fromFile(hwpX);
							}
							
							intent.setDataAndType(uri, mimeType);
							intent.setAction(Intent.ACTION_VIEW);
							mContext.startActivity(intent);
							
						}catch (ActivityNotFoundException anfe) {
							
							// No installed app handles this URI and type, so a single-button
							// dialog tells the user.
							DialogCreator.createHasNoFileReaderSingleButtonDialog(mContext, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}catch(Exception e){
							// Any other failure, such as a file outside the provider's configured
							// paths, is only printed, and the tap has no visible effect.
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Formats the item's raw size string, the value normalized above.
		String getCanHumanReadFileSize = FileSizeFormatUtils.getCanHumanReadFileSize(mMessageReadAttachmentItem.get(position).getFileSize()); 
		txt_attachment_name_and_size.setText( mMessageReadAttachmentItem.get(position).getFileName() + " ("+getCanHumanReadFileSize + ")");
		
		return convertViewXML;
	}

	/**
	 * Always false here; being protected, a subclass can override it.
	 */
	protected boolean isFileSizeLarge(){
		return false;
	}
}
