/*
 * Holds four untyped slots whose contents depend on kind. The five-argument constructor and
 * inflate fill them with a root RelativeLayout, a list view, a header layout and a content group.
 * The int constructor fills them with collections instead, and ArrayLinkedVariables reads its
 * SolverVariable table through container.
 */
package app.solver;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import com.zaltatia.ipc.R;

public final class ListLayoutBinding
{
	public final int kind;
	public Object rootLayout;
	public Object listView;
	public Object headerLayout;
	public Object container;
	
	public ListLayoutBinding(RelativeLayout root, View systemDisplay, View systemContent, ViewGroup content, int mode)
	{
		kind = mode;
		rootLayout = root;
		listView = systemDisplay; 
		headerLayout = systemContent;
		container = content;
	}
	
	/**
	 * Inflates the layout without attaching it to a parent, then looks up the list and header
	 * views inside it. If either is absent it throws NullPointerException naming the resource, and
	 * the returned binding has kind 3.
	 */
	public static ListLayoutBinding inflate(LayoutInflater inflater)
	{
		final View storeSystemBase = inflater.inflate(2131492904, null, false);
		ListView systemDisplay = (ListView) l_2.Q(storeSystemBase, R.id.list);
		if (systemDisplay == null)
		{
			final String id = storeSystemBase.getResources().getResourceName(R.id.list);
			throw new NullPointerException("Missing required view with ID: ".concat(id));
		}
		LinearLayout systemContent = (LinearLayout) l_2.Q(storeSystemBase, R.id.layoutHeader);
		if (systemContent == null)
		{
			final String id = storeSystemBase.getResources().getResourceName(R.id.layoutHeader);
			throw new NullPointerException("Missing required view with ID: ".concat(id));
		}
		// The inflated root must be a RelativeLayout; it serves as both rootLayout and container.
		RelativeLayout root = (RelativeLayout) storeSystemBase;
		return new ListLayoutBinding(root, systemDisplay, systemContent, root, 3);
	}
	
	public final RelativeLayout getRootLayout()
	{
		switch(kind)
		{
			case 2: return (RelativeLayout) rootLayout;
			case 3: return (RelativeLayout) rootLayout;
			case 4: return (RelativeLayout) rootLayout;
			case 5: return (RelativeLayout) rootLayout;
			case 6: return (RelativeLayout) rootLayout;
			
			default: return (RelativeLayout) rootLayout;
		}
	}
	
	// Mode 1 holds lookup maps; every other mode holds solver pools and the variable table
	public ListLayoutBinding(int mode)
	{
		super();
		kind = mode;
		
		switch(kind)
		{
			case 1:
			{
				rootLayout = new androidx.collection.ArrayMap<>();
				listView = new SparseArray<>();
				headerLayout = new androidx.collection.LongSparseArray<>();
				container = new androidx.collection.ArrayMap<>();
			}
			break;
			default:
			{
				// Three pools of capacity 256 each, and a variable table of 32 entries indexed by
				// variable id.
				rootLayout = new androidx.core.util.Pools.SimplePool<>(256);
				listView = new androidx.core.util.Pools.SimplePool<>(256);
				headerLayout = new androidx.core.util.Pools.SimplePool<>(256);
				container = new SolverVariable[32];
			}
		}
	}
}
