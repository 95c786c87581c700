package com.dordania.banglatv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dordania.banglatv.MainActivity;
import com.dordania.banglatv.R;
import com.dordania.banglatv.app.AppController;
import com.dordania.banglatv.model.ChannelList;
import com.dordania.banglatv.widget.FadeInNetworkImageView;

import java.util.Locale;

public final class ChannelAdapter extends BaseAdapter {
	/**
	 * Rows currently shown; getCount, getItem and getView all read this list, and filter() changes
	 * it in place.
	 */
	private ChannelList channels;
	/**
	 * Unfiltered copy that filter() matches against; it stays empty until setChannels fills it.
	 */
	private ChannelList filtered;
	private LayoutInflater inflater;
	
	private Context context;


	public ChannelAdapter(Context context, ChannelList newChannels) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.channels = newChannels;
		this.filtered = new ChannelList();

		this.context = context;
	}

	public final void setChannels(ChannelList newChannels) {
		this.channels = newChannels;
		// Replaces the copy, so filter() searches only the latest list passed here.
		filtered.clear();
		filtered.addAll(this.channels);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return channels.size();
	}

	@Override
	public final Object getItem(int location) {
		return channels.get(location);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so a channel's id changes when filtering shifts it.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();

		ViewHolder vh;

		// Only a newly inflated row looks up its child views and sets the title typeface; recycled
		// rows reuse the holder kept in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_channel_list, null);

			FadeInNetworkImageView thumbnail = (FadeInNetworkImageView) convertView
					.findViewById(R.id.iv_logo);
			TextView logoText = (TextView) convertView
					.findViewById(R.id.tv_logo);
			TextView titleText = (TextView) convertView
					.findViewById(R.id.tv_title);

			titleText.setTypeface(MainActivity.typeface);

			vh = new ViewHolder(thumbnail, logoText, titleText);

			convertView.setTag(vh);

		}

		// A view whose tag is not a ViewHolder gets vh null and is returned without its contents
		// being set.
		if (convertView.getTag() instanceof ViewHolder) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = null;
		}

		if (channels.get(position) != null && vh != null) {

			if (channels.get(position).getLogo().equals("")
					|| !channels.get(position).getLogo().contains("http://")) {

				// No usable logo URL: show the first letter of the name on a coloured circle
				Character initial = ' ';

				if (channels.get(position).getName().length() > 0) {
					initial = channels.get(position).getName().toUpperCase().charAt(0);
				}

				vh.logoText.setText(initial.toString());

				// The colour follows the row's position, not the channel: position 9 gives 9 % 7 =
				// 2 and bg_circle_flat_4, so a channel can change colour after filtering.
				if (position % 7 == 0) {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_2);
				} else if (position % 7 == 1) {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_6);
				} else if (position % 7 == 2) {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_4);
				} else if (position % 7 == 3) {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_1);
				} else if (position % 7 == 4) {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_7);
				} else if (position % 7 == 5) {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_3);
				} else {
					vh.logoText.setBackgroundResource(R.drawable.bg_circle_flat_5);
				}

				// An empty URL with a transparent default keeps a recycled row's old logo from
				// showing under the letter.
				vh.thumbnail.setDefaultImageResId(R.color.transparent);
				vh.thumbnail.setImageUrl("", imageLoader);

			} else {
				vh.logoText.setBackgroundResource(R.color.transparent);
				vh.logoText.setText("");
				vh.thumbnail.setDefaultImageResId(R.color.white);

				vh.thumbnail.setImageUrl(channels.get(position).getLogo(),
						imageLoader);
			}

			vh.titleText.setText(channels.get(position).getName());

		}

		return convertView;
	}

	/**
	 * Holds a row's three child views so findViewById runs once per inflated row.
	 */
	private final class ViewHolder {
		public FadeInNetworkImageView thumbnail;
		public TextView logoText;
		public TextView titleText;

		public ViewHolder(FadeInNetworkImageView thumbnail, TextView logoText,
				TextView titleText) {
			this.thumbnail = thumbnail;
			this.logoText = logoText;
			this.titleText = titleText;
		}
	}

	/**
	 * Filter results according to a search string
	 * 
	 * @param charText
	 *            The string to search
	 */
	public final void filter(final String charText) {
		// Matching is a case-insensitive substring test in the default locale: "ti" matches a name
		// "Bangla TIME"; an empty query restores the whole copy.
		String lowerCharText = charText.toLowerCase(Locale.getDefault());
		channels.clear();
		if (lowerCharText.length() == 0) {
			channels.addAll(filtered);
		} else {
			
			for (int i = 0; i < filtered.size(); i++) {
				if (filtered.get(i).getName().toLowerCase(Locale.getDefault())
						.contains(lowerCharText)) {
					channels.add(filtered.get(i));
				}
			}

		}
		notifyDataSetChanged();
	}

}
