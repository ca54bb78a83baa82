/*
 * Supplies eight fixed menu labels to a list, one row per label, using the position as the item
 * id. getView inflates menu_single_row only when no recycled view is given and always resets the
 * label, so a reused row shows its new position's text.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.midaza.probuddy.R;

public class MenuAdapter extends BaseAdapter{

	Context context;

	String[] menuItems = { "My Profile", "My Hub", "Rate us","Share", "Customer Support",
			"Privacy Policy", "Settings", "Logout" };
	
	LayoutInflater inflater;

	private int selectedIndex = 0;

	public MenuAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string itself.
		return menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflating with a null parent ignores the layout parameters on the row's root
			// element.
			convertView = inflater.inflate(R.layout.menu_single_row, null);
		}

		TextView menuText = (TextView) convertView.findViewById(R.id.menu_text);
		menuText.setText(menuItems[position]);

		return convertView;
	}

}
