package com.quarenor.backgrounds.plainbg;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Displays a grid of photo thumbnails. Clicking an entry opens the photo's
 * content activity; a context menu offers setting the photo as wallpaper
 * or sharing it.
 */
public class Gallery37559 extends AndromoActivity {

	/** Used to check if the parent activity is reachable **/
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

	/** Source mode for the index and picture **/
	int sourceMode = -1; 		

	/** Position of a selected entry; not used **/
	private int selectedIndex = -1;	

	/** The thumbnail RecyclerView **/
	protected RecyclerView recyclerView;

	/** Layout manager for the RecyclerView **/
	protected RecyclerView.LayoutManager layoutManager;

	/** Adapter for the RecyclerView **/
	PhotoAdapter adapter;		

	/** Item that was selected in the context menu **/
	private int selectedItemId;	

	/** Permission request code **/
	int permissionRequestCode;

	/** Flag for if wallpaper option should be hidden or shown **/
	private boolean wallpaperEnabled = !Capabilities.isWallpaperRestricted();

	/** Flag for if share option should be hidden or shown **/
	private boolean shareEnabled = false;

	/** Flag indicating that a wallpaper set request is in progress **/
	private boolean wallpaperSetPending = false; 

	/** BroadCast receiver that listens to changes in if the wallpaper changed **/
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

	/** Size of the thumbnails in the index **/
	private int thumbnailSize = 0;

	/** Span count of the RecyclerView **/
	private int spanCount = 0;

	/** Layout type of the RecyclerView (see LAYOUT_TYPE_ constants) **/
	private int layoutType = 1; 
	/**
	 * layoutType starts as LAYOUT_TYPE_GRID.
	 */
	private static final int LAYOUT_TYPE_LIST = 0;
	private static final int LAYOUT_TYPE_GRID = 1;

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#getActivityTypeForAnalytics()
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#getActivityTitleForAnalytics()
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString( com.quarenor.backgrounds.plainbg.R.string.Gallery37559_activity_title );
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#getHandleCustomWindowColor()
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#isDetailActivity()
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#getParentClassNamesArray()
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( com.quarenor.backgrounds.plainbg.R.array.activity_000_classes );
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#isToolbarEnabled()
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#isParentReachable()
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable( this, "material" );
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		setContentView( com.quarenor.backgrounds.plainbg.R.layout.photo_index_main );
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return super.onCreateOptionsMenu( menu );
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		return super.onOptionsItemSelected( item );
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Register a broadcast receiver to listen to wallpaper changes
		IntentFilter wallpaperFilter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
		// Registered here and unregistered in onDestroy. The two calls must stay paired, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		this.registerReceiver( this.wallpaperChangedReceiver, wallpaperFilter );

		// Only loaded while the field still holds its initial -1.
		if ( this.sourceMode == -1 ) {
			this.sourceMode = ConfigLoader.getSourceMode( Gallery37559.this );
		}

		// Set the activity title
		this.setToolbarTitle( com.quarenor.backgrounds.plainbg.R.string.Gallery37559_activity_title );

		// Initialize the recyclerView
		this.recyclerView = this.findViewById( com.quarenor.backgrounds.plainbg.R.id.recycler );

