/*
 * Feeds a ListView from a list of ChangelogItem, showing each item as either a header row or a
 * text row. getItemViewType sorts rows into type 1 (headers) and type 0 (text), and
 * getViewTypeCount reports these two types so the list recycles each kind separately. getView
 * either reuses a recycled view whose tag holds the matching holder or inflates the configured
 * layout. It then fills the holder's TextViews from the item.
 */
package com.mivavan.about;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChangelogAdapter extends ArrayAdapter<ChangelogItem> {

	private final Context context;

	/**
	 * Layout and string ids start from ChangelogResources. The two layout setters must be called
	 * before rows are built to take effect.
	 */
	private int itemLayout = ChangelogResources.itemLayoutId;
	private int headerLayout = ChangelogResources.headerLayoutId;
	private int versionPrefixId = ChangelogResources.versionPrefixStringId;

	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	public void setHeaderLayout(int headerLayout) {
		this.headerLayout = headerLayout;
	}

	public ChangelogAdapter(Context ctx, List<ChangelogItem> items) {
		super(ctx, 0, items);
		this.context = ctx;
	}

	/**
	 * No row is selectable or clickable. Links inside text rows still work through
	 * LinkMovementMethod.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// The result must stay below getViewTypeCount(), which is 2, and match the switch in
		// getView.
		ChangelogItem dataItem = this.getItem(position);
		if (dataItem.isHeader()) {
			return 1;
		} else {
			return 0;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChangelogItem dataItem = this.getItem(position);
		int rowType = this.getItemViewType(position);

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ChangelogTextHolder textHolder = null;
		ChangelogHeaderHolder headerHolder = null;

		switch (rowType) {
			case 0:
				// A recycled view may come from the other row type, so the tag's class is checked.
				// A mismatch inflates a fresh layout.
				if (convertView != null) {
					Object tag = convertView.getTag();
					if (tag instanceof ChangelogTextHolder) {
						textHolder = (ChangelogTextHolder) tag;
					}
				}
				if (convertView == null || textHolder == null) {
					convertView = inflater.inflate(itemLayout, parent, false);
					// The layout may lack either id. The null checks below then skip that part
					// instead of failing.
					TextView changeText = (TextView) convertView.findViewById(R.id.chg_text);
					TextView changeBullet = (TextView) convertView.findViewById(R.id.chg_textbullet);
					textHolder = new ChangelogTextHolder(changeText, changeBullet);
					convertView.setTag(textHolder);
				}
				if (dataItem != null && textHolder != null) {
					if (textHolder.textView != null) {
						// The change text is parsed as HTML. The movement method makes its links
						// tappable.
						CharSequence textVal = Html.fromHtml(dataItem.getChangeText(this.context));
						textHolder.textView.setText(textVal);
						textHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					if (textHolder.bulletView != null) {
						// GONE rather than INVISIBLE, so unbulleted rows take no space for the
						// bullet.
						if (dataItem.isBulleted()) {
							textHolder.bulletView.setVisibility(View.VISIBLE);
						} else {
							textHolder.bulletView.setVisibility(View.GONE);
						}
					}
				}

				break;
			case 1:
				if (convertView != null) {
					Object tag = convertView.getTag();
					if (tag instanceof ChangelogHeaderHolder) {
						headerHolder = (ChangelogHeaderHolder) tag;
					}
				}
				if (convertView == null || headerHolder == null) {
					convertView = inflater.inflate(headerLayout, parent, false);
					TextView headerVersion = (TextView) convertView.findViewById(R.id.chg_headerVersion);
					TextView headerDate = (TextView) convertView.findViewById(R.id.chg_headerDate);
					headerHolder = new ChangelogHeaderHolder(headerVersion, headerDate);
					convertView.setTag(headerHolder);
				}
				if (dataItem != null && headerHolder != null) {
					if (headerHolder.versionView != null) {
						StringBuilder versionVal = new StringBuilder();
						// The version text is the prefix string followed by versionName. For
						// example, a prefix "Version " and a name "1.2" give "Version 1.2".
						String versionPrefix = this.getContext().getString(versionPrefixId);
						if (versionPrefix != null) {
							versionVal.append(versionPrefix);
						}
						versionVal.append(dataItem.versionName);
						headerHolder.versionView.setText(versionVal.toString());
					}
					if (headerHolder.dateView != null) {
						// A null date, as set by ChangelogHeader, hides the date view. The text is
						// also cleared so a recycled view shows no stale date.
						if (dataItem.changeDate != null) {
							headerHolder.dateView.setText(dataItem.changeDate);
							headerHolder.dateView.setVisibility(View.VISIBLE);
						} else {
							headerHolder.dateView.setText("");
							headerHolder.dateView.setVisibility(View.GONE);
						}
					}
				}

				break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches the row's TextViews in the view tag so recycled rows skip findViewById.
	 */
	static class ChangelogTextHolder {

		public ChangelogTextHolder(TextView textView, TextView bulletView) {
			super();
			this.textView = textView;
			this.bulletView = bulletView;
		}
		TextView textView;
		TextView bulletView;
	}

	static class ChangelogHeaderHolder {

		public ChangelogHeaderHolder(TextView versionView, TextView dateView) {
			super();
			this.versionView = versionView;
			this.dateView = dateView;
		}
		TextView versionView;
		TextView dateView;
	}

}
