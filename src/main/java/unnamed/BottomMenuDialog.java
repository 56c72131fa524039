package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gifteka.R;

import java.util.ArrayList;

/**
 * Bottom menu dialog fragment class
 */
public class BottomMenuDialog extends BaseDialogFragment<BottomMenuDialog.OnMenuItemSelectedListener> implements MenuAdapter.OnMenuItemClickListener {


	/**
	 * Represents listener notified when menu item was selected from bottom menu
	 *
	 */
	public interface OnMenuItemSelectedListener {
		/**
		 * Notifies listener when menu item was selected
		 *
		 * @param requestCode is request code identifier for fragment
		 * @param extraData extra dialog data
		 * @param item selected menu item
		 */
		void onMenuItemSelected(int requestCode, Bundle extraData, BottomMenuItem item);
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                      Implemented Interfaces
//----------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(BottomMenuItem menuItem) {
		// The listener is notified before the dialog is dismissed.
		getListener().onMenuItemSelected(getRequestCode(), getExtras(), menuItem);
		BottomMenuDialog.this.dismiss();
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                           Lifecycle methods
//----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Passing getTheme applies the fragment's theme to the sheet.
		final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(),getTheme());
		Bundle args = getArguments();
        
        // The root of bottom_menu must be a RecyclerView, or this cast throws.
        RecyclerView bottomListView = (RecyclerView) View.inflate(getContext(),R.layout.bottom_menu, null);
        bottomListView.setLayoutManager(new LinearLayoutManager(getContext()));
        MenuAdapter adapter = new MenuAdapter(getContext(),this);
        // Items are read from the key written in BottomMenuDialogBuilder.build. Without that key,
        // null is passed to setItems.
        adapter.setItems(args.<BottomMenuItem>getParcelableArrayList("PARAM_ITEMS"));
	    bottomListView.setAdapter(adapter);

		dialog.setContentView(bottomListView);
		return dialog;
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                          Inner builder class
//----------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Class for building bottom menu dialog using builder pattern
	 */
	public static class BottomMenuDialogBuilder extends BaseDialogBuilder<BottomMenuDialogBuilder> {
		/** List of menu items */
		final ArrayList<BottomMenuItem> items;

		/**
		 * Constructor of dialog builder
		 *
		 * @param context context
		 */
		public BottomMenuDialogBuilder(Context context) {
			super(context);
			// Items keep the order of the addItem calls, and the menu shows them in that order.
			items = new ArrayList<>();
		}

//----------------------------------------------------------------------------------------------------------------------------------------------

		/**
		 * Adds item to bottom menu dialog
		 *
		 * @param itemId item id
		 * @param title item title
		 * @param iconResId icon resource id, may be null
		 * @return {@link BottomMenuDialogBuilder} object
		 */
		public BottomMenuDialogBuilder addItem(int itemId, String title, Integer iconResId) {
			// The icon may be null. BottomMenuItem parcels it with writeValue and the adapter then
			// clears the drawable.
			items.add(new BottomMenuItem(itemId, title,iconResId));
			return self();
		}
//----------------------------------------------------------------------------------------------------------------------------------------------

		public BottomMenuDialog build() {
			// The items are stored under the key onCreateDialog reads.
			arguments.putParcelableArrayList("PARAM_ITEMS", items);
			return createFragment(BottomMenuDialog.class);
		}


	}
}
