/*
 * Lists search-history keywords, each with a clear button that deletes the word from the database
 * and from the in-memory list, and supports narrowing the list by substring. getFilter creates one
 * WordFilter on first use. The filter's results replace historyKeywords, so after filtering, the
 * adapter holds only the matches, and the next filter searches within that narrowed list rather
 * than the full history. setHistoryKeywords is the way to restore a full list.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.HotWordsDao;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryKeyWordListAdapter extends BaseAdapter implements Filterable {

	private Context					context			= null;
	private List<String>		historyKeywords;
	WordFilter							filter				= null;

	public HistoryKeyWordListAdapter(Context context) {
		this.context = context;
	}

	public HistoryKeyWordListAdapter(Context context, List<String> historyKeywords) {
		this.historyKeywords = historyKeywords;
		this.context = context;
	}

	/**
	 * Unlike the constructors, this setter notifies at once, so the view redraws with the new
	 * list.
	 */
	public void setHistoryKeywords(List<String> historyKeywords) {
		this.historyKeywords = historyKeywords;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return historyKeywords == null ? 0 : historyKeywords.size();
	}

	@Override
	public Object getItem(int position) {
		// Requires a list to be set; returns the keyword string at the position.
		return historyKeywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getCount() > 0) {
			final String historyKeyword = historyKeywords.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = ViewGroup.inflate(context, R.layout.search_history_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.historyWord = (TextView) convertView.findViewById(R.id.historyWord);
				viewHolder.historyWordClear = (ImageView) convertView.findViewById(R.id.historyWordClear);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.historyWord.setText(historyKeyword);
			// The keyword is stored on the clear button because the button is reused for other
			// rows; the listener reads the tag at click time.
			viewHolder.historyWordClear.setTag(historyKeyword);
			// A new listener is set on every bind, replacing the one left from the row's previous
			// keyword.
			viewHolder.historyWordClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 1、删除数据库中所有匹配的关键词
					HotWordsDao hotWordsDao = new HotWordsDao(DbUtils.create(context
							.getApplicationContext(), LiNewsAppMain.APP_NAME));
					hotWordsDao.deleteWord((String) v.getTag());
					// 2、删除现有数据中所有匹配的关键词
					historyKeywords.remove((String) v.getTag());
					// 3、通知数据层改变
					HistoryKeyWordListAdapter.this.notifyDataSetChanged();
				}
			});

			view = convertView;
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so every caller shares the same filter.
		if (filter == null) {
			filter = new WordFilter();
		}
		return filter;
	}

	class WordFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

		    FilterResults result = new FilterResults();
			List<String> newData = new ArrayList<String>();

			String filterKeyword = null;

			// Reads the adapter's current list, which an earlier publishResults may already have
			// narrowed.
			int size = HistoryKeyWordListAdapter.this.historyKeywords.size();
			for (int i = 0; i < size; i++) {
				// 指定过滤关键字
				filterKeyword = HistoryKeyWordListAdapter.this.historyKeywords.get(i);
				if (filterKeyword.contains(constraint)) {
					newData.add(filterKeyword);
				}
			}
			result.values = newData;
			result.count = newData.size();
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread and swaps in the matches; with none, notifyDataSetInvalidated
			// tells the view the data is no longer valid rather than only changed.
			HistoryKeyWordListAdapter.this.historyKeywords = (List<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Child views of one row, kept in that row's tag.
	 */
	class ViewHolder {
		TextView						historyWord;
		ImageView						historyWordClear;

	}
}
