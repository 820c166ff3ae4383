/*
 * Shows the chat store's current directory as a list, lets the user step into folders and back up,
 * and opens a choice dialog when a file is picked. The launching intent's File_SEND_ITEM extra is
 * split in onCreate into two parts. actionType picks the screen onConnected returns to. itemData
 * is the target string that the static send helpers parse. Directory state lives in
 * pocApp.manager.chatStore and is shared by the list, the title, the menus and the dialogs, so
 * onRefresh must follow any change to it. Protocol messages go to a handler on the main looper,
 * and a partial wake lock is held from onCreate to onDestroy.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.DirectoryLister;
import com.velvozo.protocol.CallRecordStore;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedIdEntry;
import com.velvozo.util.DateUtil;
import com.velvozo.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class FileSendActivity extends ListActivity implements MessageCallback
{
	private BaseAdapter adapter;
	/**
	 * Raw File_SEND_ITEM extra in the form "actionType;itemData"; onCreate splits it.
	 */
	private String fileSendItem;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	int itemCount = 0;
	PocApp pocApp;
	Dialog dialog;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	
	/**
	 * Text after the first ';' of the extra. onConnected passes it on unchanged and the send
	 * helpers parse it, so its format depends on actionType.
	 */
	String itemData;
	/**
	 * Stays -1 when the extra has no numeric prefix. It chooses the return screen in onConnected
	 * and the dialog in onListItemClick.
	 */
	long actionType;
	private FileSendHandler handler;
	/**
	 * List position of the file last clicked, read later by the dialogs and sendSelectedFile. It
	 * indexes chatStore's current directory, so it only holds until the directory changes.
	 */
	int selectedIndex;
	
	 //通过一定的比例缩放图片，减小像素  
	 public static String scaleImageFile(String filepath){  
         Bitmap bitMap = null;
         try{
         	// A failed or null decode returns the original path unchanged.
         	bitMap = ChatManager.decodeSampledBitmap(filepath, 262144);
         }catch(Exception e){bitMap = null;}
         if (bitMap == null)
        	 return filepath;
         
         Bitmap newBitMap = null;
         try{
	         //获得图片的宽高 
	         int width = bitMap.getWidth();  
	         int height = bitMap.getHeight();
	         // A picture whose own sides are within 1024 is sent as it is, not enlarged.
	         BitmapFactory.Options bounds = new BitmapFactory.Options();
	         bounds.inJustDecodeBounds = true;
	         BitmapFactory.decodeFile(filepath, bounds);
	         // The bounds-only decode reads the file's real size without loading pixels. Scaling
	         // goes on only when the sampled bitmap is under 1024 on both sides and the original
	         // exceeds 1024 on at least one side.
	         if (width>=1024 || height>=1024 || (bounds.outWidth<=1024 && bounds.outHeight<=1024))
	        	 return filepath;
	        
	         float scaleWidth = ((float) 1024)/ width;
	         float scaleHeight = ((float) 1024)/ height;
	         Matrix matrix = new Matrix();  
	         // The smaller factor is used on both axes, so the aspect ratio is kept and the longer
	         // side lands on 1024. A 500x375 sample gives 2.048 and about 2.731; 2.048 is taken,
	         // and the result is 1024x768.
	         if (scaleWidth<scaleHeight)
	        	 matrix.postScale(scaleWidth, scaleWidth); 
	         else
		         matrix.postScale(scaleHeight, scaleHeight);
	         //得到新的图片 
	         newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true); 
	     }catch(Exception e){}
	         
         // newBitMap stays null if createBitmap threw, and then the original path is returned.
         if (newBitMap != null)
         {
        	 Vector gvt = StringUtils.splitToVector(filepath, "/");
        	 String smallfile = (String)gvt.get(gvt.size()-1);
        	 String tempdirname = DateUtil.getCurrDate("(yyyymmddhhmi)");
        	 // The last '/'-separated segment is taken as the file name. The new file goes in the
        	 // same directory, named by the date string twice followed by that name.
        	 String path = filepath.substring(0, filepath.length()-smallfile.length())+tempdirname+""+tempdirname+smallfile;
     		
     		 FileOutputStream out = null;
     		 // The bitmap is written as JPEG at quality 100. The stream is flushed and closed in
     		 // finally only if it was opened.
     		 try {
     			out = new FileOutputStream(path);
     			newBitMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
     		 }catch (FileNotFoundException e ) {
     			 e.printStackTrace();
     		 } finally {
     			 try {
     				if (out != null) {
     					out.flush();
     					out.close();
     				}
     			 } catch (IOException e) {
     				e.printStackTrace();
     			 }
     		 }
        	 return path;
         }
         return filepath;
	}

	// Sends the given file to the target id held in itemData
	static void sendFileToTarget(FileSendActivity activity, String path)
	{
		// itemData must be a bare number here, or parseLong throws.
		long targetId = Long.parseLong(activity.itemData);
		SessionRequests.sendMessage(activity.pocApp.manager, path, targetId, 2);
		AppState.showToast("文件已在传输");
	}

	// itemData holds "targetId;targetType"; type 6 sends to every group member except the own user
	static void sendSelectedFile(FileSendActivity activity)
	{
		if (activity.itemData != null && activity.itemData.trim().length() > 0){
			Vector parts = StringUtils.splitToVector(activity.itemData, ";");
			if (parts != null && parts.size() >= 2){
				// Anything after the second ';' is ignored.
				long targetId = Long.parseLong((String) parts.get(0));
				int targetType = Integer.parseInt((String) parts.get(1));
				NamedIdEntry file = activity.pocApp.manager.chatStore.getItem(activity.selectedIndex);
				// getPath() supplies the directory part of the path.
				String path = activity.pocApp.manager.chatStore.getPath()+"/"+file.name;
				if (targetType == 6){
					// Each returned entry is parsed as a user id and sent the file with type 0. A
					// null list sends nothing, but the toast still shows.
					List memberIds = CallRecordStore.loadRecords(activity.pocApp, targetId);
					if (memberIds != null){
						for (int idx = 0; idx < memberIds.size(); idx++){
							long memberId = Long.parseLong((String) memberIds.get(idx));
							if (memberId != activity.pocApp.manager.userSession.contact.userId){
								SessionRequests.sendMessage(activity.pocApp.manager, path, memberId, 0);
							}
						}
					}
				}else{
					SessionRequests.sendMessage(activity.pocApp.manager, path, targetId, targetType);
				}
				AppState.showToast("文件已在传输");
			}
		}
	}
	 
	@Override
	public final void onConnected()
	{
		// Each listed actionType reopens a screen, most carrying itemData back. Type 3 also needs
		// a nonzero valueC and a loaded member list; otherwise it falls to the last branch, as do
		// -1 and any unlisted value, which open the talk screen on tab 0. The activity finishes in
		// every case, so this also serves as the exit path for back and cancel.
		if (actionType==0){
			pocApp.manager.openActivityWithExtra(this, "grpman_list", "GRP_LIST_ITEM", itemData);
		}else if (actionType==1){
			pocApp.manager.openActivityWithExtra(this, "grpman_menu", "MAN_LIST_ITEM", itemData);
		}else if (actionType==2){
			pocApp.manager.openActivityWithExtra(this, "linkman_menu", "MAN_LIST_ITEM", itemData);
		}else if (actionType==3 && pocApp.manager.activeSession.valueC!=0 && ChatManager.members!=null){
			pocApp.manager.openSessionActivity(this, "group_list");
		}else if (actionType==4){
			pocApp.manager.openActivity(this, "CONTACT_MENU_FORM");
		}else if (actionType==6){
			pocApp.manager.openActivityWithExtra(this, "talk_session", "TALK_SESSION_ITEM", itemData);
		}else if (actionType==5){
			pocApp.manager.openActivity(this, "show_content_form");
		}else if (actionType==16){
			// Type 16 appends ";talklog_list" to itemData in the extra it passes.
			pocApp.manager.openActivityWithExtra(this, "talk_session", "TALK_SESSION_ITEM", itemData+";"+"talklog_list");
		}else{
			pocApp.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(0));
		}
		this.finish();
	}

	@Override
	public final void onMessage(Message msg)
	{
		// Re-posts to the handler built on the main looper, so message handling runs on the UI
		// thread whichever thread calls this.
		handler.sendMessage(msg);
	}

	@Override
	public final void onDisconnected()
	{
		finish();
	}

	@Override
	public final void onRefresh()
	{
		// The count from getItemCount() sizes the list, and the title shows the current
		// directory.
		itemCount = pocApp.manager.chatStore.getItemCount();
		adapter.notifyDataSetChanged();
		setTitle(pocApp.manager.chatStore.getPath());
	}


	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU running while this screen exists; onDestroy releases it,
		// pairing each create with one release.
		wakeLock = powerManager.newWakeLock((PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK), getClass().getName());
        wakeLock.acquire();
        pocApp = (PocApp)this.getApplicationContext();
		// getExtras() is used without a check, so the launching intent must carry extras.
		fileSendItem = getIntent().getExtras().getString("File_SEND_ITEM");
		
		actionType = -1;
		itemData = null;
		if (fileSendItem != null && fileSendItem.trim().length()>0){
			// For "6;123;2", pos is 1, actionType is 6 and itemData is "123;2". With no ';', pos
			// is -1, itemData becomes the whole string and actionType stays -1; a leading ';' also
			// leaves it at -1. A non-numeric prefix makes parseLong throw.
			int pos = fileSendItem.indexOf(";");
			itemData = fileSendItem.substring(pos+1);
			if (pos>0)
				actionType = Long.parseLong(fileSendItem.substring(0, pos));
		}
		Looper looper = Looper.getMainLooper();
		handler = new FileSendHandler(this, looper);
      
		setContentView(R.layout.group_list);
		itemCount = pocApp.manager.chatStore.getItemCount();
		this.setTitle(pocApp.manager.chatStore.getPath());
        pocApp.manager.currentScreen = "file_send";
		// onResume sets currentScreen and AppState.currentActivity again, so they point here after
		// returning from another screen.
		AppState.currentActivity = this;
        adapter = new FileSendListAdapter(this, pocApp.getApplicationContext(), pocApp);
        setListAdapter(adapter);
        
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        menuButton.setOnClickListener(new FileSendMenuClickListener(this));
        backButton.setOnClickListener(new FileSendButtonListener(this));
    	// Must run after the adapter is set, because onRefresh calls notifyDataSetChanged on it.
    	onRefresh();
	}

	@Override
	protected Dialog onCreateDialog(int dialogCode)
	{
		// Android builds each id's dialog once and reuses it, so per-file text is refreshed in
		// onPrepareDialog. Unlisted ids go to DialogFactory.
		switch (dialogCode)
		{
		case 10:
			return DialogFactory.createGroupDialog(pocApp, this, "group_list");

		case 11:
			return DialogFactory.createInviteDialog(pocApp, this);

		case 12:
			return DialogFactory.createExitConfirmDialog(this,"group_list");

		case 13:
			return DialogFactory.createLoginErrorDialog(pocApp.manager, this);
		case 21:
			return DialogFactory.createUpdateDialog(pocApp.manager, this, LoginActivity.pendingItem);
		// Codes 29, 30 and 32 inflate the same three-button layout with the same listeners. 30 and
		// 32 only relabel the first button, and each stores the built dialog in the dialog field.
		case 29:
			LayoutInflater inflater = LayoutInflater.from(this);
    		final View ajcq = inflater.inflate(R.layout.filesendchoosedialog, null);
    		Button bjccSure = (Button)ajcq.findViewById(R.id.sendfile);
    		Button bjccCancel = (Button)ajcq.findViewById(R.id.openfile);
    		Button bjccReturn = (Button)ajcq.findViewById(R.id.returnfile);
    		bjccSure.setOnClickListener(new FileSendConfirmListener(this));
    		bjccCancel.setOnClickListener(new FileSendClickListener(this));
    		bjccReturn.setOnClickListener(new FileSendCancelListener(this));
    		dialog = new AlertDialog.Builder(this).setView(ajcq).create();
			return dialog;
		case 30:
			inflater = LayoutInflater.from(this);
    		final View ajcq2 = inflater.inflate(R.layout.filesendchoosedialog, null);
    		bjccSure = (Button)ajcq2.findViewById(R.id.sendfile);
    		bjccSure.setText("发送");
    		bjccCancel = (Button)ajcq2.findViewById(R.id.openfile);
    		bjccReturn = (Button)ajcq2.findViewById(R.id.returnfile);
    		bjccSure.setOnClickListener(new FileSendConfirmListener(this));
    		bjccCancel.setOnClickListener(new FileSendClickListener(this));
    		bjccReturn.setOnClickListener(new FileSendCancelListener(this));
    		dialog = new AlertDialog.Builder(this).setView(ajcq2).create();
    		return dialog;
		// The message is built from the current directory and selectedIndex at first creation;
		// onPrepareDialog rebuilds it for later showings.
		case 109:
            return new AlertDialog.Builder(this)
                    .setIcon(R.drawable.about)
                    .setTitle(R.string.info_prompt)
                    .setMessage(
                    		"不支持浏览文件"+pocApp.manager.chatStore.getPath()+"/"+
                    		pocApp.manager.chatStore.
               				 getItem(selectedIndex).name
               				)
                    .setNegativeButton(R.string.alert_dialog_cancel,
                                    new FileSendCancelListener2(FileSendActivity.this))
                    .create();
		case 32:
			inflater = LayoutInflater.from(this);
    		final View ajcq4 = inflater.inflate(R.layout.filesendchoosedialog, null);
    		bjccSure = (Button)ajcq4.findViewById(R.id.sendfile);
    		bjccSure.setText("确定");
    		bjccCancel = (Button)ajcq4.findViewById(R.id.openfile);
    		bjccReturn = (Button)ajcq4.findViewById(R.id.returnfile);
    		bjccSure.setOnClickListener(new FileSendConfirmListener(this));
    		bjccCancel.setOnClickListener(new FileSendClickListener(this));
    		bjccReturn.setOnClickListener(new FileSendCancelListener(this));
    		dialog = new AlertDialog.Builder(this).setView(ajcq4).create();
    		return dialog;
		}
		return DialogFactory.createDialog(dialogCode, pocApp.manager, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Menu item 34 is added only when chatStore holds at least two segments, while item 10 is
		// added every time.
		if (pocApp.manager.chatStore.segments.size() >= 2)
		{
			MessageUtils.addMainMenuItem(menu, 34);
		}
		MessageUtils.addMainMenuItem(menu, 10);
		return true;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed. A result of 1 from goUp() only redraws the
		// list, and any other value leaves via onConnected().
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// Only the first press event reaches here, so holding the key climbs one level per
			// press.
			if (pocApp.manager.chatStore.goUp()==1){
				onRefresh();
			}else{
				onConnected();
			}
			return true;
		}
		return false;
	}
	
	
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
    {
		// A null entry is ignored.
		NamedIdEntry file = pocApp.manager.chatStore.getItem(position);
		if (file == null)
			return;
		// Folder entries call enterFolder() and redraw instead of opening a dialog.
		if (file.type==DirectoryLister.folderType){
				pocApp.manager.chatStore.enterFolder(position);
				onRefresh();
		}else{
			// Stored before showDialog so that the dialogs and sendSelectedFile act on this file.
			selectedIndex = position;
    		// actionType 5 gets dialog 32, and every other value gets dialog 29.
    		if (this.actionType==5)
    			this.showDialog(32);
    		else
    			this.showDialog(29);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// Titles are matched by text, so they must equal the titles MessageUtils gives the items.
		// The up-level title is handled like the back key, and the cancel title leaves via
		// onConnected. Every item is reported as handled.
		if (title.equals("返回上一层"))
		{
			if (pocApp.manager.chatStore.goUp()==1){
				onRefresh();
			}else{
				onConnected();
			}
		}else if ((title.equals("取消"))){
			this.onConnected();
		}
		
		return true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onPrepareDialog(int dialogCode, Dialog dialog)
	{
		switch(dialogCode)
		{
		case 29:
			// The reused dialog is stored again so the field refers to the one now showing.
			this.dialog = dialog;
			break;
		case 30:
			this.dialog = dialog;
			break;
		case 109:
            // Refreshes the cached dialog's text for the current directory and selected file.
            AlertDialog alert = (AlertDialog)dialog;
            alert.setMessage("不支持浏览文件"+pocApp.manager.chatStore.getPath()+"/"+pocApp.manager.chatStore.
             				 getItem(selectedIndex).name);
            break;
		default:
			// All other codes, including 32, are updated by DialogFactory.
			DialogFactory.updateDialog(dialogCode, dialog, pocApp.manager, this);
			break;
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
        pocApp.manager.currentScreen = "file_send";
		AppState.currentActivity = this;
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// onStart resets the reconnect count, and onStop sets it to 1.
		pocApp.manager.resetReconnectCount();
	}

	@Override
	public void onStop()
	{
		super.onStop();
        pocApp.manager.reconnectCount = 1;
	}

}