		if ( this.recyclerView != null ) {
			// Determine the span count and thumbnail size
			android.view.Display display = ((android.view.WindowManager)this.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay(); 
			// Start with a third of the shorter screen side. Portrait 1080x1920 gives min(360,
			// 640) = 360, and landscape 1920x1080 gives 360 as well.
			this.thumbnailSize = Math.min( display.getWidth() / 3 , display.getHeight() / 3 );
			this.spanCount = display.getWidth() / this.thumbnailSize;

			// Round the column count up when the width is not an exact multiple. Together with the
			// resize below, this keeps thumbnails no larger than the starting size while still
			// filling the width. Landscape gives 1920 / 360 = 5.33, which becomes 6 columns;
			// portrait gives 1080 / 360 = 3, which stays 3.
			if ( this.spanCount < display.getWidth() / (double)this.thumbnailSize ) {
				this.spanCount++;
			}

			// Spread the width evenly across the columns: 1920 / 6 = 320 in landscape, 1080 / 3 =
			// 360 in portrait. Any pixels left over by the integer division stay unused.
			this.thumbnailSize = display.getWidth() / this.spanCount;

			// Use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			this.recyclerView.setHasFixedSize( true );

			// Use the layout manager for the configured layout type
			switch( this.layoutType ) {
			// Values outside the LAYOUT_TYPE_ constants fall back to a list.
			case LAYOUT_TYPE_LIST:
				this.layoutManager = new LinearLayoutManager( this );
				break;
			case LAYOUT_TYPE_GRID:
				this.layoutManager = new GridLayoutManager( this, this.spanCount );
				break;
			default:
				this.layoutManager = new LinearLayoutManager( this );
			}

			this.recyclerView.setLayoutManager( this.layoutManager );

			// Attach the adapter to the RecyclerView to populate view panels
			this.adapter = new PhotoAdapter( this );

			// Spacing is added only in grid mode; list entries are drawn without it.
			if ( this.layoutType == LAYOUT_TYPE_GRID ) {
				this.recyclerView.addItemDecoration( new GridSpacingDecoration( this ) );
			}

			this.recyclerView.setAdapter( this.adapter );
		}

		// Check if an Ad layout exists, and display an Ad if it does
		AdHelper.showBanner(
			this, this.findViewById( com.quarenor.backgrounds.plainbg.R.id.contentAdLayout ) 
		);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister the wallpaper changed receiver
		this.unregisterReceiver( this.wallpaperChangedReceiver );
	}

	/**
	 * Adapter that supplies the thumbnail entries of the photo index.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		/** The context the adapter is created in **/
		private Context context; 

		/** A layout inflater used to turn xml definitions to panels **/
		private final LayoutInflater inflater;

		/** Cache used for thumbnails **/
		private ImageCache imageCache = null;

		/** Resource id of an array resource that contains file names **/
		int photoFilesArrayId = com.quarenor.backgrounds.plainbg.R.array.Gallery37559_photo_index_files;

		/** Resources used to access asset files **/
		Resources resources =  getResources();

		/** Array of file names/paths that point to photo assets **/
		String[] photoFiles = this.resources.getStringArray( this.photoFilesArrayId );

