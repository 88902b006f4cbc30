/*
 * An array adapter over Speaker items that only passes its context and layout resource to
 * ArrayAdapter and adds no behavior.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.content.Context;
import android.widget.ArrayAdapter;

import kr.dorlatra.encoreseoul2014.model.Speaker;

public class SessionViewAdapter extends ArrayAdapter<Speaker> {

	/**
	 * See {@link android.widget.ArrayAdapter#ArrayAdapter(Context, int)}
	 * 
	 * @param context
	 *            The current context.
	 * @param resource
	 *            The resource ID for a layout file containing a TextView to use when instantiating views.
	 */
	public SessionViewAdapter(Context context, int resource) {
		super(context, resource);
	}
}
