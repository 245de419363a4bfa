/*
 * Keeps one shared list of Chapter entries grouped by DeviceInfo and serves it in fixed-size
 * pages. paginate sets the page size, picks the page that holds the current first page item, and
 * renumbers sortOrder to match list positions. getPage fills the reused pageItems buffer with that
 * page's slice of the list.
 */
package app.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PagedChannelList {
    public static final PagedChannelList instance = new PagedChannelList();
    public int pageSize;
    public int pageIndex = -1;
    public ArrayList<Chapter> items = new ArrayList<>();
    public ArrayList<Chapter> pageItems = new ArrayList<>();

    /**
     * Replaces a device's chapters with new ones, one per channel numbered 0 to channelNumber - 1,
     * placed at the front of the list.
     */
    public final void updateGroup(DeviceInfo book) {
        ArrayList<Chapter> oldChannels = new ArrayList<>();
        for (Chapter ch : items) {
            if (book.deviceId.equals(ch.book.deviceId)) {
                oldChannels.add(ch);
            }
        }
        items.removeAll(oldChannels);
        ArrayList<Chapter> newChannels = new ArrayList<>();
        for (int i = 0; i < book.channelNumber; i++) {
            Chapter ch = new Chapter(book, i);
            ch.sortOrder = i;
            newChannels.add(ch);
        }
        items.addAll(0, newChannels);
    }

    /**
     * Returns each distinct device once, in first-seen order.
     */
    public final List<DeviceInfo> getGroups() {
        ArrayList<DeviceInfo> result = new ArrayList<>();
        for (Chapter ch : items) {
            if (!result.contains(ch.book)) {
                result.add(ch.book);
            }
        }
        return result;
    }

    public final List<Chapter> getPage() {
        int p = pageIndex * pageSize;
        // Returns null past the end of the list. Otherwise the returned list is pageItems itself,
        // which the next call overwrites.
        if (p >= items.size()) return null;
        int s = items.size() - p;
        if (s > pageSize) s = pageSize;
        if (s > 0) {
            pageItems.clear();
            pageItems.addAll(items.subList(p, p + s));
            return pageItems;
        } else {
            return null;
        }
    }

    public final boolean hasNextPage() {
        // The page count is rounded up; for example, 7 items in pages of 3 give 3 pages.
        int count = items.size() / pageSize + (items.size() % pageSize == 0 ? 0 : 1);
        return pageIndex < count - 1;
    }

    public final void selectItem(Chapter ch) {
        // Only when each page holds a single item does the item's list index equal its page index.
        if (pageSize != 1) return;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == ch) {
                pageIndex = i;
                break;
            }
        }
        pageItems.clear();
        pageItems.add(ch);
    }

    /**
     * Sorts both lists in place by Chapter's natural order before printing.
     */
    public final void dump() {
        Collections.sort(items);
        Collections.sort(pageItems);

        for (Chapter c : items) {
            System.out.printf("-----%s_%d at %d", c.book.deviceId, c.pageIndex, c.sortOrder);
        }
    }

    public final List<Chapter> paginate(int itemsPerPage) {
        pageSize = itemsPerPage;

        if (pageItems.size() > 0) {

            // Find the item's 1-based position and round up to its page. For example, index 4 with
            // 3 per page gives position 5, page 2 and pageIndex 1.
            int i = items.indexOf(pageItems.get(0));
            i++;
            int j = i / itemsPerPage + (i % itemsPerPage == 0 ? 0 : 1);
            pageIndex = j - 1;
        } else {
            pageIndex = 0;
        }

        getPage();

        for (int i = 0; i < items.size(); i++) {
            Chapter b = items.get(i);
            b.sortOrder = i;
        }
        return pageItems;
    }



}
