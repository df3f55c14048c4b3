/*
 * Shows the image assets listed in a string-array resource as a grid of square thumbnails. Tapping
 * a cell opens a detail viewer at that index, and a long press opens a context menu whose
 * wallpaper entry leads to applyWallpaper. That path first checks the storage-write permission,
 * may show a rationale dialog, and resumes in onRequestPermissionsResult using the position kept
 * in selectedItemId. applyWallpaper either streams the asset straight into WallpaperManager or
 * copies it into the public Pictures folder, finds or adds its MediaStore row and offers an
 * attach-data chooser. A receiver registered in onCreate and removed in onDestroy reports success
 * only while wallpaperPending is set.
 */
package com.quarenor.backgrounds.plainbg;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery37127 extends AndromoActivity
{
	/**
	 * Static, so one checker serves every instance; isParentReachable hands it this activity and a
	 * fixed key.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
	PhotoAdapter adapter;
	/**
	 * Request code passed by the rationale dialog's OK button; it is set to 2 first so the result
	 * reaches case 2 of onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Adapter position of the photo picked for wallpaper, stored before the permission request so
	 * the asynchronous grant can still apply the right image.
	 */
	private int selectedItemId;

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
    public String[] getParentClassNamesArray()
    {
    	// Class names come from a string-array resource rather than being written in code.
    	return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	protected boolean isToolbarEnabled()
    {
        return true;
    }

	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * -1 marks "not loaded yet"; onCreate fills it from ConfigLoader only in that case.
	 */
	int displayMode = -1;
	private int lastPosition = -1;
	/**
	 * Read once when the activity is constructed; it gates the wallpaper menu entry, the
	 * context-menu listener and applyWallpaper itself.
	 */
	private boolean wallpaperEnabled = !Capabilities.isWallpaperRestricted();
	/**
	 * While this is false the share entry is not added, so the holder's context-menu listener
	 * depends on wallpaperEnabled alone.
	 */
	private boolean shareEnabled = false;
	/**
	 * Set true just before a direct WallpaperManager.setStream and cleared on failure or by the
	 * receiver, so the success toast appears once and only for a change this screen started.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		/**
		 * The wallpaper-changed broadcast also arrives for changes made elsewhere; the pending
		 * flag filters those out.
		 */
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// True means the item was consumed; only unknown groups or items without a position defer
		// to the superclass.
		boolean result = true;
		// onCreateContextMenu stores the adapter position as the item id and the action as the
		// group id, so both are recovered here.
		final int id = item.getItemId();
		// An item with no adapter position is passed to the superclass unchanged.
		if (id != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						// Both values are saved before the permission check because the grant may
						// arrive later in onRequestPermissionsResult, which reads selectedItemId.
						pendingRequestCode = 2;
						selectedItemId = id;
						// With the permission already granted the wallpaper is applied at once,
						// with no dialog.
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									// Android calls this Listener if the user clicks one of the two buttons on
									// the Permission Explanation dialog.
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											// The user clicked the OK button.
											case DialogInterface.BUTTON_POSITIVE:
												// The Cancel button shares this listener but has no
												// case, so cancelling just closes the dialog.
												ActivityCompat.requestPermissions(Gallery37127.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
												return;
										}
									}
								};

								new android.support.v7.app.AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener)
										.create()
										.show();
							} else {
								// Same request code 2 as the rationale path, so both routes end in
								// the same result case.
								ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							applyWallpaper(selectedItemId);
						}
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled)
					{
						Intent shareIntent = null;

						// Check preconditions again
						if (shareEnabled)
						{
							// Prepare an Intent
							shareIntent = new Intent(Intent.ACTION_SEND);
							// The MIME type is always JPEG, whatever extension the asset has.
							shareIntent.setType("image/jpeg");

							// Get asset path
							final String assetPath = getAssetPath(id);

							// Add the file as an attachment
							if (assetPath != "")
							{
								// The provider path is the asset path relative to the assets root,
								// for example a file "a.jpg" becomes
								// ".../FileAssetProvider/Gallery37127/gallery_350347_377824_37127/a.jpg".
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quarenor.backgrounds.plainbg.provider.FileAssetProvider/" + assetPath));
								// Wrapping in a chooser makes the system list every app that
								// accepts the image.
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else
							{
								shareIntent = null;
							}
						}
						
						// Fire the intent
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
	{
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			@Override
			public void onClick(View v)
			{
				// Get adapter position (the index of the item) that has been selected.
				final int position = getAdapterPosition();
				// 'position' carries an index number (0,1,2, ..) which will be used to configure the photo viewer to display the right photo.

				try
				{
					// Look up the detail activity class by name
					Class<?> activityClass = Class.forName("com.quarenor.backgrounds.plainbg.Gallery37127_Content");

					// The detail class is found by name at run time; if it is absent the
					// ClassNotFoundException is swallowed and the tap does nothing.
					Intent detailActivity = new Intent(Gallery37127.this, activityClass);

					// Prevents multiple photo viewers are being opened.
					detailActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// FLAG_ACTIVITY_CLEAR_TOP (set just above) plus this extra means an existing
					// viewer is reused and shown at the new index.
					detailActivity.putExtra("index_position", position);
					ContentLauncher.launch(Gallery37127.this, detailActivity);
				}
				catch (ClassNotFoundException ignore)
				{
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info)
			{
				// The position goes in as the menu item id so onContextItemSelected knows which
				// photo was chosen.
				final int position = getAdapterPosition();
				
	            // set menu title
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            
	            // set menu items
	    		if (wallpaperEnabled) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

	    		// Group ids 1 and 3 must match the cases in onContextItemSelected.
	    		if (shareEnabled) menu.add(3, position, 0, R.string.photo_context_menu_share);
			}

			public PhotoViewHolder(View v)
			{
                super(v);
				// Taps always open the viewer; the long-press menu is attached only when at least
				// one of its actions is enabled.
				v.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled)
				{
					v.setOnCreateContextMenuListener(this);
				}

				// thumbSize is read here, so onCreate must compute it before the adapter creates
				// any holder, which it does by setting the adapter last.
				thumbnail = v.findViewById(R.id.thumbnail);
	                if (thumbnail != null) {
	                    android.widget.LinearLayout.LayoutParams layoutParams =
	                    new android.widget.LinearLayout.LayoutParams(thumbSize, thumbSize);
	                    thumbnail.setLayoutParams(layoutParams);
	                }
			}
		}

		/**
		 * This list drives the count and thumbnails, while getAssetPath reads
		 * R.array.Gallery37127_photo_files; both are indexed by the same position, so their
		 * entries must be in the same order.
		 */
		int fileListRes = R.array.Gallery37127_photo_index_files;
		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;

		public PhotoAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
		}

		/**
		 * Field initializers run before the constructor body and use the outer activity's
		 * resources, loading the file list once per adapter.
		 */
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(fileListRes);

		@Override
		public final int getItemCount()
		{
			return (fileNames.length);
		}

		@Override
		public final void onBindViewHolder(final PhotoViewHolder viewHolder, final int position)
		{
			if (viewHolder != null)
			{
				if (viewHolder.thumbnail != null)
				{
					// Asset paths are relative to the assets root, under a fixed gallery folder.
					String assetPath = "Gallery37127/gallery_350347_377824_37127/" + fileNames[position];

					// Load image from assets
			        final ThumbnailLoadTask loadTask = new ThumbnailLoadTask(viewHolder.thumbnail, assetPath);
			        // The asset path is tagged on the view before the cache is asked; when the
			        // cache returns a drawable at once it is shown and the tag cleared, otherwise
			        // the load task was handed to the cache.
			        viewHolder.thumbnail.setTag(assetPath);

			        BitmapDrawable bitmapDrawable = imageLoader.getDrawable(assetPath, loadTask);
			        if (bitmapDrawable != null) {
			        	viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
			        	viewHolder.thumbnail.setTag(null);
			        }
				}
			}
		}

		@Override
		public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches the row itself; the parent only
			// supplies layout parameters.
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(v);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Filled in onCreate from the display size; the holders use it as both width and height.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout and its spacing decoration, 0 a list.
	 */
	private int layoutType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Register the broadcast receiver for wallpaper change events.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and removed in onDestroy; each onCreate must be matched by one
		// unregister or the receiver leaks.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Determine the correct display mode
		if (displayMode == -1)
		{
			displayMode = ConfigLoader.getSourceMode(this);
		}

		setToolbarTitle(R.string.Gallery37127_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			// Example for 1080x1920: min(360, 640) = 360, ceil(1080/360) = 3 columns, thumbSize =
			// 1080/3 = 360. For 1920x1080: min(640, 360) = 360, ceil(5.33) = 6 columns, thumbSize
			// = 1920/6 = 320, so the cells fill the width exactly.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        
	        // Calculate the size of a thumbnail
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
          double realColumnCount = Math.ceil((double)display.getWidth()/thumbSize);
    		columnCount = (int) realColumnCount;
    		thumbSize = display.getWidth()/columnCount;

	        // Setup the layout manager
	        recyclerView.setHasFixedSize(true);
	        switch (layoutType) {
	            // Use list layout
	            case 0:
	            	layoutManager = new LinearLayoutManager(this);
	                break;
	            // Use grid layout
	            case 1:
	            	layoutManager = new GridLayoutManager(this, columnCount);
	                break;
	            // Default to a list layout
	            default:
	            	layoutManager = new LinearLayoutManager(this);
	        	}
	        	recyclerView.setLayoutManager(layoutManager);
			
			// Created only after thumbSize is final, since holders read it when built.
			adapter = new PhotoAdapter(this);

			 // Add spacing for grid layout
            if (layoutType == 1) {
            	recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

			recyclerView.setAdapter(adapter);
		}
		
		// Setup and configure the advertisement
		LinearLayout content = findViewById(R.id.contentAdLayout);
		// The banner goes into the layout's ad container whether or not the recycler was found.
		AdHelper.showBanner(this, content);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy()
	{
		// Removes the receiver registered in onCreate.
		super.onDestroy();

		// Unregister broadcast receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed()
    {
		super.onBackPressed();
    }

	/**
	 * Returns null when the position has an empty asset entry. Otherwise it takes the name after
	 * the last slash, keeps its extension, renames the base to "wallpaper" when asked, and copies
	 * the asset to a free name under Pictures/PlainBG.
	 */
	private Uri copyAssetToPictures(int position, boolean wallpaper)
	{
		Uri photoUri = null;
		File photoFile = null, directoryFile;
		String filename = "image";

		// Get asset path
		String assetPath = getAssetPath(position);

		if (assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null)
			{
				filename = assetUri.getLastPathSegment();
				// The extension keeps its dot: "a.jpg" gives ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));
				if (wallpaper)
				{
					if (filename !=null && !"".equals(filename))
					{
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else
				{
					if (filename == null || "".equals(filename))
					{
						filename = "image";
						extension = ".jpg";
					}
				}

				// API 8 and up provides the public Pictures directory; older systems build the
				// same path from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "PlainBG");
				}
				else
				{
					directoryFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "PlainBG");
				}

				if (!directoryFile.exists())
				{
					directoryFile.mkdirs();
				}
	
				String targetPath = directoryFile.getAbsolutePath();
				if(targetPath != null){
					// A counter is appended when needed, so earlier copies are never overwritten.
					targetPath = uniqueFilePath(targetPath, filename, extension);
				}
				

				if (targetPath != null)
				{
					photoUri = Uri.parse(targetPath);
					if (photoUri != null)
					{
						photoFile = new File(photoUri.getPath());
					}
				}

				if (photoFile != null)
				{
					try
					{
						// After a successful copy the media-scan broadcast lets MediaStore pick up
						// the new file, which applyWallpaper then queries.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
						copyStream(assetFd, photoFile);

						// Update media scanner.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A partial copy is deleted so that it is not offered, and the failure is told.
						photoFile.delete();
						if (wallpaper)
						{
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}

		return photoUri;
	}
	
	/**
	 * Returns "" when the entry for this position is empty; every caller checks for that before
	 * using the path.
	 */
	private String getAssetPath(final int position) {
		String result = "";
		String[] files = getResources().getStringArray(R.array.Gallery37127_photo_files);
		if (files[position] != "")
		{
			result = "Gallery37127/gallery_350347_377824_37127/" + files[position];
		}
		return result;
	}

	// Appends a counter to the base name until no file of that name exists.
	private static String uniqueFilePath(String path, String baseName, String ext)
	{
		// Example: with wallpaper.jpg present the loop tries wallpaper1.jpg, then wallpaper2.jpg,
		// and stops at the first unused name.
		int n = 0;
		String name = baseName + ext;
		File file = new File(path, name);
		while (file.exists())
		{
			n++;
			name = baseName + n + ext;
			file = new File(path, name);
		}

		return "file://" + path + File.separator + name;
	}

	private static void copyStream(AssetFileDescriptor assetFd, File file) throws IOException
	{
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		OutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try
		{
			// Copies in 8192-byte chunks until read returns -1 at end of stream; only the n bytes
			// actually read are written.
			byte[] buffer = new byte[8192];
			int n;
			inputStream = assetFd.createInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			while ((n = bufferedInputStream.read(buffer)) != -1)
			{
				bufferedOutputStream.write(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Closing the buffered wrappers also closes the streams beneath them and flushes
			// pending output; a close failure is rethrown like a copy failure.
			try
			{
				if (bufferedInputStream != null)
				{
					bufferedInputStream.close();
				}
				if (bufferedOutputStream != null)
				{
					bufferedOutputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * On systems before Gingerbread that lack the stream fallback it writes the asset directly
	 * with WallpaperManager; otherwise it copies the asset, gives it a MediaStore content URI and
	 * asks the user which app should set it.
	 */
	private void applyWallpaper(int id)
	{
		// Set the image as the wallpaper.
		Uri photoUri = null;

		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isWallpaperStreamAvailable())
			{
				// Get asset path
				String assetPath = getAssetPath(id);
				
				if (assetPath != "")
				{
					try
					{
						// Set before the call so the wallpaper-changed broadcast triggered by
						// setStream finds it true and shows the success toast.
						wallpaperPending = true;
						try (InputStream inputStream = getResources().getAssets().open(assetPath))
						{
							WallpaperManager.getInstance(this).setStream(inputStream);
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (wallpaperEnabled)
				{
					File file = null;
					String path = null;
					ContentResolver cr = getContentResolver();
					Cursor cursor = null;
					Intent intent = null;
					String mimeType = null;
					Intent chooser = null;

					// Get asset path
					String assetPath = getAssetPath(id);
					if (assetPath != "")
					{
						// The copy is named "wallpaper" because wallpaperEnabled is true here.
						Uri fileUri = copyAssetToPictures(id, wallpaperEnabled);
						file = new File(fileUri.getPath());
						path = file.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column equals the copied
						// file's path.
						cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										  new String[] {MediaStore.Images.Media._ID},
										  MediaStore.Images.Media.DATA + "=? ",
										  new String[] {path},
										  null);

						// A found row gives a content URI from its id; with no row but a present
						// file a new row is inserted holding just the path.
						if ((cursor != null) && (cursor.moveToFirst()))
						{
							int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							final int imageId = cursor.getInt(idx);
							photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						}
						else if (file.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
						{
							cursor.close();
						}

						if (photoUri != null)
						{
							// ACTION_ATTACH_DATA with an image type lets the user pick which app
							// uses the picture, such as a wallpaper or contact setter.
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							mimeType = "image/*";
							intent.setDataAndType(photoUri, mimeType);
							intent.putExtra("mimeType", mimeType);
							chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app start in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							
							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e)
							{
								// When no app handles the chooser, the platform picker is tried
								// first, then a direct setStream as on older systems.
								if (WallpaperFallback.hasPicker())
								{
									WallpaperFallback.showPicker(this);
								}
								else try
								{
									if (assetPath != "")
									{
										try
										{
											wallpaperPending = true;
											try (InputStream inputStream = getResources().getAssets().open(assetPath))
											{
												WallpaperManager.getInstance(this).setStream(inputStream);
											}
											getActivityTitleForAnalytics();
										}
										catch (IOException ie)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e0)
								{
								}
							}
						}
					}
				}
			}
		}
	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        switch (requestCode) {
	            // Code 2 is the one used by both permission requests; a denial does nothing and
	            // the saved selectedItemId simply goes unused.
	            case 2:
		    	// If request is cancelled, the result arrays are empty.
	            	if (grantResults.length > 0
      	                      && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        applyWallpaper(selectedItemId);
	          } 
	            break;
	            default: 
	            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
		    
	    }

	@Override
    protected String getActivityTitleForAnalytics()
    {
    	// The analytics title is the same string resource as the toolbar title.
    	return getString(R.string.Gallery37127_activity_title);
    }
}
