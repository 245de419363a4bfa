/*
 * Holds the metadata for one media file. The nine-argument constructor takes every field directly.
 * The four-argument constructor reads a file on disk: it stamps the file's last-modified time,
 * writes a low-quality JPEG thumbnail under FileUtil.videoDir, sizes the file and picks a name.
 * Both constructors finish through assign. compareTo sorts the newest date first.
 */
package app.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import app.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MediaItem implements Comparable{
	public String name;
	public String category;
	public String kind;
	public String path;
	public String thumbnailPath;
	public String date;
	public String duration;
	public long size;
	public int mediaType;
	public boolean isPinned;
	public boolean isSelected;

	public final long getDateKey(){
		// Keeps the first ten characters of date and drops the dashes, so a "yyyy-MM-dd ..." value
		// becomes the number yyyyMMdd. A date shorter than ten characters throws
		// StringIndexOutOfBoundsException, and non-digit characters throw NumberFormatException.
		return Long.parseLong(date.substring(0, 10).replace("-", ""));
	}
	public final void assign(String name, String category, String kind, String path,
			String thumbPath, String date,
			String duration, long size, int mediaType){
		this.name = name;
		this.category = category;
		this.kind = kind;
		this.path = path;
		this.thumbnailPath = thumbPath;
		this.date = date;
		this.duration = duration;
		this.size = size;
		this.mediaType = mediaType;
		// An item starts pinned only when mediaType is 1, and each call to assign recomputes
		// isPinned.
		this.isPinned = mediaType == 1;
	}
	@Override
	public final int compareTo(Object paramObject){
		MediaItem itm = (MediaItem)paramObject;
		// The argument and receiver are swapped, so later dates sort first. Comparing the strings
		// works chronologically only for zero-padded "yyyy-MM-dd HH:mm:ss" values, like those
		// built below. A null date throws NullPointerException.
		return itm.date.compareTo(this.date);
	}
	public MediaItem(String name, String category,
			String kind, String path,
			String thumbPath, String date,
			String duration, long size,
			int mediaType){
		this.name = null;
		this.category = null;
		this.kind = null;
		this.path = null;
		this.thumbnailPath = null;
		this.date = null;
		this.duration = null;
		this.size = 0L;
		this.mediaType = 0;
		this.isPinned = false;
		this.isSelected = false;
		assign(name, category, kind, path, thumbPath, date, duration, size, mediaType);
	}
	// Constructor for new media items (generates thumbnails)
	public MediaItem(String path, String category, int mediaType, String hint){
		this.name = null;
		this.category = null;
		this.kind = null;
		this.path = null;
		this.thumbnailPath = null;
		this.date = null;
		this.duration = null;
		this.size = 0L;
		this.mediaType = 0;
		this.isPinned = false;
		this.isSelected = false;

		// The value from FileUtil.getFileName is used as the thumbnail file name, as the
		// video/image test and as the kind field.
		String extension = FileUtil.getFileName(path);
		String destPath = FileUtil.joinPath(FileUtil.videoDir, extension);
		File file = new File(path);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		// File.lastModified returns 0 for a missing file, which gives the epoch formatted in the
		// default time zone.
		String dateStr = fmt.format(new Date(file.lastModified()));
		Bitmap thumbnail = null;
		if(FileUtil.isVideoFile(extension)){
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try{
				retriever.setDataSource(path);
				Bitmap frame = retriever.getFrameAtTime();
				thumbnail = frame;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					// Release runs in finally so the retriever is freed even when setDataSource or
					// frame extraction throws.
					retriever.release();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// When no frame or bitmap could be read, no thumbnail is written, but thumbnailPath
			// still points at destPath.
			if(thumbnail != null){
				try(FileOutputStream fos = new FileOutputStream(destPath)){
					// Videos are compressed at JPEG quality 10 and images at quality 20.
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 10, fos);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}else{
			// Image file
			thumbnail = BitmapFactory.decodeFile(path);
			if(thumbnail != null){
				try(FileOutputStream out = new FileOutputStream(destPath)){
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 20, out);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}

		long fileSize = file.length();
		String itemName;
		if(hint != null){
			itemName = hint;
		}else{
			// With no hint, the name joins the file-name value and the byte size: a value X with
			// size 2048 gives X followed by "2048".
			itemName = (new StringBuilder()).append(extension).append(Long.valueOf(fileSize).toString()).toString();
		}
		// The duration is always "00:00" for items built this way.
		assign(itemName, category, extension, path, destPath, dateStr, "00:00", fileSize, mediaType);
	}
}
