/*
 * Shows service request entries as list rows by inflating feed_item and filling title, description
 * and time from the desc, comments and date keys of each map. Rows are filled only when feedType
 * is 3; for any other type getView returns convertView unchanged, which is null when no row is
 * being recycled. getItem and getItemId both return the position, not the map.
 */
package app.dealer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Custom Adapter for loading blog feed
 * 
 */
public class FeedAdapter extends BaseAdapter 
{
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so each new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    int rowStyle = 1;
    int feedType;
    
    public FeedAdapter(Activity activity, ArrayList<HashMap<String, String>> items, int feedType) 
    {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        this.feedType = feedType;
    }

    public int getCount() 
    {
        return items.size();
    }

    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;

	// feed type 3 shows the service request rows
	if(feedType == 3)
	{
	
		// A recycled row is reused, and its three text fields are overwritten below, so no values
		// from an earlier position remain in them.
		if(convertView==null)
            vi = inflater.inflate(R.layout.feed_item, null);

		TextView titleView = (TextView)vi.findViewById(R.id.title);
		TextView descriptionView = (TextView)vi.findViewById(R.id.description);
		TextView timeView = (TextView)vi.findViewById(R.id.time);
		ImageView imageView = (ImageView)vi.findViewById(R.id.image);
		HashMap<String, String> feed = new HashMap<String, String>();
		// The image view is hidden on every bind because service request rows show no picture.
		imageView.setVisibility(View.GONE);
		feed = items.get(position);
		titleView.setText(feed.get("desc"));
		descriptionView.setText(feed.get("comments"));
		timeView.setText(feed.get("date"));
	}
        return vi;
    }
    
}
