/*
 * Adapts a list of strings to rows. Each row inflates the given layout and writes the string at
 * its position into the text view with the given id.
 */
package tv.galnotec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WoboListAdapter extends BaseAdapter {

	private Context mContext;
	private int mLayoutResource;
	private int mViewResource;
	private List<String> mData;

	public WoboListAdapter(Context context,	int layoutResource, int viewResource, List<String> data) {
		super();
		mContext = context;
		mLayoutResource = layoutResource;
		mViewResource = viewResource;
		mData = data;
	}

	@Override
	public int getCount() {
		// Reads the size of the list exactly as it was passed in.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Null is returned for every position, so callers must read strings from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// reused; with a null parent, the root element's layout params are not applied.
		convertView = LayoutInflater.from(mContext).inflate(mLayoutResource,null);
        // The layout must contain a TextView with this id, or setText throws.
        TextView textView = (TextView)convertView.findViewById(mViewResource);
        textView.setText(mData.get(position));
		return convertView;
	}

}
