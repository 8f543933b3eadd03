/*
 * A bottom-anchored dialog that lists a MaterialMeta's filter words. Tapping an entry with
 * children swaps in a second list of those children, under a title bar whose back button returns
 * to the first list. Tapping a leaf dismisses the dialog. One FilterAdapter class backs both
 * lists; it picks a top, middle or bottom background per row and shows an arrow on rows that have
 * children.
 */
package com.ap.x.t.d.dislike;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ap.x.t.ipc.BaseDialog;
import com.ap.x.t.ipc.NodeInfo;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.util.ResourceUtils;
import com.ap.x.t.ipc.util.ScreenUtils;
import com.ap.x.t.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public final class DislikeDialog extends BaseDialog {

	public interface DislikeCallback{

	}

	/**
	 * Must be set before onCreate runs, which builds the first list from its filterWords and
	 * passes it to bindConfig.
	 */
	public MaterialMeta dislikeInfo;

	public DislikeDialog(Context context) {
		super(context);
	}

	@Override
	public final int getLayoutId() {
		// The layout is found by resource name at runtime through ResourceUtils.
		return ResourceUtils.getLayoutId(getContext(), "ap_x_t_dislike_dialog_layout");

	}

	@Override
	public final int[] getIds() {
		return new int[]{
				ResourceUtils.getId(getContext(), "ap_x_filer_words_lv"),
				ResourceUtils.getId(getContext(), "ap_x_filer_words_lv_second"),
		};
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both a touch outside and the back key close the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = getWindow();

		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// With bottom gravity, y raises the window 50 pixels from the bottom edge.
			lp.y = 50;
			window.setAttributes(lp);
		}
		this.titleContent = findViewById(ResourceUtils.getId(getContext(), "ap_x_dislike_title_content"));
		// The back arrow in the title bar returns to the first-level list.
		findViewById(ResourceUtils.getId(getContext(), "ap_x_dislike_header_back")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						DislikeDialog.this.resetViews();
					}
				});
		this.filterListView = findViewById(ResourceUtils.getId(getContext(), "ap_x_filer_words_lv"));
		this.filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DislikeCallback dcl = DislikeDialog.this.listener;
				try {
					// For an entry with children, the second adapter takes the children, the title
					// bar and second list are shown, the first list is hidden, and the return
					// keeps the dialog open. Any exception falls through to dismissal.
					NodeInfo item = (NodeInfo) parent.getAdapter().getItem(position);
					if (item.hasChildren()) {
						// 有子项时切换到二级列表
						if (item != null) {
							if (DislikeDialog.this.secondAdapter != null) {
								DislikeDialog.this.secondAdapter.replaceItems(item.children);
							}
							if (DislikeDialog.this.titleContent != null) {
								DislikeDialog.this.titleContent.setVisibility(View.VISIBLE);
							}
							if (DislikeDialog.this.filterListView != null) {
								DislikeDialog.this.filterListView.setVisibility(View.GONE);
							}
							if (DislikeDialog.this.secondListView != null) {
								DislikeDialog.this.secondListView.setVisibility(View.VISIBLE);
							}
						}
						if (dcl == null) {
							return;
						}
						return;
					}
				} catch (Throwable e) {
				}
				if (dcl != null) {
					try {
						DislikeDialog.this.dislikeInfo.filterWords.get(position);
					} catch (Throwable e) {
					}
				}
				// A leaf entry, or any failure above, closes the dialog.
				DislikeDialog.this.dismiss();
			}
		});
		this.secondListView = findViewById(ResourceUtils.getId(getContext(), "ap_x_filer_words_lv_second"));
		this.secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DislikeCallback dcl = DislikeDialog.this.listener;
				if (dcl != null) {
					try {
						parent.getAdapter().getItem(position);
					} catch (Throwable e) {
					}
				}
				// Any tap on a second-level entry closes the dialog.
				DislikeDialog.this.dismiss();
			}
		});
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public final void onShow(DialogInterface dialog) {

			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {

			}
		});
		// The first adapter wraps filterWords directly. The second starts on its own empty
		// ArrayList so replaceItems and clearItems can change it.
		this.firstAdapter = new FilterAdapter(this.getLayoutInflater(),
				this.dislikeInfo.filterWords);
		this.filterListView.setAdapter(this.firstAdapter);
		this.secondAdapter = new FilterAdapter(this.getLayoutInflater(),
				new ArrayList<NodeInfo>());
		// Second-level rows never get the top background on their first row.
		this.secondAdapter.showTopSelector = false;
		this.secondListView.setAdapter(this.secondAdapter);
		bindConfig(dislikeInfo);
	}

	@Override
	public final ViewGroup.LayoutParams getLayoutParams() {
		// Full screen width minus 120 pixels; the height wraps the content.
		return new ViewGroup.LayoutParams(
				ScreenUtils.getScreenWidth(this.getContext()) - 120,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public final void show() {
		// resetViews runs after super.show, so each showing starts at the first-level list even if
		// the dialog was last closed on the second list.
		super.show();
		resetViews();
	}

	RelativeLayout titleContent;
	public FilterAdapter firstAdapter;
	FilterAdapter secondAdapter;
	XListView filterListView;
	XListView secondListView;

	/**
	 * Hides the title bar, shows the first list, and empties and hides the second list.
	 */
	public final void resetViews() {
		if (this.titleContent != null) {
			this.titleContent.setVisibility(View.GONE);
		}
		if (this.filterListView != null) {
			this.filterListView.setVisibility(View.VISIBLE);
		}
		if (this.secondAdapter != null) {
			this.secondAdapter.clearItems();
		}
		if (this.secondListView != null) {
			this.secondListView.setVisibility(View.GONE);
		}
	}

	public DislikeCallback listener;

	public static final class FilterAdapter extends BaseAdapter {

		/**
		 * Held by reference and changed in place by replaceItems and clearItems, so the list
		 * passed in must be modifiable.
		 */
		private final List<NodeInfo> items;

		/**
		 * When true, row 0 gets the top background.
		 */
		boolean showTopSelector = true;

		private final LayoutInflater inflater;

		FilterAdapter(LayoutInflater inflater, List<NodeInfo> items) {
			this.items = items;
			this.inflater = inflater;
		}

		@Override
		public final int getCount() {
			// A null list counts as empty.
			if (this.items == null) {
				return 0;
			}
			return this.items.size();
		}

		@Override
		public final Object getItem(int i) {
			return this.items.get(i);
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewGroup) {
			View conView = view;
			ViewHolder holder;
			NodeInfo item;
			// Inflates a row only when none is recycled, caching its views in a ViewHolder kept in
			// the tag.
			if (conView == null) {
				holder = new ViewHolder();
				conView = this.inflater.inflate(
						ResourceUtils.getLayoutId(this.inflater.getContext(), "ap_x_t_dialog_listview_item"), viewGroup, false);
				holder.title = conView.findViewById(ResourceUtils.getId(this.inflater.getContext(), "ap_x_item_tv"));
				holder.arrow = conView.findViewById(ResourceUtils.getId(this.inflater.getContext(), "ap_x_item_arrow"));
				conView.setTag(holder);
			} else {
				holder = (ViewHolder) conView.getTag();
			}
			item = this.items.get(i);
			holder.title.setText(item.value);
			// The last row gets the bottom background and the others the middle one; row 0 is then
			// overridden with top when showTopSelector is set. For three rows that gives top,
			// middle, bottom, and a single row ends up top.
			if (i != this.items.size() - 1) {
				holder.title.setBackgroundResource(ResourceUtils.getDrawableId(this.inflater.getContext(),
						"ap_x_t_dislike_middle_seletor"));
			} else {
				holder.title.setBackgroundResource(ResourceUtils.getDrawableId(this.inflater.getContext(),
						"ap_x_t_dislike_bottom_seletor"));
			}
			if (this.showTopSelector && i == 0) {
				holder.title.setBackgroundResource(ResourceUtils.getDrawableId(this.inflater.getContext(),
						"ap_x_t_dislike_top_seletor"));
			}
			// The arrow marks entries that open a second level.
			if (item.hasChildren()) {
				holder.arrow.setVisibility(View.VISIBLE);
			} else {
				holder.arrow.setVisibility(View.GONE);
			}
			return conView;
		}

		public final void replaceItems(List<NodeInfo> items) {
			// A null or empty list is ignored, leaving the current rows in place.
			if (items != null && !items.isEmpty()) {
				this.items.clear();
				this.items.addAll(items);
				this.notifyDataSetChanged();
			}
		}

		public final void clearItems() {
			this.items.clear();
			this.notifyDataSetChanged();
		}

		static final class ViewHolder {
			TextView title;
			ImageView arrow;
		}

	}

}