		/**
		 * Create the adapter with a reference to the context 
		 * used to load thumbnails.
		 */
		public PhotoAdapter( Context context ) {
			this.context = context;
			this.inflater = LayoutInflater.from( this.context );
			this.imageCache = ImageCache.getInstance( context );
		}

		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
		 */
		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
			View pane = LayoutInflater.from( parent.getContext() ).inflate( com.quarenor.backgrounds.plainbg.R.layout.index_grid_entry, parent, false );		
			return new PhotoViewHolder( pane );
		}

		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
		 */
		@Override
		public final void onBindViewHolder( RecyclerView.ViewHolder holder, final int position ) {

			// Get the view holder that contains a reference to the thumbnail image
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;		

			// Update view elements with items from the model
			if ( viewHolder != null ) {
				if( viewHolder.thumbnail != null ) {
					// Uses the same asset folder prefix as getAssetPath, so a thumbnail and the
					// photo shared or set as wallpaper for that position come from one folder.
					String path = "Gallery37559/gallery_350347_377824_37559/" + photoFiles[position];

					ThumbnailLoadTask loadTask = new ThumbnailLoadTask(
						viewHolder.thumbnail, path 
					);

					// Tag the thumbnail view with the path of the image it should show
					viewHolder.thumbnail.setTag( path );

					// Use the cached image right away if one is returned
					BitmapDrawable drawable = this.imageCache.getDrawable( path, loadTask );

					// On a cache hit the image is set at once and the tag is cleared. On a miss,
					// the path tag stays on the view.
					if ( drawable != null ) {
						viewHolder.thumbnail.setImageDrawable( drawable );
						viewHolder.thumbnail.setTag( null );
					}
				}
			}
		}

		/**
		 * The view holder is a view pattern that holds references to views
		 * inside a panels. Views are re-used for display purposes, minimizing
		 * view creation as much as possible.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			/**
			 * The view holder constructor prepares views for re-use for display purposes
			 * by connecting the view holder to an attached panel, then setting view item 
			 * listeners and inner element references on the view holder.
			 */
			public PhotoViewHolder( View view ) {
				super( view );

				// Set the onClick listener
				view.setOnClickListener( this );

				// Add the context menu if enabled
				if ( Gallery37559.this.wallpaperEnabled || Gallery37559.this.shareEnabled ) {
					// The menu listener is attached only when at least one action is enabled, so a
					// long press never opens a menu without items.
					view.setOnCreateContextMenuListener( this );
				}

				// Get the thumbnail image view of the panel
				this.thumbnail = view.findViewById( com.quarenor.backgrounds.plainbg.R.id.thumbnail );

				// Set the thumbnail image size
				if ( this.thumbnail != null ) {
					// Square thumbnails use the size computed in onCreate. LinearLayout params are
					// used, so the thumbnail is expected to sit in a LinearLayout.
					this.thumbnail.setLayoutParams( 
						new LinearLayout.LayoutParams( thumbnailSize, thumbnailSize )
					);
				}
			}

			/**
			 * Starts the content activity for the clicked entry.
			 */
			public final void onClick( View v ) {
				// May be RecyclerView.NO_POSITION (-1) if the holder is not bound. It is passed on
				// unchanged as index_position.
				int position = this.getAdapterPosition();

				try	{ 		
					// The class is looked up by name; if it is absent, the click does nothing.
					Class detailClass = Class.forName( "com.quarenor.backgrounds.plainbg.Gallery37559_Content" );
					Intent intent = new Intent( Gallery37559.this, detailClass ); 
					// If the content activity is already in the task, the activities above it are
					// closed and it receives this intent.
					intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ); 

					// Pass any index information to the detail activity
					intent.putExtra( "index_position", position );

					ContentLauncher.launch( Gallery37559.this, intent );
				}
				catch( ClassNotFoundException e ) {}
			}

			/**
			 * Builds the context menu with the wallpaper and share actions.
			 */
			@Override
			public final void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {

				// Get the position of the entry that 
				// the context menu was opened on
				final int id = this.getAdapterPosition();

				// Set the base context menu 
				menu.setHeaderTitle( com.quarenor.backgrounds.plainbg.R.string.photo_context_menu_title );

				// Add a wallpaper item, if the wallpaper config setting is true
				if ( wallpaperEnabled ) {
					// Groups 1 (wallpaper) and 3 (share) are matched by the switch in
					// onContextItemSelected. The item id carries the adapter position, not a
					// resource id.
					menu.add( 1, id, 0, com.quarenor.backgrounds.plainbg.R.string.photo_context_menu_wallpaper );
				}

				// Add a share item, based on if sharing is true
				if ( shareEnabled ) {
					menu.add( 3, id, 0, com.quarenor.backgrounds.plainbg.R.string.photo_context_menu_share );
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item ) {

		// Whether the selection was handled
		boolean used = true;
		final int id = item.getItemId();

		// The id is RecyclerView.NO_POSITION when the menu was built for a holder that was not
		// bound to a position. Such items go to the superclass.
		if ( id != RecyclerView.NO_POSITION ) {
			switch( item.getGroupId() ) {
			case 1:
				// Set the item as wallpaper
				if ( wallpaperEnabled ) {	

					// Store the request code and item id
					permissionRequestCode = 2;
					// Kept in a field because the permission result arrives later, in
					// onRequestPermissionsResult, which then sets this item as wallpaper.
					selectedItemId = id;

					int permissionCheck = ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE );

					if ( permissionCheck != PackageManager.PERMISSION_GRANTED ) {
						// When a rationale is due, the message is shown first, and the permission
						// is only requested after the positive button. The negative button closes
						// the dialog without a request.
						if ( ActivityCompat.shouldShowRequestPermissionRationale( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
							String message = getString( R.string.file_save_permission_request );
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

								/* (non-Javadoc)
								 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
								 */
								@Override
								public final void onClick( DialogInterface dialog, int which ) {
									switch ( which ) {
									case DialogInterface.BUTTON_POSITIVE : {
										// permissionRequestCode holds 2 here, the same value as
										// the literal below. Both must equal the case in
										// onRequestPermissionsResult, or this activity ignores the
										// grant.
										ActivityCompat.requestPermissions( Gallery37559.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode ); 
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE :						
										break;
									}
								}
							};

							new android.support.v7.app.AlertDialog.Builder( this ).setMessage( message ).setPositiveButton( android.R.string.ok, dialogClickListener ).setNegativeButton( android.R.string.cancel, dialogClickListener ).create().show();
						}
						else {
							ActivityCompat.requestPermissions( this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2 ); 
						}
					}
					else {
						// Permission is already granted, so the wallpaper is set without asking.
						setAsWallpaper( id );
					}
				}
			// The wallpaper case falls through into case 2, which only breaks, so the selection
			// counts as handled.
			case 2:
				break;
			case 3:
				// Share the image
				if ( shareEnabled ) {		
					Intent shareIntent = null;

					if ( shareEnabled ) {

						// Open a chooser for a share activity
						Intent intent = new Intent( Intent.ACTION_SEND );
						intent.setType( "image/jpeg" ); 

						// Add the image file as an attached resource item
						String path = getAssetPath( id );

						if ( path != "" ) {
							// The authority in this URI has to match the FileAssetProvider
							// declared for this app. The asset path after the slash names the file
							// to stream.
							intent.putExtra( Intent.EXTRA_STREAM, Uri.parse( "content://com.quarenor.backgrounds.plainbg.provider.FileAssetProvider/" + path ) );
							shareIntent = Intent.createChooser( intent, getString( com.quarenor.backgrounds.plainbg.R.string.share_using ) );
						}
					}

					// Start the share intent
					if( shareIntent != null ) {
						startActivity( shareIntent );
					}
				}
				break;
			default:
				used = super.onContextItemSelected( item );
			}
		}
		else {
			used = super.onContextItemSelected( item );
		}

		return used;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

		switch ( requestCode ) {
		// Request code 2 is the one used by the wallpaper action in onContextItemSelected.
		case 2: {
			// If request is canceled, result arrays are empty.
			if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
				setAsWallpaper( selectedItemId );
			}
			break;
		}
		default:
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	/**
	 * Returns an asset path for a photo using the selected id 
	 */	
	private String getAssetPath( int selectedId ) {
		String path = "";

		// Parse the string array containing asset path data
		String[] files = getResources().getStringArray( R.array.Gallery37559_photo_files );

		// Get the path of the file in the asset resource
		if ( files[selectedId] != "" ) {	
			path = "Gallery37559/gallery_350347_377824_37559/" + files[selectedId];
		}

		return path;
	}

	/**
	 * Returns string file path for a provided file with the specified file name and extension 
	 */
	private static String uniqueFilePath( String storagePath, String fileName, String fileExtension ) {
		String uniqueFileName = fileName + fileExtension;
		File photoFile = new File( storagePath, uniqueFileName );
		int count = 0;

		// Increment a counter until a unique file name is found
		while ( photoFile.exists() ) {
			// Appends 1, 2, ... before the extension until the name is free. With wallpaper.jpg
			// and wallpaper1.jpg present, this yields wallpaper2.jpg. The name is only free at the
			// moment of the check; nothing reserves it.
			uniqueFileName = fileName + ++count + fileExtension;
			photoFile = new File( storagePath, uniqueFileName );
		}

		// Create a file:// path for the file
		return "file://" + storagePath + File.separator + uniqueFileName;
	}

	/**
	 * Copies the content of the asset to the specified file.
	 */
	private static void copyAsset( AssetFileDescriptor assetDescriptor, File photoFile ) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream( assetDescriptor.createInputStream() );
			out = new BufferedOutputStream( new FileOutputStream( photoFile ) );

			// The write sits in the update clause of the for loop, so each chunk of up to 8192
			// bytes is written before the next read. A read of -1 marks the end of the asset.
			for ( int read = -1; ( read = in.read( buffer ) ) != -1; out.write( buffer, 0, read ) );
		} 
		catch ( IOException e ) {
			e.printStackTrace();
			// Rethrown after logging so the caller skips the media scan for a partial file.
			throw e;
		} 
		finally {
			try {
				if ( in != null ) in.close();
				// Closing the output flushes its buffered tail, so an error here also means an
				// incomplete file, and it is rethrown.
				if ( out != null ) out.close();
			} 
			catch(IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Copies the asset resource for a photo entry to a picture path, asks the media scanner
	 * to scan the file, then passes back the file Uri as a result.
	 */	
	private Uri prepareWallpaperUri( int selectedId, boolean showMessage ) {
		Uri photoUri = null;

		// Get the asset path of the photo
		final String path = getAssetPath( selectedId );

		if ( path != "" ) {			
			// Use the resource path to get the file name, store value
			Uri resourceUri = Uri.parse( path );
			if ( resourceUri != null ) {
				String fileName = resourceUri.getLastPathSegment();
				String extension = fileName.substring( fileName.lastIndexOf( "." ) );

				// With showMessage true, the copy is named wallpaper plus the asset's extension:
				// sea.png becomes wallpaper.png, then wallpaper1.png on the next copy. Otherwise
				// the asset's own name is kept.
				if ( showMessage == true ) {
					if ( fileName != null && !"".equals( fileName ) ) {
						extension = fileName.substring( fileName.lastIndexOf( "." ) );
						fileName = "wallpaper";
					} 
					else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				}
				else {
					if ( fileName != null && !"".equals( fileName ) ) {
						extension = fileName.substring( fileName.lastIndexOf( "." ) );
					} 
					else {
						fileName = "image";
						extension = ".jpg";
					}
				}

				// Compose a file object to be written
				File photoDirectory = null;

				// Discover the storage directory to be used
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
					photoDirectory = new File( 
						Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), File.separator + "PlainBG"
					);
				}
				else {
					photoDirectory = new File (
						Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "PlainBG"
					);
				}	

				if ( !photoDirectory.exists() ) {
					photoDirectory.mkdirs();
				}

				String photoPath = photoDirectory.getAbsolutePath();

				// Check if a non-null path exists
				if ( photoPath != null ) {		
					photoPath = uniqueFilePath( photoPath, fileName, extension );
				}

				File photoFile = null;

				if ( photoPath != null ) {	
					// The Uri is set before the copy, so it is returned even when the asset could
					// not be opened or copied. A failed copy is deleted, and setAsWallpaper checks
					// that the file exists before inserting it into the media store.
					photoUri = Uri.parse( photoPath );	

					if ( photoUri != null ) {
						photoFile = new File( photoUri.getPath() );
					}
				}

				// Save the result file from the asset
				if ( photoFile != null ) {
					// Get the asset as a descriptor
					AssetFileDescriptor descriptor = null;
					boolean assetFound = true;

					// Try to load the asset's file descriptor
					try {
						descriptor = getResources().getAssets().openFd( path );
					} 
					catch (IOException e1) {
						e1.printStackTrace();
						assetFound = false;
						if ( showMessage ) Toast.makeText( this, com.quarenor.backgrounds.plainbg.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}

					if ( assetFound == true && descriptor != null ) {
						// Copy the asset content to the target photo file
						try {
							copyAsset( descriptor, photoFile );

							// Tell the media scanner of the file creation
							sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri ) );
						} 
						catch (IOException ioException) {
							ioException.printStackTrace();
							// A partial copy is deleted so that it is not offered, and the failure is told
							photoFile.delete();
							if ( showMessage ) Toast.makeText( this, com.quarenor.backgrounds.plainbg.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
						}
					}
				}
			}
		}

		return photoUri;
	}

	/**
	 * Sets the selected index item as wallpaper, either directly through the
	 * WallpaperManager or by offering a chooser of apps that can attach the image.
	 */
	private void setAsWallpaper( int selectedId ) {
		Uri wallpaperUri = null;

		if ( wallpaperEnabled ) {

			// When the platform is older than Gingerbread and
			// WallpaperFallback.isWallpaperStreamAvailable() is false, the asset stream goes
			// straight to WallpaperManager.
			if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isWallpaperStreamAvailable() ) {
				String path = getAssetPath( selectedId );

				if ( path != "" ) {
					try {
						// Set as the path, then notify the user when complete
						this.wallpaperSetPending = true;
						// The pending flag is raised before setStream so that the
						// WALLPAPER_CHANGED broadcast shows the success toast. It is lowered again
						// on failure.
						try ( InputStream in = getResources().getAssets().open( path ) ) {
							WallpaperManager.getInstance( this ).setStream( in );
						}

						getActivityTitleForAnalytics();

					} 
					catch (IOException ioex) {
						this.wallpaperSetPending = false;
						Toast.makeText( this, com.quarenor.backgrounds.plainbg.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else if ( wallpaperEnabled ) {

				String path = getAssetPath( selectedId );

				if ( path != "" ) {
					boolean showMessage = wallpaperEnabled;

					// Copy the photo to a file and get its Uri
					Uri fileUri = prepareWallpaperUri( selectedId, showMessage );

					// Get an image file object from the uri
					File imageFile = new File( fileUri.getPath() );

					// Get the file path
					String imagePath = imageFile.getAbsolutePath();

					// Check if there is an image entry
					Cursor imageCursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] {MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {imagePath}, null );

					// Check if the cursor found a file
					if ( imageCursor != null && imageCursor.moveToFirst() ) {																
						// A row exists when the media scanner has already indexed the copied file,
						// and its content Uri is then built from the _ID.
						int id = imageCursor.getInt( imageCursor.getColumnIndex( MediaStore.MediaColumns._ID ));
						wallpaperUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );

						// Check if the file exists
					} 
					else if ( imageFile.exists() ) { 
						// Create a filename and empty image content
						ContentValues entryValues = new ContentValues();
						// Without a row, one is inserted with only the file path, which gives a
						// content Uri to pass with ACTION_ATTACH_DATA.
						entryValues.put( MediaStore.Images.Media.DATA, imagePath );

						// Add to the image path to the media store
						wallpaperUri = getContentResolver().insert (
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entryValues );
					}
					if ( imageCursor != null ) imageCursor.close();

					// Check if an existing file uri was found
					if ( wallpaperUri != null ) {
						// Create intent
						final Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );
						// ACTION_ATTACH_DATA lets the user pick an app that takes the image. This
						// branch never sets wallpaperSetPending, so no success toast follows it.
						intent.setDataAndType( wallpaperUri, "image/*" );
						intent.putExtra( "mimeType", "image/*" );						

						// Open a chooser for the device to select an image app that can set wallpaper
						Intent chooserIntent = Intent.createChooser( intent, getString( com.quarenor.backgrounds.plainbg.R.string.set_as_chooser_title ) );
						chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

						getActivityTitleForAnalytics();

						try {
							// Start the chooser to attach the uri to an external application such as wallpaper
							startActivity( chooserIntent );

							// Check if ACTION_ATTACH_DATA is un-resolvable by any receiver
						} 
						catch ( ActivityNotFoundException e ) {

							// If an app picker can be shown, allow the user to set wallpaper
							if ( WallpaperFallback.hasPicker() ) {
								// Reached only when no activity resolves the chooser intent.
								WallpaperFallback.showPicker( this );

								// Otherwise, set the wallpaper directly from the asset
							} 
							else {
								try {
									if ( path != "" ) {
										try {
											// Set as the path, then notify the user when complete
											this.wallpaperSetPending = true;
											try ( InputStream in = getResources().getAssets().open( path ) ) {
												WallpaperManager.getInstance( this ).setStream( in );
											}

											getActivityTitleForAnalytics();

										} 
										catch (IOException ioex) {
											this.wallpaperSetPending = false;
											Toast.makeText( this, com.quarenor.backgrounds.plainbg.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
										}
									}
								} 
								catch ( NullPointerException e1 ) {}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Wallpaper set receiver, which listens to the WALLPAPER_CHANGED broadcast
	 * to detect state changes
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public final void onReceive( Context context, Intent intent ) {

			// Notify the user when the wallpaper finishes set/loading
			if ( Gallery37559.this.wallpaperSetPending ) {
				// WALLPAPER_CHANGED fires for any wallpaper change on the device. The pending flag
				// limits the toast to changes this activity started through setStream.
				Toast.makeText( context, com.quarenor.backgrounds.plainbg.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
				Gallery37559.this.wallpaperSetPending = false;
			}	
		}
	}
}
