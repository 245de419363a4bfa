/*
 * Represents one numbered page of a DeviceInfo. It builds that page's thumbnail file path and a
 * display label, and it orders pages by the mutable sortOrder field.
 */
package app.device;

import app.util.FileUtil;

import java.util.Locale;

public final class Chapter implements Comparable{
	public DeviceInfo book;
	public int pageIndex;
	public int sortOrder;

	public Chapter(DeviceInfo info, int pageIndex){
		this.book = info;
		this.pageIndex = pageIndex;
		this.sortOrder = -1;
	}
	public final String getFilePath(){
		String key = DeviceInfo.formatKey(book.deviceId, pageIndex);
		return FileUtil.thumbDir + key;
	}
	@Override
	public final int compareTo(Object paramObject){
		// Subtracting the two values gives ascending sortOrder; a new Chapter has -1 until a
		// caller sets it.
		return sortOrder - ((Chapter)paramObject).sortOrder;
	}
	public final String getLabel(){
		// The one-based page number is zero-padded to two digits, so alias "Cam" with pageIndex 2
		// gives "Cam(CH03)".
		return String.format(Locale.ENGLISH, "%s(CH%02d)", book.alias, (pageIndex + 1));
	}
}
